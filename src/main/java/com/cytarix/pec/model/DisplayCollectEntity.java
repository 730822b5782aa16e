/*
 * Mutable holder for thirteen String fields, each with a plain getter and setter and no
 * validation, derived values, equals or hashCode. It does not implement Serializable. The two
 * image name-and-URL pairs are held only as Strings; nothing here loads, fetches or checks them.
 */
package com.cytarix.pec.model;

/**
 * 陈列采集信息实体
 */
public class DisplayCollectEntity {
	private String SelectStatus;
	private String DISPLAYREASON;
	private String DISPLAYZHUFU;
	private String DISPLAYPRODUCT;
	private String MARK;
	private String TITLE;
	private String LOGIC;
	/**
	 * Stored as raw text, with no parsing or numeric check, so callers must interpret it.
	 */
	private String VALUE;
	private String IMAGE1NAME;
	private String IMAGE1URL;
	private String IMAGE2NAME;
	private String IMAGE2URL;
	/**
	 * A free-form String; no boolean conversion happens here, so callers decide which values count
	 * as which outcome.
	 */
	private String PASS;

	public String getSelectStatus() {
		return SelectStatus;
	}

	public void setSelectStatus(String selectStatus) {
		SelectStatus = selectStatus;
	}

	public String getDISPLAYREASON() {
		return DISPLAYREASON;
	}

	public void setDISPLAYREASON(String dISPLAYREASON) {
		DISPLAYREASON = dISPLAYREASON;
	}

	public String getDISPLAYZHUFU() {
		return DISPLAYZHUFU;
	}

	public void setDISPLAYZHUFU(String dISPLAYZHUFU) {
		DISPLAYZHUFU = dISPLAYZHUFU;
	}

	public String getDISPLAYPRODUCT() {
		return DISPLAYPRODUCT;
	}

	public void setDISPLAYPRODUCT(String dISPLAYPRODUCT) {
		DISPLAYPRODUCT = dISPLAYPRODUCT;
	}

	public String getMARK() {
		return MARK;
	}

	public void setMARK(String mARK) {
		MARK = mARK;
	}

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}

	public String getLOGIC() {
		return LOGIC;
	}

	public void setLOGIC(String lOGIC) {
		LOGIC = lOGIC;
	}

	public String getVALUE() {
		return VALUE;
	}

	public void setVALUE(String vALUE) {
		VALUE = vALUE;
	}

	public String getIMAGE1NAME() {
		return IMAGE1NAME;
	}

	public void setIMAGE1NAME(String iMAGE1NAME) {
		IMAGE1NAME = iMAGE1NAME;
	}

	public String getIMAGE1URL() {
		return IMAGE1URL;
	}

	public void setIMAGE1URL(String iMAGE1URL) {
		IMAGE1URL = iMAGE1URL;
	}

	public String getIMAGE2NAME() {
		return IMAGE2NAME;
	}

	public void setIMAGE2NAME(String iMAGE2NAME) {
		IMAGE2NAME = iMAGE2NAME;
	}

	public String getIMAGE2URL() {
		return IMAGE2URL;
	}

	public void setIMAGE2URL(String iMAGE2URL) {
		IMAGE2URL = iMAGE2URL;
	}

	public String getPASS() {
		return PASS;
	}

	public void setPASS(String pASS) {
		PASS = pASS;
	}

}
