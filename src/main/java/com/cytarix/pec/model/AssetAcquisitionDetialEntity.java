/*
 * Holds one detail line of an asset acquisition as plain string fields plus a linked
 * CategoryTypeEntity. Instances travel in the list held by AssetAcquisitionEntity and
 * AssetAcquisitionEntity01. Only the ID is filled in when an object is built; every other value
 * passes through unchanged get/set pairs.
 */
package com.cytarix.pec.model;

import com.cytarix.pec.util.GuidUtils;

import java.io.Serializable;

public class AssetAcquisitionDetialEntity implements Serializable {
	/**
	 * 资产领用卡申明
	 */
	private String ASSETS_PURCHASE_ID = GuidUtils.GenerateGUID();// 资产领用主键ID
	private String COMPANY_CODE; // 公司代码
	private String DEPT_CODE; // 部门代码
	private String EMP_CODE;// 员工代码
	private String CREATE_DT; // 创建日期
	private String UPDATE_DT; // 更新日期
	private CategoryTypeEntity entity;

	public String getASSETS_PURCHASE_ID() {
		return ASSETS_PURCHASE_ID;
	}

	public void setASSETS_PURCHASE_ID(String aSSETS_PURCHASE_ID) {
		ASSETS_PURCHASE_ID = aSSETS_PURCHASE_ID;
	}

	public CategoryTypeEntity getEntity() {
		return entity;
	}

	public void setEntity(CategoryTypeEntity entity) {
		this.entity = entity;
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
