/*
 * Holds one asset record as thirteen string fields: ID, code, name, category ID, production date,
 * status, active flag, company, department and employee codes, create and update dates, and
 * amount. It is a plain holder with paired getters and setters. Nothing is generated, converted or
 * validated, and it does not implement Serializable.
 */
package com.cytarix.pec.model;

public class AssetsEntity {
	/**
	 * Starts null. No ID is generated here, unlike the acquisition classes, so callers creating a
	 * new asset must set it.
	 */
	private String assets_id;
	private String assets_code;
	private String assets_name;
	private String category_id;
	private String production_dt;
	/**
	 * status and active are separate strings, and no code here ties one to the other.
	 */
	private String status;
	private String create_dt;
	private String active;
	private String company_code;
	private String dept_code;
	private String emp_code;
	private String update_dt;
	/**
	 * The amount is text, so sums or numeric comparisons need conversion first; compared as
	 * strings, "100" sorts before "9".
	 */
	private String amt;

	public String getAssets_id() {
		return assets_id;
	}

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

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getProduction_dt() {
		return production_dt;
	}

	public void setProduction_dt(String production_dt) {
		this.production_dt = production_dt;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreate_dt() {
		return create_dt;
	}

	public void setCreate_dt(String create_dt) {
		this.create_dt = create_dt;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getCompany_code() {
		return company_code;
	}

	public void setCompany_code(String company_code) {
		this.company_code = company_code;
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

	public String getUpdate_dt() {
		return update_dt;
	}

	public void setUpdate_dt(String update_dt) {
		this.update_dt = update_dt;
	}

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}
}
