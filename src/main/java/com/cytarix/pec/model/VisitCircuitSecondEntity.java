/*
 * One visit-flow step: its display name and a finished flag that stays false until setFinish(true)
 * is called.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * 拜访流程（步骤）
 */
public class VisitCircuitSecondEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String contentName;
	private boolean finish;

	public String getContentName() {
		return contentName;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public boolean isFinish() {
		return finish;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}
}
