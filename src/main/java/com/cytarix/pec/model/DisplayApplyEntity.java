/*
 * One display application, held as string fields whose getters and setters store and return values
 * unchanged.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * 陈列申请
 */
public class DisplayApplyEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String BILLID;
	/**
	 * The branch number has a setter but no getter, so it cannot be read back through this class.
	 */
	private String BRANCHNO;
	/**
	 * Begin and end dates are plain strings; nothing here checks that either parses as a date or
	 * that EDATE follows BDATE.
	 */
	private String BDATE;
	private String EDATE;
	private String MPID;
	private String CUSTID;
	private String ISCJ;
	private String MEMO;
	private String STATUS;

	public String getBILLID() {
		return BILLID;
	}

	public void setBILLID(String BILLID) {
		this.BILLID = BILLID;
	}

	public void setBRANCHNO(String BRANCHNO) {
		this.BRANCHNO = BRANCHNO;
	}

	public String getBDATE() {
		return BDATE;
	}

	public void setBDATE(String BDATE) {
		this.BDATE = BDATE;
	}

	public String getEDATE() {
		return EDATE;
	}

	public void setEDATE(String EDATE) {
		this.EDATE = EDATE;
	}

	public String getMPID() {
		return MPID;
	}

	public void setMPID(String MPID) {
		this.MPID = MPID;
	}

	public String getCUSTID() {
		return CUSTID;
	}

	public void setCUSTID(String CUSTID) {
		this.CUSTID = CUSTID;
	}

	public String getISCJ() {
		return ISCJ;
	}

	public void setISCJ(String ISCJ) {
		this.ISCJ = ISCJ;
	}

	public String getMEMO() {
		return MEMO;
	}

	public void setMEMO(String MEMO) {
		this.MEMO = MEMO;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String STATUS) {
		this.STATUS = STATUS;
	}
}
