/*
 * Holds three Strings, MARKNAME, LOGIC and VALUE, set together by the three-argument constructor
 * or one at a time by setters. Nothing here checks or interprets them, and the class is not
 * Serializable.
 */
package com.cytarix.pec.model;

public class CaseLimitConditionEntity {	
	private String 	MARKNAME;
	private String 	LOGIC;
	private String 	VALUE;
	
	public CaseLimitConditionEntity() {
	}

	public CaseLimitConditionEntity(String mARKNAME, String lOGIC, String vALUE) {
		super();
		MARKNAME = mARKNAME;
		LOGIC = lOGIC;
		VALUE = vALUE;
	}

	public String getMARKNAME() {
		return MARKNAME;
	}
	public void setMARKNAME(String mARKNAME) {
		MARKNAME = mARKNAME;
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
}
