/*
 * Holds one customer's values as Strings, an int and a boolean, plus two JSON arrays that default
 * serialization skips. Because the arrays are transient, writeObject first writes all other fields
 * by default and then appends each array as its JSON text. readObject then reads them back in the
 * same order through readArray. Product is written and read before photos, and changing that order
 * on only one side swaps the two arrays.
 */
package com.cytarix.pec.model;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class CaseCustEntity implements Serializable {

	private static final long serialVersionUID = -280618075358274916L;
	private String CUSTID;
	private String ANKJ;
	private String VIEWYY;
	private String YY;
	private String ZXFY;
	private String HGPD;
	private String ZKQBH;
	private String MPID;
	private String CUSTCODE;
	private String CUSTNAME;
	private String CUSTADDR;
	private String AMOUNT;
	private String LOWEST;
	private String RATE;
	private String PASS;
	private String PAYMENT;
	private String ATTRIBUTE;
	private String ISIMP;
	private String BEGINSDT;
	private String BEGINEDT;
	private String ZFZT;
	private int PBAN;
	private String branchNo;
	private String billId;
	private String DIRECTSALES;
	/**
	 * Skipped by default serialization; writeObject and readObject carry it as JSON text instead.
	 */
	private transient JSONArray product;
	private String costgive;
	private transient JSONArray photos;
	private String edeductionamount;
	private String fpayamount;
	/**
	 * Because the getter is isB2BCustomer and the setter is setB2BCustomer, JavaBeans tools see a
	 * property named b2BCustomer, not isB2BCustomer.
	 */
	private boolean isB2BCustomer;

	public boolean isB2BCustomer() {
		return isB2BCustomer;
	}

	public void setB2BCustomer(boolean b2BCustomer) {
		isB2BCustomer = b2BCustomer;
	}

	public String getBranchNo() {
		return branchNo;
	}

	public void setBranchNo(String branchNo) {
		this.branchNo = branchNo;
	}

	public String getBillId() {
		return billId;
	}

	public void setBillId(String billId) {
		this.billId = billId;
	}

	public String getDIRECTSALES() {
		return DIRECTSALES;
	}

	public void setDIRECTSALES(String dIRECTSALES) {
		DIRECTSALES = dIRECTSALES;
	}

	public int getPBAN() {
		return PBAN;
	}

	public void setPBAN(int pBAN) {
		PBAN = pBAN;
	}

	public String getCUSTID() {
		return CUSTID;
	}

	public void setCUSTID(String cUSTID) {
		CUSTID = cUSTID;
	}

	public String getANKJ() {
		return ANKJ;
	}

	public void setANKJ(String aNKJ) {
		ANKJ = aNKJ;
	}

	public String getVIEWYY() {
		return VIEWYY;
	}

	public void setVIEWYY(String vIEWYY) {
		VIEWYY = vIEWYY;
	}

	public String getYY() {
		return YY;
	}

	public void setYY(String yY) {
		YY = yY;
	}

	public String getZXFY() {
		return ZXFY;
	}

	public void setZXFY(String zXFY) {
		ZXFY = zXFY;
	}

	public String getHGPD() {
		return HGPD;
	}

	public void setHGPD(String hGPD) {
		HGPD = hGPD;
	}

	public String getZKQBH() {
		return ZKQBH;
	}

	public void setZKQBH(String zKQBH) {
		ZKQBH = zKQBH;
	}

	public String getMPID() {
		return MPID;
	}

	public void setMPID(String mPID) {
		MPID = mPID;
	}

	public String getCUSTCODE() {
		return CUSTCODE;
	}

	public void setCUSTCODE(String cUSTCODE) {
		CUSTCODE = cUSTCODE;
	}

	public String getCUSTNAME() {
		return CUSTNAME;
	}

	public void setCUSTNAME(String cUSTNAME) {
		CUSTNAME = cUSTNAME;
	}

	public String getCUSTADDR() {
		return CUSTADDR;
	}

	public void setCUSTADDR(String cUSTADDR) {
		CUSTADDR = cUSTADDR;
	}

	public String getATTRIBUTE() {
		return ATTRIBUTE;
	}

	public void setATTRIBUTE(String aTTRIBUTE) {
		ATTRIBUTE = aTTRIBUTE;
	}

	public String getISIMP() {
		return ISIMP;
	}

	public void setISIMP(String iSIMP) {
		ISIMP = iSIMP;
	}

	public String getBEGINSDT() {
		return BEGINSDT;
	}

	public void setBEGINSDT(String bEGINSDT) {
		BEGINSDT = bEGINSDT;
	}

	public String getBEGINEDT() {
		return BEGINEDT;
	}

	public void setBEGINEDT(String bEGINEDT) {
		BEGINEDT = bEGINEDT;
	}

	public String getAMOUNT() {
		return AMOUNT;
	}

	public void setAMOUNT(String aMOUNT) {
		AMOUNT = aMOUNT;
	}

	public String getLOWEST() {
		return LOWEST;
	}

	public void setLOWEST(String lowest) {
		LOWEST = lowest;
	}

	public String getRATE() {
		return RATE;
	}

	public void setRATE(String rATE) {
		RATE = rATE;
	}

	public String getPASS() {
		return PASS;
	}

	public void setPASS(String pASS) {
		PASS = pASS;
	}

	public String getPAYMENT() {
		return PAYMENT;
	}

	public void setPAYMENT(String pAYMENT) {
		PAYMENT = pAYMENT;
	}

	public String getZFZT() {
		return ZFZT;
	}

	public void setZFZT(String zFZT) {
		ZFZT = zFZT;
	}

	public JSONArray getProduct() {
		return product;
	}

	public void setProduct(JSONArray product) {
		this.product = product;
	}

	public String getCostgive() {
		return costgive;
	}

	public void setCostgive(String costgive) {
		this.costgive = costgive;
	}

	public JSONArray getPhotos() {
		return photos;
	}

	public void setPhotos(JSONArray photos) {
		this.photos = photos;
	}

	public String getEdeductionamount() {
		return edeductionamount;
	}

	public void setEdeductionamount(String edeductionamount) {
		this.edeductionamount = edeductionamount;
	}

	public String getFpayamount() {
		return fpayamount;
	}

	public void setFpayamount(String fpayamount) {
		this.fpayamount = fpayamount;
	}

	/**
	 * Writes the default fields first, then one String or null for each array. A null array is
	 * written as null, so the reader can tell it apart from an empty array, which is written as
	 * the text [].
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(product == null ? null : product.toString());
		out.writeObject(photos == null ? null : photos.toString());
	}

	/**
	 * Must read in the writer's order: the default fields, then product, then photos.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		product = readArray(in);
		photos = readArray(in);
	}

	/**
	 * Reads one JSON string and rebuilds the array; for example, the text [1,2] gives a
	 * two-element array and a null object gives null. If the stream holds no more custom data
	 * after the default fields, the OptionalDataException carries eof true, and the array is left
	 * null instead of failing.
	 */
	private static JSONArray readArray(ObjectInputStream in) throws IOException, ClassNotFoundException {
		String text;
		try {
			text = (String) in.readObject();
		} catch (OptionalDataException e) {
			// An OptionalDataException with eof false means primitive data sits where a String was
			// expected, so the stream does not match this layout and the error is passed on.
			if (!e.eof) {
				throw e;
			}
			return null;
		}
		if (text == null) {
			return null;
		}
		try {
			return new JSONArray(text);
		} catch (JSONException e) {
			// Text that is not a valid JSON array is reported as InvalidObjectException, keeping
			// the JSONException as its cause so the parse message is not lost.
			InvalidObjectException ioe = new InvalidObjectException(e.getMessage());
			ioe.initCause(e);
			throw ioe;
		}
	}
}
