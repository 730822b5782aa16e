/*
 * Carries one asset category record as ten string fields: an ID, the ID of a parent category, a
 * name, a code, a sort value, a remark, an active flag, a company code, an updater and an update
 * date. It can be built empty and filled through setters, or in one call through the ten-argument
 * constructor, which assigns every field. The class is Serializable with a fixed serialVersionUID.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

public class AssetsCategoryEntity implements Serializable {

	/**
	 * Must stay unchanged for already serialized instances to deserialize; altering it causes
	 * InvalidClassException on load.
	 */
	private static final long serialVersionUID = 5736295686781115110L;
	/**
	 * 分类ID
	 */
	private String CATEGORY_ID;
	/**
	 * 父类ID
	 */
	private String PARENT_CATEGORY_ID;
	/**
	 * 分类名称
	 */
	private String CATEGORY_NAME;
	/**
	 * 分类代码
	 */
	private String CATEGORY_CODE;
	/**
	 * 排序列
	 */
	private String ORDRE_COLUMN;
	/**
	 * 备注
	 */
	private String REMARK;
	/**
	 * 是否激活
	 */
	private String ACTIVE;
	/**
	 * 机关代码
	 */
	private String COMPANY_CODE;
	/**
	 * UPDATER and UPDATE_DT are plain strings with no format check, so any text a caller passes is
	 * kept and returned as is.
	 */
	private String UPDATER;
	private String UPDATE_DT;

	public AssetsCategoryEntity() {
	}

	/**
	 * Arguments map by position in field order, and all ten are String. Swapping two of them, for
	 * example name and code, still compiles and silently stores each value in the other's field.
	 */
	public AssetsCategoryEntity(String cATEGORY_ID, String pARENT_CATEGORY_ID, String cATEGORY_NAME,
			String cATEGORY_CODE, String oRDRE_COLUMN, String rEMARK, String aCTIVE, String cOMPANY_CODE,
			String uPDATER, String uPDATE_DT) {
		super();
		CATEGORY_ID = cATEGORY_ID;
		PARENT_CATEGORY_ID = pARENT_CATEGORY_ID;
		CATEGORY_NAME = cATEGORY_NAME;
		CATEGORY_CODE = cATEGORY_CODE;
		ORDRE_COLUMN = oRDRE_COLUMN;
		REMARK = rEMARK;
		ACTIVE = aCTIVE;
		COMPANY_CODE = cOMPANY_CODE;
		UPDATER = uPDATER;
		UPDATE_DT = uPDATE_DT;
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

	public void setPARENT_CATEGORY_ID(String pARENT_CAREGORY_ID) {
		PARENT_CATEGORY_ID = pARENT_CAREGORY_ID;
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

	public String getORDRE_COLUMN() {
		return ORDRE_COLUMN;
	}

	public void setORDRE_COLUMN(String oRDRE_COLUMN) {
		ORDRE_COLUMN = oRDRE_COLUMN;
	}

	public String getREMARK() {
		return REMARK;
	}

	public void setREMARK(String rEMARK) {
		REMARK = rEMARK;
	}

	public String getACTIVE() {
		return ACTIVE;
	}

	public void setACTIVE(String aCTIVE) {
		ACTIVE = aCTIVE;
	}

	public String getCOMPANY_CODE() {
		return COMPANY_CODE;
	}

	public void setCOMPANY_CODE(String cOMPANY_CODE) {
		COMPANY_CODE = cOMPANY_CODE;
	}

	public String getUPDATER() {
		return UPDATER;
	}

	public void setUPDATER(String uPDATER) {
		UPDATER = uPDATER;
	}

	public String getUPDATE_DT() {
		return UPDATE_DT;
	}

	public void setUPDATE_DT(String uPDATE_DT) {
		UPDATE_DT = uPDATE_DT;
	}
}
