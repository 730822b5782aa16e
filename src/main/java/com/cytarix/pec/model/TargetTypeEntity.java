/*
 * One target type, with id, name, employee code, sort column and series as strings; only the id
 * and name can be read back, and the class is not Serializable.
 */
package com.cytarix.pec.model;

/**
 * 指标类型（TARGET_TYPE）
 */
public class TargetTypeEntity {
	private String TARGET_TYPE_ID;
	private String TARGET_TYPE_NAME;
	private String EMP_CODE;
	/**
	 * The sort column is stored as text only; nothing here applies it to any ordering.
	 */
	private String SORT_COLUMN;
	private String SERIES;

	public String getTARGET_TYPE_ID() {
		return TARGET_TYPE_ID;
	}

	public void setTARGET_TYPE_ID(String TARGET_TYPE_ID) {
		this.TARGET_TYPE_ID = TARGET_TYPE_ID;
	}

	public String getTARGET_TYPE_NAME() {
		return TARGET_TYPE_NAME;
	}

	public void setTARGET_TYPE_NAME(String TARGET_TYPE_NAME) {
		this.TARGET_TYPE_NAME = TARGET_TYPE_NAME;
	}

	public void setEMP_CODE(String EMP_CODE) {
		this.EMP_CODE = EMP_CODE;
	}

	public void setSORT_COLUMN(String SORT_COLUMN) {
		this.SORT_COLUMN = SORT_COLUMN;
	}

	public void setSERIES(String SERIES) {
		this.SERIES = SERIES;
	}
}
