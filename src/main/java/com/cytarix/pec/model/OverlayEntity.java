/*
 * Describes one map overlay: a string key and description, a Baidu map LatLng position and a
 * BitmapDescriptor icon, each with plain accessors.
 */
package com.cytarix.pec.model;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;
import java.io.Serializable;

/**
 * 地图覆盖物
 */
public class OverlayEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String key;
	private String description;
	/**
	 * The position and icon are map SDK objects held by reference; Java serialization of an
	 * instance succeeds only if those objects are serializable themselves.
	 */
	private LatLng latlng;
	private BitmapDescriptor bitmap;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public LatLng getLatlng() {
		return latlng;
	}

	public void setLatlng(LatLng latlng) {
		this.latlng = latlng;
	}

	public BitmapDescriptor getBitmap() {
		return bitmap;
	}

	public void setBitmap(BitmapDescriptor bitmap) {
		this.bitmap = bitmap;
	}
}
