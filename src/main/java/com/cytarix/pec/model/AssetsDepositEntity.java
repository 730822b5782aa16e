/*
 * Carries one deposit line: customer ID and name, product type number and name, BatId, BillId,
 * amount, quantity, sequence and a yyyymmdd string. The six-argument constructor fills only the
 * first six fields. CustName, qtyI, seqNo and yyyymmdd stay null until their setters run.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

public class AssetsDepositEntity implements Serializable {
	
	/**
	 * Fixed serialization version; keep it unchanged so already serialized instances still load.
	 */
	private static final long serialVersionUID = 6566125342406298252L;
	/**
	 * 客户ID
	 */
	private String CustId;
	/**
	 * 品目类
	 */
	private String ProductTypeNo;
	private String ProductTypeName;
	private String BatId;
	private String BillId;
	private String Amt;
	/**
	 * 客户姓名
	 */
	private String CustName;
	/**
	 *数量
	 */
	private String qtyI;
	/**
	 * 顺序
	 */
	private String seqNo;
	/**
	 * 年月日
	 */
	private String yyyymmdd;
	public AssetsDepositEntity() {
		super();
	}

	/**
	 * Argument order is CustId, ProductTypeNo, ProductTypeName, BatId, BillId, Amt. All are
	 * strings, so a swapped pair compiles without error.
	 */
	public AssetsDepositEntity(String custId, String productTypeNo, String productTypeName, String batId, String billId,
			String amt) {
		super();
		CustId = custId;
		ProductTypeNo = productTypeNo;
		ProductTypeName = productTypeName;
		BatId = batId;
		BillId = billId;
		Amt = amt;
	}

	public String getCustId() {
		return CustId;
	}

	public void setCustId(String custId) {
		CustId = custId;
	}

	public String getProductTypeNo() {
		return ProductTypeNo;
	}

	public void setProductTypeNo(String productTypeNo) {
		ProductTypeNo = productTypeNo;
	}

	public String getProductTypeName() {
		return ProductTypeName;
	}

	public void setProductTypeName(String productTypeName) {
		ProductTypeName = productTypeName;
	}

	public String getBatId() {
		return BatId;
	}

	public void setBatId(String batId) {
		BatId = batId;
	}

	public String getBillId() {
		return BillId;
	}

	public void setBillId(String billId) {
		BillId = billId;
	}

	public String getAmt() {
		return Amt;
	}

	public void setAmt(String amt) {
		Amt = amt;
	}

	public String getCustName() {
		return CustName;
	}

	public void setCustName(String custName) {
		CustName = custName;
	}

	public String getQtyI() {
		return qtyI;
	}

	public void setQtyI(String qtyI) {
		this.qtyI = qtyI;
	}

	public String getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}

	/**
	 * Returned exactly as stored; nothing checks that the text follows the yyyymmdd pattern.
	 */
	public String getYyyymmdd() {
		return yyyymmdd;
	}

	public void setYyyymmdd(String yyyymmdd) {
		this.yyyymmdd = yyyymmdd;
	}
	
}
