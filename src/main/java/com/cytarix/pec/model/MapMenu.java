/*
 * Menu entry with a code, name and URL; it has only setters, so within this class the values can
 * be written but never read back.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * 地图菜单
 */
public class MapMenu implements Serializable {

	private static final long serialVersionUID = 1L;
	private String menuCode;
	private String menuName;
	private String menuUrl;

	public void setMenuCode(String menuCode) {
		this.menuCode = menuCode;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public void setMenuUrl(String menuUrl) {
		this.menuUrl = menuUrl;
	}
}
