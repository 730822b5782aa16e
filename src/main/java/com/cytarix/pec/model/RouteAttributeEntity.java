/*
 * Key and display text of one route attribute.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * 通路属性
 */
public class RouteAttributeEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String routeKey;
	private String routeAttribute;

	public String getRouteKey() {
		return routeKey;
	}

	public void setRouteKey(String routeKey) {
		this.routeKey = routeKey;
	}

	public void setRouteAttribute(String routeAttribute) {
		this.routeAttribute = routeAttribute;
	}

	/**
	 * Returns the attribute text rather than the key, so adapters that call toString show that
	 * text; it returns null if the attribute was never set.
	 */
	@Override
	public String toString() {
		return routeAttribute;
	}
}
