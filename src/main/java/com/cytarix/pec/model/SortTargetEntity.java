/*
 * Groups the targets of one target type: the type ID and name, a sort column string, a series, and
 * the list of TargetEntity items under them. It has plain accessors only; nothing here sorts by
 * SORT_COLUMN or filters targetList by SERIES, so callers must do both.
 */
package com.cytarix.pec.model;

import java.util.List;

/**
 * 按大类拆分指标封装
 */
public class SortTargetEntity {

	/**
	 * 指标类型ID
	 */
	private String TARGET_TYPE_ID;
	/**
	 * 指标类型名称
	 */
	private String TARGET_TYPE_NAME;
	/**
	 * 排序字段
	 */
	private String SORT_COLUMN;
	/**
	 * 品系
	 */
	private String SERIES;
	/**
	 * 指标
	 */
	private List<TargetEntity> targetList;

	public String getTARGET_TYPE_ID() {
		return TARGET_TYPE_ID;
	}

	public void setTARGET_TYPE_ID(String target_type_id) {
		TARGET_TYPE_ID = target_type_id;
	}

	public String getTARGET_TYPE_NAME() {
		return TARGET_TYPE_NAME;
	}

	public void setTARGET_TYPE_NAME(String target_type_name) {
		TARGET_TYPE_NAME = target_type_name;
	}

	public String getSORT_COLUMN() {
		return SORT_COLUMN;
	}

	public void setSORT_COLUMN(String sort_column) {
		SORT_COLUMN = sort_column;
	}

	public String getSERIES() {
		return SERIES;
	}

	public void setSERIES(String series) {
		SERIES = series;
	}

	public List<TargetEntity> getTargetList() {
		return targetList;
	}

	/**
	 * The list is kept by reference, so edits made to it after this call show through
	 * getTargetList.
	 */
	public void setTargetList(List<TargetEntity> targetList) {
		this.targetList = targetList;
	}

}
