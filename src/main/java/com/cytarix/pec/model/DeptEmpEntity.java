/*
 * One employee of a department, held as four string fields with plain getters and setters; the
 * accessors keep the upper-case field names, for example getEMP_CODE.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * 部门人员
 */
public class DeptEmpEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String EMP_ID;
	private String EMP_CODE;
	private String EMP_NAME;
	/**
	 * The company code is stored alongside the employee, and nothing here checks it against any
	 * other record.
	 */
	private String COMPANY_CODE;

	public String getEMP_ID() {
		return EMP_ID;
	}

	public void setEMP_ID(String EMP_ID) {
		this.EMP_ID = EMP_ID;
	}

	public String getEMP_CODE() {
		return EMP_CODE;
	}

	public void setEMP_CODE(String EMP_CODE) {
		this.EMP_CODE = EMP_CODE;
	}

	public String getEMP_NAME() {
		return EMP_NAME;
	}

	public void setEMP_NAME(String EMP_NAME) {
		this.EMP_NAME = EMP_NAME;
	}

	public String getCOMPANY_CODE() {
		return COMPANY_CODE;
	}

	public void setCOMPANY_CODE(String COMPANY_CODE) {
		this.COMPANY_CODE = COMPANY_CODE;
	}
}
