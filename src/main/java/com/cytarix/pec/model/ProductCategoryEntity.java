/*
 * Carries one product category as ten String fields, each with a plain getter and setter that
 * store and return the value unchanged. Nothing here links a category to its parent:
 * PARENT_CATEGORY_ID is only a string, so any hierarchy is built by code that matches it against
 * other instances' CATEGORY_ID.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * 产品类别实体
 *
 *
 */
public class ProductCategoryEntity implements Serializable {

    /**
     * Fixed at 1 so deserialization is not rejected merely because the class was edited; the field
     * layout must still stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
	 * 类别代码
	 */
	private String CATEGORY_CODE;
	/**
	 * 类别名称
	 */
	private String CATEGORY_NAME;
	/**
	 * 类别ID
	 */
	private String CATEGORY_ID;
	/**
	 * 父类别ID
	 */
	private String PARENT_CATEGORY_ID;
	/**
	 * 计量单位
	 */
	private String METRIC;
	/**
	 * 备注
	 */
	private String REMARK;
	
	//排序字段
	private String SORT;
	private String COUNT;
	/**
	 * 价格
	 */
	private String PRICE;
	/**
	 * 
	 * 客户分组产品设定ID
	 */
	private String PLAN_CUSTOM_GROUP_PRODUCTID;
	
	public String getPRICE() {
		return PRICE;
	}

	/**
	 * The price is kept as text with no parsing, so null or empty values pass through unchanged.
	 */
	public void setPRICE(String pRICE) {
		this.PRICE = pRICE;
	}

	
	public String getPLAN_CUSTOM_GROUP_PRODUCTID() {
		return PLAN_CUSTOM_GROUP_PRODUCTID;
	}

	public void setPLAN_CUSTOM_GROUP_PRODUCTID(String pLAN_CUSTOM_GROUP_PRODUCTID) {
		PLAN_CUSTOM_GROUP_PRODUCTID = pLAN_CUSTOM_GROUP_PRODUCTID;
	}

	/**
	 * @return sort
	 */
	public String getSORT() {
		// SORT is text, so String ordering puts "10" before "9"; parse it to a number first when
		// categories must be ordered numerically.
		return SORT;
	}
	/**
	 * @param sort sort
	 */
	public void setSORT(String sort) {
		SORT = sort;
	}
	public String getCATEGORY_ID() {
		return CATEGORY_ID;
	}
	public void setCATEGORY_ID(String cATEGORY_ID) {
		CATEGORY_ID = cATEGORY_ID;
	}
	public String getPARENT_CATEGORY_ID() {
		return PARENT_CATEGORY_ID;
	}
	public void setPARENT_CATEGORY_ID(String pARENT_CATEGORY_ID) {
		PARENT_CATEGORY_ID = pARENT_CATEGORY_ID;
	}
	public String getCATEGORY_NAME() {
		return CATEGORY_NAME;
	}
	public void setCATEGORY_NAME(String cATEGORY_NAME) {
		CATEGORY_NAME = cATEGORY_NAME;
	}
	public String getCATEGORY_CODE() {
		return CATEGORY_CODE;
	}
	public void setCATEGORY_CODE(String cATEGORY_CODE) {
		CATEGORY_CODE = cATEGORY_CODE;
	}
	public String getMETRIC() {
		return METRIC;
	}
	public void setMETRIC(String mETRIC) {
		METRIC = mETRIC;
	}
	public String getREMARK() {
		return REMARK;
	}
	public void setREMARK(String rEMARK) {
		REMARK = rEMARK;
	}
	public String getCOUNT() {
		return COUNT;
	}
	public void setCOUNT(String cOUNT) {
		COUNT = cOUNT;
	}
	
}
