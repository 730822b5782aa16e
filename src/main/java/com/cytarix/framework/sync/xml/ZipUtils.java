package com.cytarix.framework.sync.xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * zip 压缩与解压
 */
public class ZipUtils {

	/**
	 * 压缩为同目录下同名的 zip 文件（a.xml → a.zip）
	 */
	public static void compress(File file) throws IOException {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		File zip = new File(file.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + ".zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		try {
			add(zos, file, file.getName());
		} finally {
			zos.close();
		}
	}

	/**
	 * 把多个文件或目录压缩到 zipFile
	 */
	public static void compressFiles(List<File> files, File zipFile) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File file : files) {
				add(zos, file, file.getName());
			}
		} finally {
			zos.close();
		}
	}

	private static void add(ZipOutputStream zos, File file, String entryName) throws IOException {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children == null || children.length == 0) {
				zos.putNextEntry(new ZipEntry(entryName + "/"));
				zos.closeEntry();
				return;
			}
			for (File child : children) {
				add(zos, child, entryName + "/" + child.getName());
			}
			return;
		}
		zos.putNextEntry(new ZipEntry(entryName));
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			copy(in, zos);
		} finally {
			in.close();
		}
		zos.closeEntry();
	}

	/**
	 * 解压到 zip 所在目录
	 * @return 解压出的第一个文件
	 */
	public static File decompress(File zipFile) throws IOException {
		File dir = zipFile.getParentFile();
		File first = null;
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(dir, entry.getName());
				String base = (dir != null ? dir : new File(".")).getCanonicalPath();
				String path = out.getCanonicalPath();
				if (!path.equals(base) && !path.startsWith(base + File.separator)) {
					throw new IOException("zip entry outside target directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					copy(zis, os);
				} finally {
					os.close();
				}
				if (first == null) {
					first = out;
				}
			}
		} finally {
			zis.close();
		}
		if (first == null) {
			throw new IOException("empty zip: " + zipFile);
		}
		return first;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
