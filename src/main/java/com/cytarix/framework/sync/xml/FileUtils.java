package com.cytarix.framework.sync.xml;

import android.content.Context;
import android.os.Environment;

import com.cytarix.framework.sync.config.StringResource;

import java.io.File;

/**
 * 同步用的目录工具
 */
public class FileUtils {

	/**
	 * 取得（并建立）根目录 StringResource.rootpath 下的子目录：可用 sdcard 时在应用的外部文件目录，否则在内部文件目录
	 * @param context
	 * @param dirName 子目录名
	 * @return 目录的绝对路径
	 */
	public static String pathDir(Context context, String dirName) {
		File base = null;
		if (StringResource.data_can_save_sdcard
				&& Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			base = context.getExternalFilesDir(null);
		}
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(new File(base, StringResource.rootpath), dirName);
		createDir(dir.getAbsolutePath());
		return dir.getAbsolutePath();
	}

	public static void createDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * 删除文件或目录（含其下所有文件）
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
