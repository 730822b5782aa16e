/*
 * Carries a customer's basic details as strings, each with a plain getter and setter that store
 * and return the value unchanged.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * 客户基本信息（变更审批用）
 */
public class CustomerInfo01 implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The accessors keep the upper-case column-style names, for example getCUST_ID, so any mapping
	 * by property name must match this spelling.
	 */
	private String CUST_ID;
	private String CUST_CODE;
	private String CUST_NAME;
	private String ADDRESS;
	/**
	 * The level fields are strings, so the caller must parse them before comparing or ordering
	 * levels.
	 */
	private String FOOD_LEVEL;
	private String MILK_DRINK_LEVEL;
	private String ROUTE_TYPE_NAME;

	public String getCUST_ID() {
		return CUST_ID;
	}

	public void setCUST_ID(String CUST_ID) {
		this.CUST_ID = CUST_ID;
	}

	public String getCUST_CODE() {
		return CUST_CODE;
	}

	public void setCUST_CODE(String CUST_CODE) {
		this.CUST_CODE = CUST_CODE;
	}

	public String getCUST_NAME() {
		return CUST_NAME;
	}

	public void setCUST_NAME(String CUST_NAME) {
		this.CUST_NAME = CUST_NAME;
	}

	public String getADDRESS() {
		return ADDRESS;
	}

	public void setADDRESS(String ADDRESS) {
		this.ADDRESS = ADDRESS;
	}

	public String getFOOD_LEVEL() {
		return FOOD_LEVEL;
	}

	public void setFOOD_LEVEL(String FOOD_LEVEL) {
		this.FOOD_LEVEL = FOOD_LEVEL;
	}

	public String getMILK_DRINK_LEVEL() {
		return MILK_DRINK_LEVEL;
	}

	public void setMILK_DRINK_LEVEL(String MILK_DRINK_LEVEL) {
		this.MILK_DRINK_LEVEL = MILK_DRINK_LEVEL;
	}

	public String getROUTE_TYPE_NAME() {
		return ROUTE_TYPE_NAME;
	}

	public void setROUTE_TYPE_NAME(String ROUTE_TYPE_NAME) {
		this.ROUTE_TYPE_NAME = ROUTE_TYPE_NAME;
	}
}
