/*
 * One stopped-product request entry: an int id, product id, date and quantity as text, and an int
 * opear code; the id has a setter only.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * 停产品申请
 */
public class OndemandEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String stopProductId;
	private String date;
	private String num;
	/**
	 * The field is a primitive int, so it reads 0 when it has never been set.
	 */
	private int opear;

	public void setId(int id) {
		this.id = id;
	}

	public String getStopProductId() {
		return stopProductId;
	}

	public void setStopProductId(String stopProductId) {
		this.stopProductId = stopProductId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public int getOpear() {
		return opear;
	}

	public void setOpear(int opear) {
		this.opear = opear;
	}
}
