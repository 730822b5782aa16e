/*
 * Holds one deposit detail record as twenty-one string fields. These cover apply and order
 * references, category and asset IDs, quantity and amount, pay account type, pay ID, identity
 * card, pay method and a QR code value. Nothing is generated or checked: every field starts null
 * and is read and written only through its own getter and setter. Unlike AssetsDepositEntity, it
 * does not implement Serializable.
 */
package com.cytarix.pec.model;

public class AssetsDepositDetialEntity {

	/**
	 * Starts null. Unlike the acquisition classes, no ID is generated here, so a caller creating a
	 * new record must supply assets_deposit_detail_id itself.
	 */
	private String assets_deposit_detail_id;
	private String apply_code;
	private String cust_id;
	private String category_id;
	private String deposit_type;
	/**
	 * qty and amt are text, so any arithmetic needs conversion by the caller. A value such as "3"
	 * or "12.50" must go through Integer.parseInt or new BigDecimal, and both throw on null or on
	 * an empty string.
	 */
	private String qty;
	private String amt;
	private String active;
	private String dept_code;
	private String emp_code;
	private String create_dt;
	private String update_dt;
	private String pay_account_type;
	private String seq_no;
	private String pay_id;
	/**
	 * Stored and returned exactly as set, without any format check.
	 */
	private String pay_identity_card;
	private String order_no;
	private String assets_id;
	private String pay_method;
	private String qr_code;
	private String apply_detail_id;


	public String getAssets_deposit_detail_id() {
		return assets_deposit_detail_id;
	}

	public void setAssets_deposit_detail_id(String assets_deposit_detail_id) {
		this.assets_deposit_detail_id = assets_deposit_detail_id;
	}

	public String getApply_code() {
		return apply_code;
	}

	public void setApply_code(String apply_code) {
		this.apply_code = apply_code;
	}

	public String getCust_id() {
		return cust_id;
	}

	public void setCust_id(String cust_id) {
		this.cust_id = cust_id;
	}

	public String getDeposit_type() {
		return deposit_type;
	}

	public void setDeposit_type(String deposit_type) {
		this.deposit_type = deposit_type;
	}

	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getDept_code() {
		return dept_code;
	}

	public void setDept_code(String dept_code) {
		this.dept_code = dept_code;
	}

	public String getEmp_code() {
		return emp_code;
	}

	public void setEmp_code(String emp_code) {
		this.emp_code = emp_code;
	}

	public String getCreate_dt() {
		return create_dt;
	}

	public void setCreate_dt(String create_dt) {
		this.create_dt = create_dt;
	}

	public String getUpdate_dt() {
		return update_dt;
	}

	public void setUpdate_dt(String update_dt) {
		this.update_dt = update_dt;
	}

	/**
	 * The category_id accessors sit after update_dt rather than in field order; they are the same
	 * plain get/set as the rest.
	 */
	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getPay_account_type() {
		return pay_account_type;
	}

	public void setPay_account_type(String pay_account_type) {
		this.pay_account_type = pay_account_type;
	}

	public String getSeq_no() {
		return seq_no;
	}

	public void setSeq_no(String seq_no) {
		this.seq_no = seq_no;
	}

	public String getPay_id() {
		return pay_id;
	}

	public void setPay_id(String pay_id) {
		this.pay_id = pay_id;
	}

	public String getPay_identity_card() {
		return pay_identity_card;
	}

	public void setPay_identity_card(String pay_identity_card) {
		this.pay_identity_card = pay_identity_card;
	}

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getAssets_id() {
		return assets_id;
	}

	public void setAssets_id(String assets_id) {
		this.assets_id = assets_id;
	}

	public String getPay_method() {
		return pay_method;
	}

	public void setPay_method(String pay_method) {
		this.pay_method = pay_method;
	}

	public String getQr_code() {
		return qr_code;
	}

	public void setQr_code(String qr_code) {
		this.qr_code = qr_code;
	}

	public String getApply_detail_id() {
		return apply_detail_id;
	}

	public void setApply_detail_id(String apply_detail_id) {
		this.apply_detail_id = apply_detail_id;
	}

}
