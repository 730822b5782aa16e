/*
 * Pairs a warehouse id with its display name, both strings with plain getters and setters and no
 * validation.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * 仓库
 */
public class DepotEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String wareId;
	private String wareName;

	public String getWareId() {
		return wareId;
	}

	public void setWareId(String wareId) {
		this.wareId = wareId;
	}

	public String getWareName() {
		return wareName;
	}

	public void setWareName(String wareName) {
		this.wareName = wareName;
	}
}
