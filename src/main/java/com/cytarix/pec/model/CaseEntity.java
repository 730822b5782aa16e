/*
 * Holds one record's nine values as Strings, written and read only through plain getters and
 * setters. Nothing parses the BDATE, EDATE or AMT text, and nothing checks that BDATE comes before
 * EDATE.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

public class CaseEntity implements Serializable {

	/**
	 * Kept constant so streams already written still deserialize. Renaming a field still loses
	 * that field's stored value, because default serialization matches fields by name.
	 */
	private static final long serialVersionUID = 5064265899093122610L;
	private String 	BILLID;
	private String 	BRANCHNO;
	private String 	MEMO;
	private String 	BDATE;
	private String 	EDATE;
	private String 	AMT;
	private String 	STATUS;
	private String 	PASS;
	private String PAYMENT;
	
	public String getBILLID() {
		return BILLID;
	}
	public void setBILLID(String bILLID) {
		BILLID = bILLID;
	}
	public String getBRANCHNO() {
		return BRANCHNO;
	}
	public void setBRANCHNO(String bRANCHNO) {
		BRANCHNO = bRANCHNO;
	}
	public String getMEMO() {
		return MEMO;
	}
	public void setMEMO(String mEMO) {
		MEMO = mEMO;
	}
	public String getBDATE() {
		return BDATE;
	}
	public void setBDATE(String bDATE) {
		BDATE = bDATE;
	}
	public String getEDATE() {
		return EDATE;
	}
	public void setEDATE(String eDATE) {
		EDATE = eDATE;
	}
	public String getAMT() {
		return AMT;
	}
	public void setAMT(String aMT) {
		AMT = aMT;
	}
	public String getSTATUS() {
		return STATUS;
	}
	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}
	public String getPASS() {
		return PASS;
	}
	public void setPASS(String pASS) {
		PASS = pASS;
	}
	public String getPAYMENT() {
		return PAYMENT;
	}
	public void setPAYMENT(String pAYMENT) {
		PAYMENT = pAYMENT;
	}
}
