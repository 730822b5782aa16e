/*
 * Serializable value holder for one record of twenty-one String fields, each read and written
 * through a plain getter and setter pair with no validation, conversion or derived state. Callers
 * fill it field by field and read it back, and nothing here enforces an order of calls, required
 * fields or formats. It defines no equals or hashCode, so two instances with identical field
 * values are still unequal and hash by identity.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

public class CheckEntity implements Serializable {
	/**
	 * Java serialization compares this value on read, so changing it makes data serialized with
	 * the old value fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -9035716138028032560L;
	private String ASSETS_CHECK_ID;
	private String ASSETS_APPLY_DETAIL_ID;
	private String VISIT_TASK_ID;
	private String ASSETS_ID;
	private String ADVICE;
	/**
	 * Held as a raw string, so no date parsing happens here and any format or null passes through
	 * unchanged; comparing or sorting on it is textual.
	 */
	private String CHECK_DT;
	/**
	 * Coordinates are text, not numbers, so callers must parse them; an unparsable or null value
	 * is accepted here without complaint.
	 */
	private String LONGITUDE;
	private String LATITUDE;
	private String STATUS;
	private String ACTIVE;
	private String COMPANY_CODE;
	private String DEPT_CODE;
	private String EMP_CODE;
	private String CREATE_DT;
	private String UPDATE_DT;
	private String ASSETS_CODE;
	private String ASSETS_NAME;
	private String CUST_ID;
	/**
	 * Kept as a String, so arithmetic needs parsing by the caller and no rounding or range check
	 * is applied here.
	 */
	private String AMT;
	private String DEPOSIT_STATUS;
	private String ASSETS_APPLY_CODE;
	
	public String getASSETS_CHECK_ID() {
		return ASSETS_CHECK_ID;
	}
	public void setASSETS_CHECK_ID(String aSSETS_CHECK_ID) {
		// Assigning without "this." still reaches the field because the parameter differs from it
		// in letter case and Java names are case-sensitive; a parameter spelled exactly like the
		// field would turn this into a self-assignment.
		ASSETS_CHECK_ID = aSSETS_CHECK_ID;
	}
	public String getASSETS_APPLY_DETAIL_ID() {
		return ASSETS_APPLY_DETAIL_ID;
	}
	public void setASSETS_APPLY_DETAIL_ID(String aSSETS_APPLY_DETAIL_ID) {
		ASSETS_APPLY_DETAIL_ID = aSSETS_APPLY_DETAIL_ID;
	}
	public String getVISIT_TASK_ID() {
		return VISIT_TASK_ID;
	}
	public void setVISIT_TASK_ID(String vISIT_TASK_ID) {
		VISIT_TASK_ID = vISIT_TASK_ID;
	}
	public String getASSETS_ID() {
		return ASSETS_ID;
	}
	public void setASSETS_ID(String aSSETS_ID) {
		ASSETS_ID = aSSETS_ID;
	}
	public String getADVICE() {
		return ADVICE;
	}
	public void setADVICE(String aDVICE) {
		ADVICE = aDVICE;
	}
	public String getCHECK_DT() {
		return CHECK_DT;
	}
	public void setCHECK_DT(String cHECK_DT) {
		CHECK_DT = cHECK_DT;
	}
	public String getLONGITUDE() {
		return LONGITUDE;
	}
	public void setLONGITUDE(String lONGITUDE) {
		LONGITUDE = lONGITUDE;
	}
	public String getLATITUDE() {
		return LATITUDE;
	}
	public void setLATITUDE(String lATITUDE) {
		LATITUDE = lATITUDE;
	}
	public String getSTATUS() {
		return STATUS;
	}
	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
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
	public String getDEPT_CODE() {
		return DEPT_CODE;
	}
	public void setDEPT_CODE(String dEPT_CODE) {
		DEPT_CODE = dEPT_CODE;
	}
	public String getEMP_CODE() {
		return EMP_CODE;
	}
	public void setEMP_CODE(String eMP_CODE) {
		EMP_CODE = eMP_CODE;
	}
	public String getCREATE_DT() {
		return CREATE_DT;
	}
	public void setCREATE_DT(String cREATE_DT) {
		CREATE_DT = cREATE_DT;
	}
	public String getUPDATE_DT() {
		return UPDATE_DT;
	}
	public void setUPDATE_DT(String uPDATE_DT) {
		UPDATE_DT = uPDATE_DT;
	}
	public String getASSETS_CODE() {
		return ASSETS_CODE;
	}
	public void setASSETS_CODE(String aSSETS_CODE) {
		ASSETS_CODE = aSSETS_CODE;
	}
	public String getASSETS_NAME() {
		return ASSETS_NAME;
	}
	public void setASSETS_NAME(String aSSETS_NAME) {
		ASSETS_NAME = aSSETS_NAME;
	}
	public String getCUST_ID() {
		return CUST_ID;
	}
	public void setCUST_ID(String cUST_ID) {
		CUST_ID = cUST_ID;
	}
	public String getAMT() {
		return AMT;
	}
	public void setAMT(String aMT) {
		AMT = aMT;
	}
	public String getDEPOSIT_STATUS() {
		return DEPOSIT_STATUS;
	}
	public void setDEPOSIT_STATUS(String dEPOSIT_STATUS) {
		DEPOSIT_STATUS = dEPOSIT_STATUS;
	}
	public String getASSETS_APPLY_CODE() {
		return ASSETS_APPLY_CODE;
	}
	public void setASSETS_APPLY_CODE(String aSSETS_APPLY_CODE) {
		ASSETS_APPLY_CODE = aSSETS_APPLY_CODE;
	}

	
}
