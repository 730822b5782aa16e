/*
 * Groups a type name with two lists, one of ProductCategoryEntity children and one of
 * ProductEntity children. Each list is null until its setter is called and is handed back by
 * reference.
 */
package com.cytarix.pec.model;

import java.io.Serializable;
import java.util.List;

public class AssignTypeEntity implements Serializable {
	/**
	 * Serializing an instance also serializes both lists, which fails if any element's class is
	 * not Serializable.
	 */
	private static final long serialVersionUID = 1L;

	private List<ProductCategoryEntity> childList;

	private List<ProductEntity> childProductList;

	public List<ProductEntity> getChildProductList() {
		return childProductList;
	}

	public void setChildProductList(List<ProductEntity> childProductList) {
		this.childProductList = childProductList;
	}

	private String typeName;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public List<ProductCategoryEntity> getChildList() {
		return childList;
	}

	public void setChildList(List<ProductCategoryEntity> childList) {
		this.childList = childList;
	}
}
