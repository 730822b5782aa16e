/*
 * Detects whether the app is running inside another program that hosts cloned apps, using three
 * independent checks that each return true on a suspicious finding and log it. isRunInVirtual
 * compares the packages of the process uid with the own package name, checkPkg counts app data
 * directories in the private files path, and checkMaps scans the process memory mappings for files
 * under another app's data directory. All three checks share DATA_DIR, and checkMaps reads the
 * process name through readFirstLine.
 */
package com.cytarix.pec.util;

import android.content.Context;
import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import singlewolf.logtofile.Log;

/**
 * 多开（分身）检测：应用被其他程序多开运行时，禁止使用
 */
public class DKCheck {
	/** 应用私有数据目录：/data/data/包名 或 /data/user/用户号/包名 */
	private static final Pattern DATA_DIR = Pattern.compile("/data/(?:data|user/\\d+)/([^/]+)");

	/**
	 * 本进程的uid不属于本应用时（运行在宿主程序的进程里），判定为多开
	 */
	public static boolean isRunInVirtual(Context context) {
		String[] packages = context.getPackageManager().getPackagesForUid(Process.myUid());
		// A null uid lookup counts as not cloned.
		if (packages == null) {
			return false;
		}
		for (String pkg : packages) {
			if (context.getPackageName().equals(pkg)) {
				return false;
			}
		}
		Log.e("多开检测：uid不属于本应用");
		return true;
	}

	/**
	 * 私有文件目录嵌在其他应用的数据目录中（出现多个应用数据目录）时，判定为多开
	 */
	public static boolean checkPkg(Context context) {
		String path = context.getFilesDir().getAbsolutePath();
		Matcher matcher = DATA_DIR.matcher(path);
		int count = 0;
		// Matches do not overlap, so a path such as "/data/user/0/host/v/data/data/pkg/files"
		// counts 2 and is reported, while a normal path counts 1.
		while (matcher.find()) {
			count++;
		}
		if (count > 1) {
			Log.e("多开检测：数据目录异常 " + path);
			return true;
		}
		return false;
	}

	/**
	 * 本进程加载了其他应用数据目录下的文件时，判定为多开
	 */
	public static boolean checkMaps() {
		// /proc/self/cmdline separates arguments with NUL characters, and readLine reads up to a
		// line break or the end of the file.
		String packageName = readFirstLine("/proc/self/cmdline");
		if (packageName == null) {
			return false;
		}
		// 进程名（到第一个'\0'或':'为止）即包名
		packageName = packageName.split("[\\x00:]")[0].trim();
		File maps = new File("/proc/self/maps");
		if (!maps.canRead()) {
			return false;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(maps));
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher matcher = DATA_DIR.matcher(line);
				// Only the first data-directory match on each mapping line is compared, and lines
				// without one are skipped.
				if (matcher.find() && !matcher.group(1).equals(packageName)) {
					Log.e("多开检测：加载了其他应用的文件 " + line);
					return true;
				}
			}
		} catch (IOException e) {
			// A read error ends the scan, and the method then reports not cloned.
			Log.e("多开检测：" + e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}

	private static String readFirstLine(String path) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(path));
			return reader.readLine();
		} catch (IOException e) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
