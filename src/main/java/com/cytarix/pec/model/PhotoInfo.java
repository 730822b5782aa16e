/*
 * Holds a photo's name and its Base64 text; only the name has a getter, so the Base64 content can
 * be set but not read back.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * 照片（名称和Base64）
 */
public class PhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String imageName;
	private String base64;

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setBase64(String base64) {
		this.base64 = base64;
	}
}
