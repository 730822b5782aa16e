/*
 * Carries one asset record as plain String fields plus two double coordinates. It is filled either
 * through the 19-argument constructor or field by field through setters, and read back through
 * matching getters. No method validates, parses or converts a value, so dates, amounts and status
 * codes stay exactly the strings a caller stored. The class relies on default Java serialization,
 * so each field is written under its own name.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

public class AssetsNewEntity implements Serializable {

	/**
	 * Fixed explicitly so streams already written keep loading after fields are added. Default
	 * serialization matches fields by name, so renaming a field loses its stored value and
	 * changing its type makes reading fail, even with this number unchanged.
	 */
	private static final long serialVersionUID = 9135350375020390795L;
	/**
	 * The nineteen fields from here through REMARK are the ones the long constructor sets; the
	 * fields declared after REMARK are reached only through setters.
	 */
	private String ASSETS_ID;
	private String ASSETS_CODE;
	private String ASSETS_NAME;
	private String MANUFACTURER_CODE;
	private String MANUFACTURER_NAME;
	private String CATEGORY_ID;
	private String SPECIFICATION;
	/**
	 * Kept as text; nothing here checks its format or compares it with CREATE_DT or UPDATE_DT.
	 */
	private String PRODUCTION_DT;
	private String PRODUCTION_BATCH;
	private String STATUS;
	private String PIC_NAME;
	private String CREATE_DT;
	private String TRANSMIT;
	private String ACTIVE;
	private String COMPANY_CODE;
	private String DEPT_CODE;
	private String EMP_CODE;
	private String UPDATE_DT;
	private String REMARK;
	private String temperature;
	private String flag;
	private String amt;
	private String offset;
	private String REASON;
	private String invStatus;
	/**
	 * These are primitive doubles, so an instance whose coordinates were never set reports 0.0
	 * rather than null, and a caller cannot tell an unset coordinate from a real 0.0.
	 */
	private double InvRef_lat;
	private double InvRef_long;
	private String depositAmt;//押金金额


	/**
	 * Leaves every String field null and both coordinates at 0.0, for callers that fill the record
	 * through setters.
	 */
	public AssetsNewEntity(){
		
	}
	


	/**
	 * All nineteen parameters are Strings taken by position, so swapping two arguments still
	 * compiles and stores the values in the wrong fields. The constructor leaves temperature,
	 * flag, amt, offset, REASON, invStatus, depositAmt and both coordinates at their defaults.
	 */
	public AssetsNewEntity(String aSSETS_ID, String aSSETS_CODE,
			String aSSETS_NAME, String mANUFACTURER_CODE,
			String mANUFACTURER_NAME, String cATEGORY_ID, String sPECIFICATION,
			String pRODUCTION_DT, String pRODUCTION_BATCH, String sTATUS,
			String pIC_NAME, String cREATE_DT, String tRANSMIT, String aCTIVE,
			String cOMPANY_CODE, String dEPT_CODE, String eMP_CODE,
			String uPDATE_DT, String rEMARK) {
		super();
		ASSETS_ID = aSSETS_ID;
		ASSETS_CODE = aSSETS_CODE;
		ASSETS_NAME = aSSETS_NAME;
		MANUFACTURER_CODE = mANUFACTURER_CODE;
		MANUFACTURER_NAME = mANUFACTURER_NAME;
		CATEGORY_ID = cATEGORY_ID;
		SPECIFICATION = sPECIFICATION;
		PRODUCTION_DT = pRODUCTION_DT;
		PRODUCTION_BATCH = pRODUCTION_BATCH;
		STATUS = sTATUS;
		PIC_NAME = pIC_NAME;
		CREATE_DT = cREATE_DT;
		TRANSMIT = tRANSMIT;
		ACTIVE = aCTIVE;
		COMPANY_CODE = cOMPANY_CODE;
		DEPT_CODE = dEPT_CODE;
		EMP_CODE = eMP_CODE;
		UPDATE_DT = uPDATE_DT;
		REMARK = rEMARK;
	}



	public String getASSETS_ID() {
		return ASSETS_ID;
	}

	public void setASSETS_ID(String aSSETS_ID) {
		ASSETS_ID = aSSETS_ID;
	}

	public String getASSETS_CODE() {
		return ASSETS_CODE;
	}

	public void setASSETS_CODE(String aSSETS_CODE) {
		ASSETS_CODE = aSSETS_CODE;
	}

	public String getASSETS_NAME() {
		return ASSETS_NAME;
	}

	public void setASSETS_NAME(String aSSETS_NAME) {
		ASSETS_NAME = aSSETS_NAME;
	}

	public String getMANUFACTURER_CODE() {
		return MANUFACTURER_CODE;
	}

	public void setMANUFACTURER_CODE(String mANUFACTURER_CODE) {
		MANUFACTURER_CODE = mANUFACTURER_CODE;
	}

	public String getMANUFACTURER_NAME() {
		return MANUFACTURER_NAME;
	}

	public void setMANUFACTURER_NAME(String mANUFACTURER_NAME) {
		MANUFACTURER_NAME = mANUFACTURER_NAME;
	}

	public String getCATEGORY_ID() {
		return CATEGORY_ID;
	}

	public void setCATEGORY_ID(String cATEGORY_ID) {
		CATEGORY_ID = cATEGORY_ID;
	}

	public String getSPECIFICATION() {
		return SPECIFICATION;
	}

	public void setSPECIFICATION(String sPECIFICATION) {
		SPECIFICATION = sPECIFICATION;
	}

	public String getPRODUCTION_DT() {
		return PRODUCTION_DT;
	}

	public void setPRODUCTION_DT(String pRODUCTION_DT) {
		PRODUCTION_DT = pRODUCTION_DT;
	}

	public String getPRODUCTION_BATCH() {
		return PRODUCTION_BATCH;
	}

	public void setPRODUCTION_BATCH(String pRODUCTION_BATCH) {
		PRODUCTION_BATCH = pRODUCTION_BATCH;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}

	public String getPIC_NAME() {
		return PIC_NAME;
	}

	public void setPIC_NAME(String pIC_NAME) {
		PIC_NAME = pIC_NAME;
	}

	public String getCREATE_DT() {
		return CREATE_DT;
	}

	public void setCREATE_DT(String cREATE_DT) {
		CREATE_DT = cREATE_DT;
	}

	public String getTRANSMIT() {
		return TRANSMIT;
	}

	public void setTRANSMIT(String tRANSMIT) {
		TRANSMIT = tRANSMIT;
	}

	public String getACTIVE() {
		return ACTIVE;
	}

	public void setACTIVE(String aCTIVE) {
		ACTIVE = aCTIVE;
	}

	public String getCOMPANY_CODE() {
		return COMPANY_CODE;
	}

	public void setCOMPANY_CODE(String cOMPANY_CODE) {
		COMPANY_CODE = cOMPANY_CODE;
	}

	public String getDEPT_CODE() {
		return DEPT_CODE;
	}

	public void setDEPT_CODE(String dEPT_CODE) {
		DEPT_CODE = dEPT_CODE;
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

	public String getREMARK() {
		return REMARK;
	}

	public void setREMARK(String rEMARK) {
		REMARK = rEMARK;
	}
	
	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	/**
	 * Under the JavaBeans naming rule this getter exposes a property named invRef_lat, while the
	 * field itself is InvRef_lat. Getters such as getASSETS_ID keep their upper-case name because
	 * that name's first two letters are capitals.
	 */
	public double getInvRef_lat() {
		return InvRef_lat;
	}

	public void setInvRef_lat(double invRef_lat) {
		InvRef_lat = invRef_lat;
	}

	public double getInvRef_long() {
		return InvRef_long;
	}

	public void setInvRef_long(double invRef_long) {
		InvRef_long = invRef_long;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public String getREASON() {
		return REASON;
	}

	public void setREASON(String rEASON) {
		REASON = rEASON;
	}

	public String getInvStatus() {
		return invStatus;
	}

	public void setInvStatus(String invStatus) {
		this.invStatus = invStatus;
	}

	public String getDepositAmt() {
		return depositAmt;
	}

	public void setDepositAmt(String depositAmt) {
		this.depositAmt = depositAmt;
	}
}
