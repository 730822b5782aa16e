/*
 * Serializable holder for six String fields with plain getters and setters and no validation; its
 * only behaviour is toString, which reduces the object to a single field for display.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

//发货地址实体
public class DeliverAddrEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	private String DELIVER_ADDR_ID;
	private String SEQ_NO;
	private String CUST_CODE;
	private String DELIVER_ADDR;
	private String PEC_DEPT_ID;
	private String DELIVER_TEL;
	
	public String getDELIVER_ADDR_ID() {
		return DELIVER_ADDR_ID;
	}
	public void setDELIVER_ADDR_ID(String dELIVER_ADDR_ID) {
		DELIVER_ADDR_ID = dELIVER_ADDR_ID;
	}
	public String getCUST_CODE() {
		return CUST_CODE;
	}
	public void setCUST_CODE(String cUST_CODE) {
		CUST_CODE = cUST_CODE;
	}
	public String getSEQ_NO() {
		return SEQ_NO;
	}
	public void setSEQ_NO(String sEQ_NO) {
		SEQ_NO = sEQ_NO;
	}
	public String getDELIVER_ADDR() {
		return DELIVER_ADDR;
	}
	public void setDELIVER_ADDR(String dELIVER_ADDR) {
		DELIVER_ADDR = dELIVER_ADDR;
	}
	public String getDELIVER_TEL() {
		return DELIVER_TEL;
	}
	public void setDELIVER_TEL(String dELIVER_TEL) {
		DELIVER_TEL = dELIVER_TEL;
	}
	/**
	 * Returns DELIVER_ADDR alone, so anything that renders this object as text shows just that
	 * field; when the address is unset this returns null rather than a string.
	 */
	@Override
	public String toString() {
		return DELIVER_ADDR;
	}
	public String getPEC_DEPT_ID() {
		return PEC_DEPT_ID;
	}
	public void setPEC_DEPT_ID(String pEC_DEPT_ID) {
		PEC_DEPT_ID = pEC_DEPT_ID;
	}
	
}
