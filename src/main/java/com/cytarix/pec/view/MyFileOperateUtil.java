/*
 * Static helpers for files on external storage: they build a folder path under the storage root,
 * list a directory's files by suffix and an optional name fragment sorted newest first, make
 * random file names, and delete a file by path. The methods share no state and can be called in
 * any order.
 */
package com.cytarix.pec.view;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class MyFileOperateUtil {
    public static final String TAG = "MyFileOperateUtil";

    public static final int ROOT = 0;

    /**
     * 返回sdcard的路径
     */
    public static String getFolderPath(Context activity, String folderName) {
        StringBuilder sb = new StringBuilder();
        String path = null;
        // Returns null when external storage is not mounted; otherwise the result is the storage
        // root, then folderName, ending in a separator.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
            sb.append(path).append(File.separator);
            sb.append(folderName).append(File.separator);
            path = sb.toString();
        }
        return path;
    }

    /**
     * 列取文件
     */
    public static List<File> listFiles(String path, String suffix, String content) {
        return listFiles(new File(path), suffix, content);
    }

    public static List<File> listFiles(String path, String suffix) {
        return listFiles(new File(path), suffix, null);
    }

    /**
     * 列取文件
     */
    public static List<File> listFiles(File file, final String suffix, final String content) {

        ArrayList<File> result = null;
        if (file != null && file.exists()) {

            if (file.isDirectory()) {
                File[] files = file.listFiles(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String filename) {
                        // With non-empty content, a file must match both the fragment and the
                        // suffix; with null or empty content only the suffix counts.
                        if (content != null && !content.equals("")) {
                            return filename.contains(content) && filename.endsWith(suffix);
                        }
                        return filename.endsWith(suffix);
                    }

                });
                // The result stays null, not an empty list, when the path is null, missing, not a
                // directory, or the listing fails.
                if (files != null) {
                    result = new ArrayList<File>(Arrays.asList(files));
                    // Passing false sorts newest first.
                    sortList(result, false);
                }
            }
        }

        return result;
    }

    /**
     * 排序
     */
    public static void sortList(List<File> list, final boolean isAsc) {

        Collections.sort(list, new Comparator<File>() {

            @Override
            public int compare(File file, File newFile) {
                // 降序时文件时间大则放前

                int result = 1;
                // Compares lastModified times. In descending order a newer file returns -1 and
                // goes first, and equal times return 0.
                if (file.lastModified() > newFile.lastModified()) {
                    result = isAsc ? 1 : -1;
                } else if (file.lastModified() == newFile.lastModified()) {
                    result = 0;
                } else {
                    result = isAsc ? -1 : 1;
                }
                return result;
            }

        });

    }

    /**
     * 命名文件
     */
    public static String createFileName(String suffix) {
        String tempId = getUuid();
        // Both "jpg" and ".jpg" become ".jpg", so the name is 32 hex characters plus the suffix.
        suffix = suffix.startsWith(".") ? suffix : (".".concat(suffix));
        return tempId.concat(suffix);
    }

    /**
     * 适合获取sdcard空间，保存文件的文件名
     *
     * @return String
     */
    public static String getUuid() {
        UUID uuid = UUID.randomUUID();

        // 去掉“-”符号
        return String.valueOf(uuid).replaceAll("-", "");

    }

    public static boolean deleteThumbFile(String path, Context activity) {
        boolean result = false;
        File file = new File(path);
        // A missing file returns false without any delete attempt; otherwise the result of
        // File.delete is returned.
        if (!file.exists()) {
            return result;
        }
        result = file.delete();
        return result;
    }
}
