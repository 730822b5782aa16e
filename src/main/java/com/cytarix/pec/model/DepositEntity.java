/*
 * Describes one deposit asset through text fields for identity, maker, production, ownership and
 * amount. Many fields can be set but not read back here, because they have setters and no getters:
 * id, maker, category, production date, active flag, company, department, employee and remark.
 * Only code, name, specification, batch, status, update time and amount have getters.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * 押金资产
 */
public class DepositEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String assets_id;
	private String assets_code;
	private String assets_name;
	private String manufacturer_code;
	private String manufacturer_name;
	private String category_id;
	private String specification;
	/**
	 * Production date and update time are kept as unparsed text.
	 */
	private String production_dt;
	private String production_batch;
	/**
	 * Status and active are separate string fields, and only status can be read back.
	 */
	private String status;
	private String active;
	private String company_code;
	private String dept_code;
	private String emp_code;
	private String update_dt;
	private String remark;
	/**
	 * The amount is a string, so sums or comparisons need parsing by the caller; a null or
	 * non-numeric value is stored as given.
	 */
	private String amt;

	public void setAssets_id(String assets_id) {
		this.assets_id = assets_id;
	}

	public String getAssets_code() {
		return assets_code;
	}

	public void setAssets_code(String assets_code) {
		this.assets_code = assets_code;
	}

	public String getAssets_name() {
		return assets_name;
	}

	public void setAssets_name(String assets_name) {
		this.assets_name = assets_name;
	}

	public void setManufacturer_code(String manufacturer_code) {
		this.manufacturer_code = manufacturer_code;
	}

	public void setManufacturer_name(String manufacturer_name) {
		this.manufacturer_name = manufacturer_name;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public void setProduction_dt(String production_dt) {
		this.production_dt = production_dt;
	}

	public String getProduction_batch() {
		return production_batch;
	}

	public void setProduction_batch(String production_batch) {
		this.production_batch = production_batch;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public void setCompany_code(String company_code) {
		this.company_code = company_code;
	}

	public void setDept_code(String dept_code) {
		this.dept_code = dept_code;
	}

	public void setEmp_code(String emp_code) {
		this.emp_code = emp_code;
	}

	public String getUpdate_dt() {
		return update_dt;
	}

	public void setUpdate_dt(String update_dt) {
		this.update_dt = update_dt;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}
}
