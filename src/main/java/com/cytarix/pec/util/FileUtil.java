/*
 * Shrinks, rescales, encodes and copies images and other files on local storage. comp and
 * saveCompressBitmap share compressToSize, which lowers JPEG quality in steps until the encoded
 * size fits; equalRatioScale combines power-of-two subsampling at decode time with a final exact
 * scale. Stream cleanup goes through close, which ignores close failures.
 */
package com.cytarix.pec.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import singlewolf.logtofile.Log;

/**
 * 文件、图片工具
 */
public class FileUtil {

	/**
	 * 按JPEG质量压缩图片，使其不超过maxKB千字节
	 */
	public static Bitmap comp(Bitmap image, double maxKB) {
		if (image == null) {
			return null;
		}
		// The returned Bitmap is decoded from the compressed JPEG bytes, so maxKB limits the
		// encoded size and not the decoded pixel memory.
		byte[] data = compressToSize(image, maxKB);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private static byte[] compressToSize(Bitmap image, double maxKB) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps through 100, 90 and so on down to 10, at most ten encodes; if quality 10
		// is still above maxKB, the oversized bytes are returned anyway.
		while (out.size() / 1024.0 > maxKB && quality > 10) {
			quality -= 10;
			// reset empties the buffer so each attempt measures only its own output.
			out.reset();
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}

	/**
	 * 压缩图片文件（覆盖原文件），使其不超过maxKB千字节
	 */
	public static void saveCompressBitmap(String path, double maxKB) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return;
		}
		byte[] data = compressToSize(bitmap, maxKB);
		// The pixels are no longer needed once the bytes exist, so the bitmap is recycled before
		// the file is rewritten.
		bitmap.recycle();
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			out.write(data);
		} catch (IOException e) {
			Log.e("压缩图片失败：" + path + " " + e.getMessage());
		} finally {
			close(out);
		}
	}

	/**
	 * 等比缩放图片，使其在 width x height 以内
	 */
	public static Bitmap equalRatioScale(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while either halved side stays at least the target; 4000x3000 into
		// 800x600 stops at 4 and decodes about 1000x750.
		while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// Continuing that example, scale is min(0.8, 0.8) = 0.8, giving 800x600; images already
		// inside the box are returned as decoded and never enlarged.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		// Math.max keeps each side at least one pixel.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	/**
	 * 图片转Base64（JPEG，quality为质量0-100）
	 */
	public static String getBitmapStrBase64(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Base64.DEFAULT wraps its output with line breaks.
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * 复制文件到目录（同名覆盖）
	 */
	public static boolean copyFileToDir(String filePath, String dirPath) {
		File source = new File(filePath);
		File dir = new File(dirPath);
		// Fails without copying if the source is not a regular file or the directory cannot be
		// created.
		if (!source.isFile() || (!dir.exists() && !dir.mkdirs())) {
			return false;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			// An existing file of the same name in dirPath is overwritten.
			out = new FileOutputStream(new File(dir, source.getName()));
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			Log.e("复制文件失败：" + filePath + " " + e.getMessage());
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/** 删除文件或目录 */
	public static void deleteFile(File file) {
		SDCardUtils.deleteFile(file);
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
