/*
 * Mutable holder for eleven String fields, built either empty and filled through setters or all at
 * once through the eleven-argument constructor. Unlike the serializable holders beside it, it does
 * not implement Serializable, and it defines no equals or hashCode, so instances compare by
 * identity.
 */
package com.cytarix.pec.model;

/**
 * 部门表
 */
public class DeptEntity {
	private String DeptId;
	private String DeptCode;
	private String DeptName;
	private String ParentDeptCode;
	private String InEmpCode;
	private String Active;
	private String CompanyCode;
	private String EmpCode;
	private String UpdateDt;
	private String Series;
	private String SyncFlag;
	/**
	 * Leaves every field null until the setters are called.
	 */
	public DeptEntity(){}
	/**
	 * All eleven parameters are Strings, so the compiler cannot catch arguments passed in the
	 * wrong order; they are assigned positionally in declaration order, deptId first and syncFlag
	 * last.
	 */
	public DeptEntity(String deptId, String deptCode, String deptName,
			String parentDeptCode, String inEmpCode, String active,
			String companyCode, String empCode, String updateDt,
			String series, String syncFlag) {
		// Calls Object's constructor and adds no behaviour of its own.
		super();
		DeptId = deptId;
		DeptCode = deptCode;
		DeptName = deptName;
		ParentDeptCode = parentDeptCode;
		InEmpCode = inEmpCode;
		Active = active;
		CompanyCode = companyCode;
		EmpCode = empCode;
		UpdateDt = updateDt;
		Series = series;
		SyncFlag = syncFlag;
	}


	public String getDeptId() {
		return DeptId;
	}

	public void setDeptId(String deptId) {
		this.DeptId = deptId;
	}

	public String getDeptCode() {
		return DeptCode;
	}

	public void setDeptCode(String deptCode) {
		this.DeptCode = deptCode;
	}

	public String getDeptName() {
		return DeptName;
	}

	public void setDeptName(String deptName) {
		this.DeptName = deptName;
	}

	public String getParentDeptCode() {
		return ParentDeptCode;
	}

	public void setParentDeptCode(String parentDeptCode) {
		this.ParentDeptCode = parentDeptCode;
	}


	public String getInEmpCode() {
		return InEmpCode;
	}

	
	public void setInEmpCode(String inEmpCode) {
		this.InEmpCode = inEmpCode;
	}

	public String getActive() {
		return Active;
	}

	public void setActive(String active) {
		this.Active = active;
	}

	public String getCompanyCode() {
		return CompanyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.CompanyCode = companyCode;
	}

	public String getEmpCode() {
		return EmpCode;
	}

	public void setEmpCode(String empCode) {
		this.EmpCode = empCode;
	}

	public String getUpdateDt() {
		return UpdateDt;
	}

	public void setUpdateDt(String updateDt) {
		this.UpdateDt = updateDt;
	}

	public String getSeries() {
		return Series;
	}

	public void setSeries(String series) {
		this.Series = series;
	}

	public String getSyncFlag() {
		return SyncFlag;
	}

	public void setSyncFlag(String syncFlag) {
		this.SyncFlag = syncFlag;
	}
	
}
