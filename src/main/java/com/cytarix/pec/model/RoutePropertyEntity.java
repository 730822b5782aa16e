/*
 * Pairs a route key with its display name; toString returns only ROUTE_NAME, so string conversion
 * shows the name and yields null when it is unset.
 */
package com.cytarix.pec.model;

/**
 * 路线属性大类
 */
public class RoutePropertyEntity {
	/** 路线属性id */
	private String ROUTE_KEY;
	/** 路线属性描述值 */
	private String ROUTE_NAME;

	public String getROUTE_KEY() {
		return ROUTE_KEY;
	}

	public void setROUTE_KEY(String rOUTE_KEY) {
		ROUTE_KEY = rOUTE_KEY;
	}

	public String getROUTE_NAME() {
		return ROUTE_NAME;
	}

	public void setROUTE_NAME(String rOUTE_NAME) {
		ROUTE_NAME = rOUTE_NAME;
	}
	@Override
	public String toString()
	{
		return ROUTE_NAME;
	}

}
