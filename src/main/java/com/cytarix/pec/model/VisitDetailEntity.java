/*
 * Holds one visit or stock-check task row as string fields covering the customer, location,
 * planned and actual times, status flags, sync flag, salesman and task ids. The first twenty
 * fields have both getters and setters. The last ten, from ASSETS to VISIT_TASK_CODE, have setters
 * only, so they can be filled but not read back through this class. Every value is stored
 * unchanged, with no parsing or validation.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * 拜访 / 盘点任务（VISIT_TASK）
 */
public class VisitDetailEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String CUST_ADDRESS;
	private String CUST_CODE;
	private String CUST_ID;
	private String CUST_NAME;
	private String DIRECT_SALE;
	/**
	 * The two filler fields are generic text slots; nothing here gives them a fixed meaning.
	 */
	private String FILLER1;
	private String FILLER2;
	/**
	 * The accessors keep this name exactly, so any mapping by property name must match its
	 * spelling.
	 */
	private String GPS_ABNORMAI_FLAG;
	/**
	 * Latitude and longitude are text, and callers must parse them before using them as map
	 * coordinates; a null or malformed value is stored without complaint.
	 */
	private String LATITUDE;
	private String LONGITUDE;
	/**
	 * Planned and actual start and end times are all unparsed strings, and nothing here checks
	 * that a start comes before its end.
	 */
	private String PLAN_E_DT;
	private String PLAN_S_DT;
	/**
	 * STATE and STATUS are separate fields with separate accessors; setting one does not change
	 * the other.
	 */
	private String STATE;
	private String STATUS;
	/**
	 * The sync flag is plain text stored as given; nothing here updates it when other fields
	 * change.
	 */
	private String SYNC_FLAG;
	private String VISIT_E_DT;
	private String VISIT_S_DT;
	private String VISIT_TASK_ID;
	private String SALESMAN_EMP_CODE;
	/**
	 * This field keeps mixed case, unlike its neighbours, so its accessors are getSalesManName and
	 * setSalesManName; nothing ties the name to the salesman code.
	 */
	private String SalesManName;
	private String ASSETS;
	private String CHANGE_REMARK;
	private String CUST_TYPE_NAME;
	private String DEPT_NAME;
	private String DESCRIPTION;
	private String END_DESCRIPTION;
	private String END_REASON;
	private String VISIT_CUST_TYPE_ID;
	private String VISIT_DEPT_CODE;
	private String VISIT_TASK_CODE;

	public String getCUST_ADDRESS() {
		return CUST_ADDRESS;
	}

	public void setCUST_ADDRESS(String CUST_ADDRESS) {
		this.CUST_ADDRESS = CUST_ADDRESS;
	}

	public String getCUST_CODE() {
		return CUST_CODE;
	}

	public void setCUST_CODE(String CUST_CODE) {
		this.CUST_CODE = CUST_CODE;
	}

	public String getCUST_ID() {
		return CUST_ID;
	}

	public void setCUST_ID(String CUST_ID) {
		this.CUST_ID = CUST_ID;
	}

	public String getCUST_NAME() {
		return CUST_NAME;
	}

	public void setCUST_NAME(String CUST_NAME) {
		this.CUST_NAME = CUST_NAME;
	}

	public String getDIRECT_SALE() {
		return DIRECT_SALE;
	}

	public void setDIRECT_SALE(String DIRECT_SALE) {
		this.DIRECT_SALE = DIRECT_SALE;
	}

	public String getFILLER1() {
		return FILLER1;
	}

	public void setFILLER1(String FILLER1) {
		this.FILLER1 = FILLER1;
	}

	public String getFILLER2() {
		return FILLER2;
	}

	public void setFILLER2(String FILLER2) {
		this.FILLER2 = FILLER2;
	}

	public String getGPS_ABNORMAI_FLAG() {
		return GPS_ABNORMAI_FLAG;
	}

	public void setGPS_ABNORMAI_FLAG(String GPS_ABNORMAI_FLAG) {
		this.GPS_ABNORMAI_FLAG = GPS_ABNORMAI_FLAG;
	}

	public String getLATITUDE() {
		return LATITUDE;
	}

	public void setLATITUDE(String LATITUDE) {
		this.LATITUDE = LATITUDE;
	}

	public String getLONGITUDE() {
		return LONGITUDE;
	}

	public void setLONGITUDE(String LONGITUDE) {
		this.LONGITUDE = LONGITUDE;
	}

	public String getPLAN_E_DT() {
		return PLAN_E_DT;
	}

	public void setPLAN_E_DT(String PLAN_E_DT) {
		this.PLAN_E_DT = PLAN_E_DT;
	}

	public String getPLAN_S_DT() {
		return PLAN_S_DT;
	}

	public void setPLAN_S_DT(String PLAN_S_DT) {
		this.PLAN_S_DT = PLAN_S_DT;
	}

	public String getSTATE() {
		return STATE;
	}

	public void setSTATE(String STATE) {
		this.STATE = STATE;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String STATUS) {
		this.STATUS = STATUS;
	}

	public String getSYNC_FLAG() {
		return SYNC_FLAG;
	}

	public void setSYNC_FLAG(String SYNC_FLAG) {
		this.SYNC_FLAG = SYNC_FLAG;
	}

	public String getVISIT_E_DT() {
		return VISIT_E_DT;
	}

	public void setVISIT_E_DT(String VISIT_E_DT) {
		this.VISIT_E_DT = VISIT_E_DT;
	}

	public String getVISIT_S_DT() {
		return VISIT_S_DT;
	}

	public void setVISIT_S_DT(String VISIT_S_DT) {
		this.VISIT_S_DT = VISIT_S_DT;
	}

	public String getVISIT_TASK_ID() {
		return VISIT_TASK_ID;
	}

	public void setVISIT_TASK_ID(String VISIT_TASK_ID) {
		this.VISIT_TASK_ID = VISIT_TASK_ID;
	}

	public String getSALESMAN_EMP_CODE() {
		return SALESMAN_EMP_CODE;
	}

	public void setSALESMAN_EMP_CODE(String SALESMAN_EMP_CODE) {
		this.SALESMAN_EMP_CODE = SALESMAN_EMP_CODE;
	}

	public String getSalesManName() {
		return SalesManName;
	}

	public void setSalesManName(String SalesManName) {
		this.SalesManName = SalesManName;
	}

	public void setASSETS(String ASSETS) {
		this.ASSETS = ASSETS;
	}

	public void setCHANGE_REMARK(String CHANGE_REMARK) {
		this.CHANGE_REMARK = CHANGE_REMARK;
	}

	public void setCUST_TYPE_NAME(String CUST_TYPE_NAME) {
		this.CUST_TYPE_NAME = CUST_TYPE_NAME;
	}

	public void setDEPT_NAME(String DEPT_NAME) {
		this.DEPT_NAME = DEPT_NAME;
	}

	public void setDESCRIPTION(String DESCRIPTION) {
		this.DESCRIPTION = DESCRIPTION;
	}

	public void setEND_DESCRIPTION(String END_DESCRIPTION) {
		this.END_DESCRIPTION = END_DESCRIPTION;
	}

	public void setEND_REASON(String END_REASON) {
		this.END_REASON = END_REASON;
	}

	public void setVISIT_CUST_TYPE_ID(String VISIT_CUST_TYPE_ID) {
		this.VISIT_CUST_TYPE_ID = VISIT_CUST_TYPE_ID;
	}

	public void setVISIT_DEPT_CODE(String VISIT_DEPT_CODE) {
		this.VISIT_DEPT_CODE = VISIT_DEPT_CODE;
	}

	public void setVISIT_TASK_CODE(String VISIT_TASK_CODE) {
		this.VISIT_TASK_CODE = VISIT_TASK_CODE;
	}
}
