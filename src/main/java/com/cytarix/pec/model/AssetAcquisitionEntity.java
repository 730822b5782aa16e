/*
 * Models an asset acquisition header: identifiers, customer fields, approval fields and a list of
 * AssetAcquisitionDetialEntity lines. Callers build it with the no-argument constructor and fill
 * it through setters. Only ASSETS_PURCHASE_ID is set at construction; the document code, status
 * and every other field stay null until set. Unlike AssetAcquisitionEntity01, which has the same
 * fields and also pre-fills the document code, this class does not implement Serializable.
 */
package com.cytarix.pec.model;

import com.cytarix.pec.util.GuidUtils;

import java.util.List;

public class AssetAcquisitionEntity {
	/**
	 * GuidUtils.GenerateGUID() produces this value anew for each instance. A caller loading an
	 * existing record must call setASSETS_PURCHASE_ID, or the object keeps the freshly generated
	 * value instead of the loaded one.
	 */
	private String ASSETS_PURCHASE_ID = GuidUtils.GenerateGUID();// 资产领用主键ID
	private String ASSETS_PURCHASE_CODE;// 资产领用单号
	/**
	 * Starts null, not empty, so code that loops over getList() must handle a header whose lines
	 * were never set.
	 */
	private List<AssetAcquisitionDetialEntity> list;
	private String ASSETS_CYCLE_ID;
	private String CUST_ID;
	private String ADVICE;
	private String APPROVER;
	private String APPROVE_DT;
	private String COMPANY_CODE; // 公司代码
	private String DEPT_CODE; // 部门代码
	private String EMP_CODE;// 员工代码
	private String CREATE_DT; // 创建日期
	private String UPDATE_DT; // 更新日期
	private String CUST_CODE;
	private String CUST_NAME;
	private String CUST_ADDRESS;
	private String STATUS;

	public String getASSETS_PURCHASE_ID() {
		return ASSETS_PURCHASE_ID;
	}

	public void setASSETS_PURCHASE_ID(String aSSETS_PURCHASE_ID) {
		ASSETS_PURCHASE_ID = aSSETS_PURCHASE_ID;
	}

	public String getASSETS_PURCHASE_CODE() {
		return ASSETS_PURCHASE_CODE;
	}

	public void setASSETS_PURCHASE_CODE(String aSSETS_PURCHASE_CODE) {
		ASSETS_PURCHASE_CODE = aSSETS_PURCHASE_CODE;
	}

	/**
	 * Returns the held list itself, so additions or removals by the caller change this header's
	 * lines.
	 */
	public List<AssetAcquisitionDetialEntity> getList() {
		return list;
	}

	/**
	 * Stores the caller's list reference as is, so later changes to that list show through
	 * getList().
	 */
	public void setList(List<AssetAcquisitionDetialEntity> list) {
		this.list = list;
	}

	public String getASSETS_CYCLE_ID() {
		return ASSETS_CYCLE_ID;
	}

	public void setASSETS_CYCLE_ID(String aSSETS_CYCLE_ID) {
		ASSETS_CYCLE_ID = aSSETS_CYCLE_ID;
	}

	public String getCUST_ID() {
		return CUST_ID;
	}

	public void setCUST_ID(String cUST_ID) {
		CUST_ID = cUST_ID;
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

	public String getCUST_ADDRESS() {
		return CUST_ADDRESS;
	}

	public void setCUST_ADDRESS(String cUST_ADDRESS) {
		CUST_ADDRESS = cUST_ADDRESS;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}
}
