/*
 * One target group, with string id, name and type name, each behind a plain getter and setter.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * 指标组
 */
public class TargetGroupEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The accessors keep the upper-case names, for example getTARGET_GROUP_ID, so mapping by
	 * property name must use that spelling.
	 */
	private String TARGET_GROUP_ID;
	private String TARGET_GROUP_NAME;
	private String TARGET_GROUP_TYPE_NAME;

	public String getTARGET_GROUP_ID() {
		return TARGET_GROUP_ID;
	}

	public void setTARGET_GROUP_ID(String TARGET_GROUP_ID) {
		this.TARGET_GROUP_ID = TARGET_GROUP_ID;
	}

	public String getTARGET_GROUP_NAME() {
		return TARGET_GROUP_NAME;
	}

	public void setTARGET_GROUP_NAME(String TARGET_GROUP_NAME) {
		this.TARGET_GROUP_NAME = TARGET_GROUP_NAME;
	}

	public String getTARGET_GROUP_TYPE_NAME() {
		return TARGET_GROUP_TYPE_NAME;
	}

	public void setTARGET_GROUP_TYPE_NAME(String TARGET_GROUP_TYPE_NAME) {
		this.TARGET_GROUP_TYPE_NAME = TARGET_GROUP_TYPE_NAME;
	}
}
