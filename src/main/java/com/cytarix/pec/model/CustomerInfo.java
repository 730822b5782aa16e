/*
 * Customer id, name and text coordinates, exposed through getters only; with no setters, the
 * fields stay null unless filled by other means.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * 地图上的客户
 */
public class CustomerInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String custID;
	private String custName;
	private String latitude;
	private String longitude;

	public String getCustID() {
		return custID;
	}

	public String getCustName() {
		return custName;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
