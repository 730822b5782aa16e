/*
 * Pairs a series key with its display name; toString returns only the name, so string conversion
 * of the object shows the name, and it returns null while the name is unset.
 */
package com.cytarix.pec.model;

/**
 * 品系
 */
public class SeriesEntity {

	/**
	 * 品系key
	 */
	private String SERIES_KEY;
	/**
	 * 品系名称
	 */
	private String SERIES_NAME;

	public String getSERIES_KEY() {
		return SERIES_KEY;
	}

	public void setSERIES_KEY(String series_key) {
		SERIES_KEY = series_key;
	}

	public String getSERIES_NAME() {
		return SERIES_NAME;
	}

	public void setSERIES_NAME(String series_name) {
		SERIES_NAME = series_name;
	}
	
	@Override
	public String toString() {
		return SERIES_NAME;
	}
	
}
