/*
 * Holds one system parameter as five strings, with SYS_KEY1 and SYS_KEY2 beside SYS_VALUE,
 * EMP_CODE and UPDATE_DT, each behind a plain getter and setter that do no checks. All fields
 * start null, and SYS_VALUE is kept as text whatever it represents, so callers parse it
 * themselves.
 */
package com.cytarix.pec.model;

/**
 * 系统参数
 *
 *
 */
public class SYSPARM {
	private String SYS_KEY1;
	private String SYS_KEY2;
	private String SYS_VALUE;
	private String EMP_CODE;
	private String UPDATE_DT;
	public String getSYS_KEY1() {
		return SYS_KEY1;
	}
	public void setSYS_KEY1(String sYS_KEY1) {
		SYS_KEY1 = sYS_KEY1;
	}
	public String getSYS_KEY2() {
		return SYS_KEY2;
	}
	public void setSYS_KEY2(String sYS_KEY2) {
		SYS_KEY2 = sYS_KEY2;
	}
	public String getSYS_VALUE() {
		return SYS_VALUE;
	}
	public void setSYS_VALUE(String sYS_VALUE) {
		SYS_VALUE = sYS_VALUE;
	}
	public String getEMP_CODE() {
		return EMP_CODE;
	}
	public void setEMP_CODE(String eMP_CODE) {
		EMP_CODE = eMP_CODE;
	}
	public String getUPDATE_DT() {
		return UPDATE_DT;
	}
	public void setUPDATE_DT(String uPDATE_DT) {
		UPDATE_DT = uPDATE_DT;
	}
	
	
	
}
