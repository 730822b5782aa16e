/*
 * Holds one record as twenty String fields, each read and written through its own getter and
 * setter with no checks, conversion or side effects. A new instance has every field null, and
 * setters store whatever they receive, empty strings and null included. Quantities, money and
 * dates are all text here, so any arithmetic or date handling belongs to the code that reads them.
 * equals and hashCode are not overridden, so two instances with identical fields still compare as
 * different objects.
 */
package com.cytarix.pec.model;

public class PlanAllotEntity
{
	/**
	 * No field is final and there is no constructor with arguments, so a record is built by
	 * calling setters one by one, in any order.
	 */
	private String PLAN_ALLOT_ID;
	private String PRODUCT_KIND;
	private String PRODUCT_ID;
	private String SALE_EMP_CODE;
	private String PALN_DATE;
	/**
	 * The _F and _I quantity fields are independent strings; nothing here keeps PLAN_QTY_F,
	 * PLAN_QTY_I, REALITY_QTY_F and REALITY_QTY_I consistent with one another.
	 */
	private String PLAN_QTY_F;
	private String PLAN_QTY_I;
	private String CREATE_EMP_CODE;
	private String CREATE_DEPT_CODE;
	private String CREATE_DATE;
	private String REALITY_QTY_I;
	private String REALITY_QTY_F;
	private String ALLOT_KIND;
	private String ACTIVE;
	private String COMPANY_CODE;
	private String EMP_CODE;
	private String UPDATE_DT;
	private String COUNT;
	/**
	 * Stored as text, so a value such as "12.50" is never parsed or rounded here; a caller summing
	 * it must parse it and decide how to treat null or non-numeric text.
	 */
	private String PLAN_MONEY;
	private String SYNC_FLAG;
	
	
	public String getPLAN_MONEY() {
		return PLAN_MONEY;
	}
	public void setPLAN_MONEY(String pLAN_MONEY) {
		PLAN_MONEY = pLAN_MONEY;
	}
	public String getSYNC_FLAG() {
		return SYNC_FLAG;
	}
	public void setSYNC_FLAG(String sYNC_FLAG) {
		SYNC_FLAG = sYNC_FLAG;
	}
	public String getPLAN_ALLOT_ID() {
		return PLAN_ALLOT_ID;
	}
	public void setPLAN_ALLOT_ID(String pLAN_ALLOT_ID) {
		PLAN_ALLOT_ID = pLAN_ALLOT_ID;
	}
	public String getPRODUCT_ID() {
		return PRODUCT_ID;
	}
	public void setPRODUCT_ID(String pRODUCT_ID) {
		PRODUCT_ID = pRODUCT_ID;
	}
	public String getPRODUCT_KIND() {
		return PRODUCT_KIND;
	}
	public void setPRODUCT_KIND(String pRODUCT_KIND) {
		PRODUCT_KIND = pRODUCT_KIND;
	}
	public String getSALE_EMP_CODE() {
		return SALE_EMP_CODE;
	}
	public void setSALE_EMP_CODE(String sALE_EMP_CODE) {
		SALE_EMP_CODE = sALE_EMP_CODE;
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
	public String getCOUNT() {
		return COUNT;
	}
	public void setCOUNT(String cOUNT) {
		COUNT = cOUNT;
	}
	
	
	
	
	
}
