package com.cytarix.pec.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import singlewolf.logtofile.Log;

/**
 * 图片处理
 */
public class ImageProcessingTools {

	/**
	 * 文件内容的MD5（32位小写），用作照片文件名
	 */
	public static String getMD5Name(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			StringBuilder name = new StringBuilder();
			for (byte b : digest.digest()) {
				name.append(String.format("%02x", b & 0xff));
			}
			return name.toString();
		} catch (IOException e) {
			Log.e("计算MD5失败：" + e.getMessage());
			return null;
		} catch (NoSuchAlgorithmException e) {
			Log.e("计算MD5失败：" + e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 按目标尺寸缩小读取图片
	 */
	public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		while (options.outHeight / (sample * 2) >= reqHeight && options.outWidth / (sample * 2) >= reqWidth) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 保存为JPEG文件（覆盖原文件）
	 */
	public static boolean saveBitmapToFile(String filePath, Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			Log.e("保存图片失败：" + filePath + " " + e.getMessage());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
