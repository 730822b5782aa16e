/*
 * Describes one target: string id, name, description, type id and mark, two counts, and nested
 * lists of KPI entries and target groups. Getters and setters store and return values and list
 * references unchanged. The description and both counts can be set but not read back.
 */
package com.cytarix.pec.model;

import java.io.Serializable;
import java.util.List;

/**
 * 指标（TARGET）
 */
public class TargetEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String TARGET_ID;
	private String TARGET_NAME;
	private String TARGET_DESC;
	private String TARGET_TYPE_ID;
	private String MARK;
	/** 已采集结果数 */
	private int COLL_RESULT_COUNT;
	/** 客户类型明细（KPI）数 */
	private int TYPE_DTL_COUNT;
	/**
	 * Both lists are held by reference and start as null, so callers must set them before
	 * iterating; changes made to a returned list show up in this entity.
	 */
	private List<KPIEntity> kpiList;
	private List<TargetGroupEntity> targetGroupList;

	public String getTARGET_ID() {
		return TARGET_ID;
	}

	public void setTARGET_ID(String TARGET_ID) {
		this.TARGET_ID = TARGET_ID;
	}

	public String getTARGET_NAME() {
		return TARGET_NAME;
	}

	public void setTARGET_NAME(String TARGET_NAME) {
		this.TARGET_NAME = TARGET_NAME;
	}

	public void setTARGET_DESC(String TARGET_DESC) {
		this.TARGET_DESC = TARGET_DESC;
	}

	public String getTARGET_TYPE_ID() {
		return TARGET_TYPE_ID;
	}

	public void setTARGET_TYPE_ID(String TARGET_TYPE_ID) {
		this.TARGET_TYPE_ID = TARGET_TYPE_ID;
	}

	public String getMARK() {
		return MARK;
	}

	public void setMARK(String MARK) {
		this.MARK = MARK;
	}

	public void setCOLL_RESULT_COUNT(int COLL_RESULT_COUNT) {
		this.COLL_RESULT_COUNT = COLL_RESULT_COUNT;
	}

	public void setTYPE_DTL_COUNT(int TYPE_DTL_COUNT) {
		this.TYPE_DTL_COUNT = TYPE_DTL_COUNT;
	}

	public List<KPIEntity> getKpiList() {
		return kpiList;
	}

	public void setKpiList(List<KPIEntity> kpiList) {
		this.kpiList = kpiList;
	}

	public List<TargetGroupEntity> getTargetGroupList() {
		return targetGroupList;
	}

	public void setTargetGroupList(List<TargetGroupEntity> targetGroupList) {
		this.targetGroupList = targetGroupList;
	}
}
