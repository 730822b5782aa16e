/*
 * A serializable line item of an asset application, tied to its parent through ASSETS_APPLY_ID and
 * to an asset through ASSETS_ID and entity. Each new instance gets its own ASSETS_APPLY_DETIAL_ID
 * from GuidUtils.GenerateGUID when it is constructed, and the setter can overwrite it. Quantity is
 * an int that defaults to 0, while the money amount AMT stays a String. Serializing an instance
 * with a non-null entity also requires CategoryTypeEntity to be serializable, or Java throws
 * NotSerializableException.
 */
package com.cytarix.pec.model;

import com.cytarix.pec.util.GuidUtils;

import java.io.Serializable;

/**
 * 申请明细实体
 * 
 */
public class ApplyDetailEntity implements Serializable{
	
	
	/**
	 * A fixed serialVersionUID keeps serialized detail lines compatible while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -3552767299407934254L;
	//申请编号主键
	private String ASSETS_APPLY_ID;
	//供应商编号
	private String SUPPLIER_CODE;
	//供应商名称
	private String SUPPLIER_NAME;
	//供应商地址
	private String SUPPLIER_ADDR;
	//供应商电话
	private String SUPPLIER_PHONE;
	//公司编号
	private String COMPANY_CODE;
	//部门编号
	private String DEPT_CODE;
	//员工编号
	private String EMP_CODE;
	//日期创建
	private String CREATE_DT;
	//更新日期
	private String UPDATE_DT;
	//数量
	private int AMOUNT;
	//金额
	private String AMT;
	//资产数码
	private String ASSETS_ID;
	//资产实体
	private CategoryTypeEntity entity;
	//资产申请明细表Id
	private String ASSETS_APPLY_DETIAL_ID = GuidUtils.GenerateGUID();
	//资产盘点内容Id
	private String ASSETS_CHECK_ID;
	
	/**
	 * Returns the GUID assigned when the object was created, unless setASSETS_APPLY_DETIAL_ID has
	 * replaced it.
	 */
	public String getASSETS_APPLY_DETIAL_ID() {
		return ASSETS_APPLY_DETIAL_ID;
	}
	/**
	 * Replaces the generated id, for example with an id already stored for an existing detail
	 * line.
	 */
	public void setASSETS_APPLY_DETIAL_ID(String aSSETS_APPLY_DETIAL_ID) {
		ASSETS_APPLY_DETIAL_ID = aSSETS_APPLY_DETIAL_ID;
	}
	/**
	 * A reference to the asset category object, not a copy; a non-null value is serialized
	 * together with this detail.
	 */
	public CategoryTypeEntity getEntity() {
		return entity;
	}
	public void setEntity(CategoryTypeEntity entity) {
		this.entity = entity;
	}
	public String getASSETS_APPLY_ID() {
		return ASSETS_APPLY_ID;
	}
	public void setASSETS_APPLY_ID(String aSSETS_APPLY_ID) {
		ASSETS_APPLY_ID = aSSETS_APPLY_ID;
	}
	public String getSUPPLIER_CODE() {
		return SUPPLIER_CODE;
	}
	public void setSUPPLIER_CODE(String sUPPLIER_CODE) {
		SUPPLIER_CODE = sUPPLIER_CODE;
	}
	public String getSUPPLIER_NAME() {
		return SUPPLIER_NAME;
	}
	public void setSUPPLIER_NAME(String sUPPLIER_NAME) {
		SUPPLIER_NAME = sUPPLIER_NAME;
	}
	public String getSUPPLIER_ADDR() {
		return SUPPLIER_ADDR;
	}
	public void setSUPPLIER_ADDR(String sUPPLIER_ADDR) {
		SUPPLIER_ADDR = sUPPLIER_ADDR;
	}
	public String getSUPPLIER_PHONE() {
		return SUPPLIER_PHONE;
	}
	public void setSUPPLIER_PHONE(String sUPPLIER_PHONE) {
		SUPPLIER_PHONE = sUPPLIER_PHONE;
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
	 * A primitive int, so an unset quantity reads as 0 rather than null.
	 */
	public int getAMOUNT() {
		return AMOUNT;
	}
	public void setAMOUNT(int aMOUNT) {
		AMOUNT = aMOUNT;
	}
	public String getAMT() {
		return AMT;
	}
	public void setAMT(String aMT) {
		AMT = aMT;
	}
	public String getASSETS_ID() {
		return ASSETS_ID;
	}
	public void setASSETS_ID(String aSSETS_ID) {
		ASSETS_ID = aSSETS_ID;
	}
	
	/**
	 * Links this detail to an asset check entry; it stays null unless it is set.
	 */
	public String getASSETS_CHECK_ID() {
		return ASSETS_CHECK_ID;
	}
	
	public void setASSETS_CHECK_ID(String aSSETS_CHECK_ID) {
		ASSETS_CHECK_ID = aSSETS_CHECK_ID;
	}
	
}
