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

	public void setCustID(String custID) {
		this.custID = custID;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
