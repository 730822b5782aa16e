/*
 * A serializable record of a store plan, keyed by PLAN_STORE_ID, with planned and actual quantity
 * pairs, a money amount, and creator, company and sync fields. It has the same shape as
 * AllotBusinessEntity except that it has no SALE_EMP_CODE. Every field is a String with a plain
 * getter and setter, and nothing is validated or converted.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/*
 * 网点计划
 */
public class AllotStoreEntity implements Serializable {
	/**
	 * A fixed serialVersionUID, so serialized instances stay readable while the fields remain
	 * compatible.
	 */
	private static final long serialVersionUID = 4357052862426422619L;
	/**
	 * The key for this record; the class leaves it null until it is set.
	 */
	private String PLAN_STORE_ID;
	/**
	 * PALN_DATE is spelled the same way in the field, the getter and the setter, matching
	 * AllotBusinessEntity.
	 */
	private String PALN_DATE;
	/**
	 * The planned quantity pair is kept as raw strings, with no numeric parsing here.
	 */
	private String PLAN_QTY_F;
	private String PLAN_QTY_I;
	private String CREATE_EMP_CODE;
	private String CREATE_DATE;
	private String CREATE_DEPT_CODE;
	/**
	 * The actual-quantity counterparts to the planned pair, also stored as raw strings.
	 */
	private String REALITY_QTY_F;
	private String REALITY_QTY_I;
	private String ALLOT_KIND;
	private String ACTIVE;
	private String COMPANY_CODE;
	private String EMP_CODE;
	private String UPDATE_DT;
	private String SYNC_FLAG;
	/**
	 * PLAN_MONEY is text as well, so any arithmetic on it has to parse it elsewhere.
	 */
	private String PLAN_MONEY;

	public String getPLAN_MONEY() {
		return PLAN_MONEY;
	}

	public void setPLAN_MONEY(String pLAN_MONEY) {
		PLAN_MONEY = pLAN_MONEY;
	}

	public String getPLAN_STORE_ID() {
		return PLAN_STORE_ID;
	}

	public void setPLAN_STORE_ID(String pLAN_STORE_ID) {
		PLAN_STORE_ID = pLAN_STORE_ID;
	}

	public String getPALN_DATE() {
		return PALN_DATE;
	}

	public void setPALN_DATE(String pALN_DATE) {
		PALN_DATE = pALN_DATE;
	}

	public String getPLAN_QTY_F() {
		return PLAN_QTY_F;
	}

	public void setPLAN_QTY_F(String pLAN_QTY_F) {
		PLAN_QTY_F = pLAN_QTY_F;
	}

	public String getPLAN_QTY_I() {
		return PLAN_QTY_I;
	}

	public void setPLAN_QTY_I(String pLAN_QTY_I) {
		PLAN_QTY_I = pLAN_QTY_I;
	}

	public String getCREATE_EMP_CODE() {
		return CREATE_EMP_CODE;
	}

	public void setCREATE_EMP_CODE(String cREATE_EMP_CODE) {
		CREATE_EMP_CODE = cREATE_EMP_CODE;
	}

	public String getCREATE_DATE() {
		return CREATE_DATE;
	}

	public void setCREATE_DATE(String cREATE_DATE) {
		CREATE_DATE = cREATE_DATE;
	}

	public String getCREATE_DEPT_CODE() {
		return CREATE_DEPT_CODE;
	}

	public void setCREATE_DEPT_CODE(String cREATE_DEPT_CODE) {
		CREATE_DEPT_CODE = cREATE_DEPT_CODE;
	}

	public String getREALITY_QTY_F() {
		return REALITY_QTY_F;
	}

	public void setREALITY_QTY_F(String rEALITY_QTY_F) {
		REALITY_QTY_F = rEALITY_QTY_F;
	}

	public String getREALITY_QTY_I() {
		return REALITY_QTY_I;
	}

	public void setREALITY_QTY_I(String rEALITY_QTY_I) {
		REALITY_QTY_I = rEALITY_QTY_I;
	}

	public String getALLOT_KIND() {
		return ALLOT_KIND;
	}

	public void setALLOT_KIND(String aLLOT_KIND) {
		ALLOT_KIND = aLLOT_KIND;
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

	public String getEMP_CODE() {
		return EMP_CODE;
	}

	public void setEMP_CODE(String eMP_CODE) {
		EMP_CODE = eMP_CODE;
	}

	public String getUPDATE_DT() {
		return UPDATE_DT;
	}

	public void setUPDATE_DT(String uPDATE_DT) {
		UPDATE_DT = uPDATE_DT;
	}

	public String getSYNC_FLAG() {
		return SYNC_FLAG;
	}

	public void setSYNC_FLAG(String sYNC_FLAG) {
		SYNC_FLAG = sYNC_FLAG;
	}

	/**
	 * A static getter that returns the serial version constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
