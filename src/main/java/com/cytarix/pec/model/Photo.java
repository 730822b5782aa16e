/*
 * Holds the record of one asset photo, tied to a visit task, customer and asset, as String fields
 * with a plain getter and setter for each. Only PHOTO_NAME refers to the picture itself. The class
 * holds no image bytes, so the image must be located through that name.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

public class Photo implements Serializable{
	/**
	 * An explicit fixed value: stored instances stay readable unless a change is one that Java
	 * serialization treats as incompatible. Changing this number makes every earlier serialized
	 * Photo unreadable.
	 */
	private static final long serialVersionUID = 9155320965450261640L;
	private String ASSETS_INVENTORY_PHOTO_ID;	//照片ID
	private String VISIT_TASK_ID;	//拜访任务ID
	private String CUST_ID;	//客户ID
	private String ASSETS_ID;	//资产ID
	private String ASSETS_CODE;	//资产编码
	private String PHOTO_NAME;	//照片名称
	private String ACTIVE;	//有效标示
	private String COMPANY_CODE;	//公司代码
	private String DEPT_CODE;	//部门编码
	private String EMP_CODE;	//员工编码
	private String CREATE_DT;	//创建时间
	private String UPDATE_DT;	//更新时间
	
	
	public String getASSETS_INVENTORY_PHOTO_ID() {
		return ASSETS_INVENTORY_PHOTO_ID;
	}
	public void setASSETS_INVENTORY_PHOTO_ID(String aSSETS_INVENTORY_PHOTO_ID) {
		ASSETS_INVENTORY_PHOTO_ID = aSSETS_INVENTORY_PHOTO_ID;
	}
	public String getVISIT_TASK_ID() {
		return VISIT_TASK_ID;
	}
	public void setVISIT_TASK_ID(String vISIT_TASK_ID) {
		VISIT_TASK_ID = vISIT_TASK_ID;
	}
	public String getCUST_ID() {
		return CUST_ID;
	}
	public void setCUST_ID(String cUST_ID) {
		CUST_ID = cUST_ID;
	}
	/**
	 * ASSETS_ID and ASSETS_CODE are set independently. Nothing ties the code to the ID, so
	 * updating one leaves the other unchanged.
	 */
	public String getASSETS_ID() {
		return ASSETS_ID;
	}
	public void setASSETS_ID(String aSSETS_ID) {
		ASSETS_ID = aSSETS_ID;
	}
	public String getASSETS_CODE() {
		return ASSETS_CODE;
	}
	public void setASSETS_CODE(String aSSETS_CODE) {
		ASSETS_CODE = aSSETS_CODE;
	}
	public String getPHOTO_NAME() {
		return PHOTO_NAME;
	}
	public void setPHOTO_NAME(String pHOTO_NAME) {
		PHOTO_NAME = pHOTO_NAME;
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
}
