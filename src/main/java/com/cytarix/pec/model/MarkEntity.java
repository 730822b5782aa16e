/*
 * A mark with its name, a value with its name, and a logic expression, all strings; only the mark
 * and the value can be read back.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * 标记（判定条件）
 */
public class MarkEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String mark;
	private String markName;
	private String value;
	private String valueName;
	/**
	 * The expression is stored as text only; nothing here parses or evaluates it.
	 */
	private String logicExpression;

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setMarkName(String markName) {
		this.markName = markName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setValueName(String valueName) {
		this.valueName = valueName;
	}

	public void setLogicExpression(String logicExpression) {
		this.logicExpression = logicExpression;
	}
}
