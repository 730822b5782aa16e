/*
 * Reads three EXIF tags (f-number, date-time and exposure time) from an image file through
 * ExifInterface and wraps them in an immutable PhotoAttrs value. A tag the file lacks comes back
 * from getAttribute as null, so callers must treat each getter as nullable. An IOException while
 * opening the file is logged, and the whole result is then null.
 */
package com.cytarix.pec.util;

import android.media.ExifInterface;

import java.io.IOException;

import singlewolf.logtofile.Log;

/**
 * 读取照片的拍摄属性（EXIF）。相机拍摄的照片带光圈、拍摄时间、曝光时间，
 * 三者都没有的视为虚拟照片。
 */
public class PhotoAttrsUtil {

	/** 照片拍摄属性 */
	public static class PhotoAttrs {
		private final String aperture;
		private final String datetime;
		private final String exposure_time;

		PhotoAttrs(String aperture, String datetime, String exposure_time) {
			this.aperture = aperture;
			this.datetime = datetime;
			this.exposure_time = exposure_time;
		}

		public String getAperture() {
			return aperture;
		}

		public String getDatetime() {
			return datetime;
		}

		public String getExposure_time() {
			return exposure_time;
		}
	}

	/**
	 * @return 照片属性；文件无法读取时返回null
	 */
	public static PhotoAttrs getPhotoAttrs(String path) {
		try {
			// Constructing the ExifInterface reads the file's EXIF data, so an unreadable path
			// fails here rather than in the getAttribute calls.
			ExifInterface exif = new ExifInterface(path);
			return new PhotoAttrs(exif.getAttribute(ExifInterface.TAG_F_NUMBER),
					exif.getAttribute(ExifInterface.TAG_DATETIME),
					exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
		} catch (IOException e) {
			Log.e("读取照片属性失败：" + path + " " + e.getMessage());
			return null;
		}
	}
}
