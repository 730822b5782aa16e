/*
 * Builds paths under the app's own files area. It prefers external storage and falls back to
 * internal storage when external storage is not mounted or no directory is returned. Photos live
 * in the media, media_temp and media_local subdirectories. The helpers that return those
 * directories create them on every call, while getImageParentPath only creates the base directory.
 * deleteFile removes either a single file or a whole tree.
 */
package com.cytarix.pec.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 存储路径
 * 照片：media（已保存）、media_temp（拍照临时，也是待上传目录：照片上传取此目录）、media_local（H5本地照片）
 */
public class SDCardUtils {

	/** 外部存储是否可用 */
	public static boolean isSDCardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 应用的文件目录下的子目录（外部存储不可用时在内部存储）
	 */
	public static String getExternalFilesDirPath(Context context, String dirName) {
		// getExternalFilesDir can return null even when storage is mounted. A null in either case
		// falls through to the internal directory.
		File dir = isSDCardEnable() ? context.getExternalFilesDir(dirName) : null;
		if (dir == null) {
			dir = new File(context.getFilesDir(), dirName);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** 存储目录下的子目录（如media_temp）或文件（如picture.jpg）的路径，不以"/"结尾，不创建 */
	public static String getImageParentPath(Context context, String name) {
		// Passing "" uses the base files directory itself, so "media_temp" gives
		// ".../files/media_temp".
		return getExternalFilesDirPath(context, "") + File.separator + name;
	}

	/** 照片子目录（不存在时创建），以"/"结尾 */
	private static String getImageDir(Context context, String dirName) {
		return getExternalFilesDirPath(context, dirName) + File.separator;
	}

	/** 已保存照片路径 */
	public static String getImagePath(Context context, String imageName) {
		return getImageDir(context, "media") + imageName;
	}

	/** 拍照临时照片路径（imageName为""时为目录） */
	public static String getImageTempPath(Context context, String imageName) {
		return getImageDir(context, "media_temp") + imageName;
	}

	/** 相机拍摄的照片路径 */
	public static String getImgPath(Context context, String imageName) {
		// Camera photos go to the temp directory, which is the same directory getUploadingImgPath
		// returns.
		return getImageTempPath(context, imageName);
	}

	/** H5本地照片目录，以"/"结尾 */
	public static String getLocalImgPath(Context context) {
		return getImageDir(context, "media_local");
	}

	/** 待上传照片目录（MultimediaUpload上传的media_temp），以"/"结尾 */
	public static String getUploadingImgPath(Context context) {
		// An empty name leaves only the directory path with its trailing separator.
		return getImageTempPath(context, "");
	}

	/** 删除文件或目录 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			// Children are deleted first, because File.delete cannot remove a non-empty directory.
			// If listFiles returns null, that step is skipped.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}
}
