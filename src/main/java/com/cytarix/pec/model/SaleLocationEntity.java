/*
 * Key and display text of one sale location.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * 售点位置
 */
public class SaleLocationEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String locationKey;
	private String saleLocation;

	public String getLocationKey() {
		return locationKey;
	}

	public void setLocationKey(String locationKey) {
		this.locationKey = locationKey;
	}

	public void setSaleLocation(String saleLocation) {
		this.saleLocation = saleLocation;
	}

	/**
	 * Returns the location text rather than the key, so adapters that call toString show that
	 * text; it returns null if the location was never set.
	 */
	@Override
	public String toString() {
		return saleLocation;
	}
}
