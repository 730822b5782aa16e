/*
 * Serializable holder for three String fields, an int and a boolean, each exposed through an
 * unvalidated getter and setter; it defines no equals or hashCode, so instances compare by
 * identity.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * 客户母实体类
 */
public class CustomerParentEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	private String CUST_ID;
	private String CUST_CODE;
	private String CUST_NAME;
	private String PARENT_SERIES;
	/**
	 * Primitive int, so it reads 0 until set.
	 */
	private int STATUS;
	private boolean ISHIS;
	
	public String getPARENT_SERIES() {
		return PARENT_SERIES;
	}
	public void setPARENT_SERIES(String pARENT_SERIES) {
		PARENT_SERIES = pARENT_SERIES;
	}
	public int getSTATUS() {
		return STATUS;
	}
	public void setSTATUS(int sTATUS) {
		STATUS = sTATUS;
	}
	/**
	 * Boolean accessor uses the "is" prefix, which bean-style introspection recognises as the
	 * getter for a boolean property.
	 */
	public boolean isISHIS() {
		return ISHIS;
	}
	public void setISHIS(boolean iSHIS) {
		ISHIS = iSHIS;
	}
	public String getCUST_ID() {
		return CUST_ID;
	}
	public void setCUST_ID(String cUST_ID) {
		CUST_ID = cUST_ID;
	}
	public String getCUST_CODE() {
		return CUST_CODE;
	}
	public void setCUST_CODE(String cUST_CODE) {
		CUST_CODE = cUST_CODE;
	}
	public String getCUST_NAME() {
		return CUST_NAME;
	}
	public void setCUST_NAME(String cUST_NAME) {
		CUST_NAME = cUST_NAME;
	}
	
}
