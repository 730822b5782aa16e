/*
 * Mutable pair of int identifiers with plain accessors; both read 0 until set.
 */
package com.cytarix.pec.model;

public class FunctionLogo {
				   
	private int		LABEL_ID ;		//功能ID
	private int		LOGO_ID ;		//功能图标ID
	public int getLABEL_ID() {
		return LABEL_ID;
	}
	public void setLABEL_ID(int lABEL_ID) {
		LABEL_ID = lABEL_ID;
	}
	public int getLOGO_ID() {
		return LOGO_ID;
	}
	public void setLOGO_ID(int lOGO_ID) {
		LOGO_ID = lOGO_ID;
	}
	
}
