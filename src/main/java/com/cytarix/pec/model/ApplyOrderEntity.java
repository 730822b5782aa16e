/*
 * Holds one asset application order as plain string fields. Each getter and setter stores or
 * returns its value unchanged, with no checks or conversion. The class is Serializable, so an
 * instance can travel whole wherever Java serialization is used.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * 资产申请单（押金）
 */
public class ApplyOrderEntity implements Serializable {

	/**
	 * Explicit version id; Java serialization rejects a stream whose id differs from this one.
	 */
	private static final long serialVersionUID = 1L;
	private String applyId;
	private String orderCode;
	private String custCode;
	private String custName;
	/**
	 * Creation time is kept as text; nothing here parses it or checks its format.
	 */
	private String createDT;
	private String type;
	private String status;
	/**
	 * The two deposit fields keep their underscore names in the accessors, so callers must use
	 * getDeposit_status and getWhether_deposit as spelled.
	 */
	private String deposit_status;
	private String whether_deposit;

	public String getApplyId() {
		return applyId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getCustCode() {
		return custCode;
	}

	public void setCustCode(String custCode) {
		this.custCode = custCode;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getCreateDT() {
		return createDT;
	}

	public void setCreateDT(String createDT) {
		this.createDT = createDT;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDeposit_status() {
		return deposit_status;
	}

	public void setDeposit_status(String deposit_status) {
		this.deposit_status = deposit_status;
	}

	public String getWhether_deposit() {
		return whether_deposit;
	}

	public void setWhether_deposit(String whether_deposit) {
		this.whether_deposit = whether_deposit;
	}
}
