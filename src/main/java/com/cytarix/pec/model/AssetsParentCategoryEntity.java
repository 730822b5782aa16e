/*
 * Holds one category row as Strings together with a list of child AssetsCategoryEntity records, so
 * a parent and its children travel as one object. Values are stored and returned as given, and
 * nothing checks CATEGORY_ID against PARENT_CATEGORY_ID.
 */
package com.cytarix.pec.model;

import java.util.List;

/**
 * Unlike the Serializable model classes beside it, this class does not implement Serializable, so
 * an ObjectOutputStream asked to write an instance throws NotSerializableException.
 */
public class AssetsParentCategoryEntity {

	private String CATEGORY_ID;
	private String PARENT_CATEGORY_ID;
	private String CATEGORY_NAME;
	private String CATEGORY_CODE;
	private String ORDRE_COLUMN;
	private String REMARK;
	private String ACTIVE;
	private String COMPANY_CODE;
	private String UPDATER;
	private String UPDATE_DT;
	/**
	 * Null until set. The constructor and the setter store the caller's list reference itself, and
	 * the getter returns that same reference, so later changes to the list show up through every
	 * holder of it.
	 */
	private List<AssetsCategoryEntity> childCategoryList;

	public AssetsParentCategoryEntity() {

	}

	/**
	 * Arguments are positional Strings in the order of the field declarations, ending with the
	 * child list; a swapped pair of Strings compiles without complaint.
	 */
	public AssetsParentCategoryEntity(String cATEGORY_ID,
			String pARENT_CATEGORY_ID, String cATEGORY_NAME,
			String cATEGORY_CODE, String oRDRE_COLUMN, String rEMARK,
			String aCTIVE, String cOMPANY_CODE, String uPDATER,
			String uPDATE_DT, List<AssetsCategoryEntity> childCategoryList) {
		super();
		CATEGORY_ID = cATEGORY_ID;
		PARENT_CATEGORY_ID = pARENT_CATEGORY_ID;
		CATEGORY_NAME = cATEGORY_NAME;
		CATEGORY_CODE = cATEGORY_CODE;
		ORDRE_COLUMN = oRDRE_COLUMN;
		REMARK = rEMARK;
		ACTIVE = aCTIVE;
		COMPANY_CODE = cOMPANY_CODE;
		UPDATER = uPDATER;
		UPDATE_DT = uPDATE_DT;
		this.childCategoryList = childCategoryList;
	}

	public String getCATEGORY_ID() {
		return CATEGORY_ID;
	}

	public void setCATEGORY_ID(String cATEGORY_ID) {
		CATEGORY_ID = cATEGORY_ID;
	}

	public String getCATEGORY_NAME() {
		return CATEGORY_NAME;
	}

	public void setCATEGORY_NAME(String cATEGORY_NAME) {
		CATEGORY_NAME = cATEGORY_NAME;
	}

	public String getCATEGORY_CODE() {
		return CATEGORY_CODE;
	}

	public void setCATEGORY_CODE(String cATEGORY_CODE) {
		CATEGORY_CODE = cATEGORY_CODE;
	}

	public String getORDRE_COLUMN() {
		return ORDRE_COLUMN;
	}

	public void setORDRE_COLUMN(String oRDRE_COLUMN) {
		ORDRE_COLUMN = oRDRE_COLUMN;
	}

	public String getREMARK() {
		return REMARK;
	}

	public void setREMARK(String rEMARK) {
		REMARK = rEMARK;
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

	public String getUPDATER() {
		return UPDATER;
	}

	public void setUPDATER(String uPDATER) {
		UPDATER = uPDATER;
	}

	public String getUPDATE_DT() {
		return UPDATE_DT;
	}

	public void setUPDATE_DT(String uPDATE_DT) {
		UPDATE_DT = uPDATE_DT;
	}

	public List<AssetsCategoryEntity> getChildCategoryList() {
		return childCategoryList;
	}

	public void setChildCategoryList(
			List<AssetsCategoryEntity> childCategoryList) {
		this.childCategoryList = childCategoryList;
	}

	public String getPARENT_CATEGORY_ID() {
		return PARENT_CATEGORY_ID;
	}

	public void setPARENT_CATEGORY_ID(String pARENT_CATEGORY_ID) {
		PARENT_CATEGORY_ID = pARENT_CATEGORY_ID;
	}
}
