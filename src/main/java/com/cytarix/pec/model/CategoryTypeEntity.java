/*
 * Pairs two category codes with an int AMOUNT and an optional AssetsCategoryEntity, each stored
 * and returned as given.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

public class CategoryTypeEntity implements Serializable {

	private static final long serialVersionUID = 1848970787620635458L;
	private String P_CATEGORY_CODE;
	private String C_CATEGORY_CODE;
	/**
	 * A primitive int, so an instance made with the no-argument constructor reports 0 rather than
	 * null.
	 */
	private int AMOUNT;
	/**
	 * Serialized along with this object, so writing an instance fails with
	 * NotSerializableException if this field holds an object whose class is not Serializable.
	 */
	private AssetsCategoryEntity assetsCategoryEntity;

	public CategoryTypeEntity() {
	}

	/**
	 * Sets only the two codes and AMOUNT; assetsCategoryEntity stays null until its setter is
	 * called.
	 */
	public CategoryTypeEntity(String p_CATEGORY_CODE,
			String c_CATEGORY_CODE, int amount) {
		this.P_CATEGORY_CODE = p_CATEGORY_CODE;
		this.C_CATEGORY_CODE = c_CATEGORY_CODE;
		this.AMOUNT = amount;
	}

	public String getP_CATEGORY_CODE() {
		return P_CATEGORY_CODE;
	}

	public void setP_CATEGORY_CODE(String p_CATEGORY_CODE) {
		this.P_CATEGORY_CODE = p_CATEGORY_CODE;
	}

	public String getC_CATEGORY_CODE() {
		return C_CATEGORY_CODE;
	}

	public void setC_CATEGORY_CODE(String c_CATEGORY_CODE) {
		this.C_CATEGORY_CODE = c_CATEGORY_CODE;
	}

	public int getAMOUNT() {
		return AMOUNT;
	}

	public void setAMOUNT(int amount) {
		this.AMOUNT = amount;
	}

	public AssetsCategoryEntity getAssetsCategoryEntity() {
		return assetsCategoryEntity;
	}

	public void setAssetsCategoryEntity(AssetsCategoryEntity assetsCategoryEntity) {
		this.assetsCategoryEntity = assetsCategoryEntity;
	}
}
