/*
 * A serializable asset application header that holds its type, status, approval fields, amount and
 * payment way, plus a list of ApplyDetailEntity lines. Each new instance gets its own
 * ASSETS_APPLY_ID from GuidUtils.GenerateGUID, which the setter can replace. Nothing here copies
 * that id into the detail lines' ASSETS_APPLY_ID, so whoever builds the list has to set it on each
 * line.
 */
package com.cytarix.pec.model;

import com.cytarix.pec.util.GuidUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 申请实体
 * 
 */
public class ApplyEntity implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized applications compatible while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -7779303656385258312L;

	/**
	 * Generated once per instance when it is constructed, so two new applications never share an
	 * id unless one is overwritten.
	 */
	private String ASSETS_APPLY_ID = GuidUtils.GenerateGUID();

	private String ASSETS_APPLY_CODE;

	private String TARGET_CUST_ID;

	// 申请类型
	private String TYPE;

	// 申请状态
	private String STATUS;

	/**
	 * ADVICE, APPROVER and APPROVE_DT stay null until they are set, and this class does not check
	 * them against STATUS.
	 */
	private String ADVICE;

	private String APPROVER;

	// 申请金额
	private String AMT;

	private String APPROVE_DT;

	/**
	 * Null until setList is called; serializing the header also serializes every detail in the
	 * list.
	 */
	private List<ApplyDetailEntity> list;

	public String getASSETS_APPLY_ID() {
		return ASSETS_APPLY_ID;
	}

	public void setASSETS_APPLY_ID(String aSSETS_APPLY_ID) {
		ASSETS_APPLY_ID = aSSETS_APPLY_ID;
	}

	public String getASSETS_APPLY_CODE() {
		return ASSETS_APPLY_CODE;
	}

	public void setASSETS_APPLY_CODE(String aSSETS_APPLY_CODE) {
		ASSETS_APPLY_CODE = aSSETS_APPLY_CODE;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this object.
	 */
	public List<ApplyDetailEntity> getList() {
		return list;
	}

	public void setList(List<ApplyDetailEntity> list) {
		this.list = list;
	}

	/**
	 * These fields are declared after some accessors; their position has no effect on behaviour.
	 */
	private String PAY_WAY;
	private String COMPANY_CODE;
	private String DEPT_CODE;
	private String EMP_CODE;
	private String CREATE_DT;
	private String UPDATE_DT;

	public String getTYPE() {
		return TYPE;
	}

	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}

	public String getTARGET_CUST_ID() {
		return TARGET_CUST_ID;
	}

	public void setTARGET_CUST_ID(String tARGET_CUST_ID) {
		TARGET_CUST_ID = tARGET_CUST_ID;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}

	public String getADVICE() {
		return ADVICE;
	}

	public void setADVICE(String aDVICE) {
		ADVICE = aDVICE;
	}

	public String getAPPROVER() {
		return APPROVER;
	}

	public void setAPPROVER(String aPPROVER) {
		APPROVER = aPPROVER;
	}

	public String getAPPROVE_DT() {
		return APPROVE_DT;
	}

	public void setAPPROVE_DT(String aPPROVE_DT) {
		APPROVE_DT = aPPROVE_DT;
	}

	public String getPAY_WAY() {
		return PAY_WAY;
	}

	public void setPAY_WAY(String pAY_WAY) {
		PAY_WAY = pAY_WAY;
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

	/**
	 * The amount is a String, so any totalling or comparison has to parse it elsewhere.
	 */
	public String getAMT() {
		return AMT;
	}

	public void setAMT(String aMT) {
		AMT = aMT;
	}

}
