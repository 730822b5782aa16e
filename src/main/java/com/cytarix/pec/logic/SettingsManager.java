/*
 * Gathers diagnostic files (a daily log directory, the app's shared_prefs directory and, for a
 * full report, database files), zips them into a freshly emptied cache directory and uploads the
 * archive through TransputWS. The upload uses a fixed login built in init. The two public entry
 * points differ only in the archive name and whether databases are included, and both return a
 * user-facing status message instead of throwing.
 */
package com.cytarix.pec.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.neil.myandroidtools.common.Utils;
import com.neil.myandroidtools.log.Log;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.config.GlobalSync;
import com.cytarix.framework.sync.entity.SyncInfo;
import com.cytarix.framework.sync.ws.TransputWS;
import com.cytarix.framework.sync.xml.FileUtils;
import com.cytarix.framework.sync.xml.ZipUtils;
import com.cytarix.pec.application.GlobalApplication;
import com.cytarix.pec.model.PreferencesKey;
import com.cytarix.pec.util.SDCardUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SettingsManager {

    private final Context context;

    /**
     * Fixed login used for every upload, built once in init and handed to each TransputWS.
     */
    private SyncInfo syncInfo;

    private String userName;

    public SettingsManager(Context context, SharedPreferences sp) {
        this.context = context;
        init(sp);
    }

    private void init(SharedPreferences sp) {

        syncInfo = new SyncInfo();
        syncInfo.setCompanyName("Examplecorp");
        syncInfo.setEmpId("upload_log");
        // The password is stored as the MD5 string that GlobalSync produces, not as plain text.
        syncInfo.setPwd(GlobalSync.getMD5Str("<UPLOAD_LOG_PASSWORD>"));
        syncInfo.setEmpCode("000U00001");


        // The stored login ID prefixes the archive name; without one, the fixed upload employee ID
        // is used.
        userName = sp.getString(PreferencesKey.key_loginId, syncInfo.getEmpId());
    }

    /**
     * the report file
     * daily
     * shared_prefs
     * database (full only)
     *
     */
    private List<File> getReportFile(boolean full) {

        List<File> reportList = new ArrayList<>();

        // External storage state decides both where the daily logs are read and which database
        // files go into a full report.
        boolean existSD = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

        String logDir = context.getFilesDir().getAbsolutePath() + "/Cytarix/daily";
        if (existSD) {
              logDir = SDCardUtils.getExternalFilesDirPath(GlobalApplication.getContext(), "Cytarix") + "/daily";
        }
        File logFile = new File(logDir);
        // Empty directories are skipped, so only non-empty entries go into the zip.
        if (logFile.exists() && logFile.list().length > 0) {
            reportList.add(logFile);
        }

        // 内部 shared_prefs
        String spName = "shared_prefs";
        File spFile = context.getDir(spName, Context.MODE_PRIVATE);
        // getDir adds an "app_" prefix to the name, so its parent is the app data directory, and
        // this resolves to the real shared_prefs folder beside it.
        File spFile1 = new File(spFile.getParentFile(), spName);
        if (spFile1.exists() && spFile1.list().length > 0) {
            reportList.add(spFile1);
        }

        // full 时附带数据库
        if (full) {
            String dbPath = FileUtils.pathDir(context, ConfigSync.sync_database_dir);
            String dbBackupPath = FileUtils.pathDir(context, "database_backup");
            // With external storage, whole database and backup directories are added; without it,
            // only the single current database file in internal storage.
            if (existSD) {
                File dbFile = new File(dbPath);
                if (dbFile.exists() && dbFile.list().length > 0) {
                    reportList.add(dbFile);
                }
                File dbBackupFile = new File(dbBackupPath);
                if (dbBackupFile.exists() && dbBackupFile.list().length > 0) {
                    reportList.add(dbBackupFile);
                }
            } else {
                File dbFile = context.getFileStreamPath(ConfigSync.database_current_name);
                if (dbFile.exists()) {
                    reportList.add(dbFile);
                }
            }
        }

        return reportList;
    }

    private boolean uploadFile(File srcFile) throws IOException {
        StringBuilder wsPath = new StringBuilder();
        wsPath.append(srcFile.getAbsolutePath());
        // Inserts "_ws" before the last dot, so "name.zip" becomes "name_ws.zip", and the renamed
        // file is the one sent.
        wsPath.insert(wsPath.lastIndexOf("."), "_ws");
        File destFile = new File(wsPath.toString());
        srcFile.renameTo(destFile);

        TransputWS transputWS = new TransputWS(context);
        transputWS.setLoginInfo(syncInfo);
        return transputWS.putLog(destFile, null);
    }

    public String uploadLog() {
        String result = "日志上传成功！";
        String cacheDir = getCacheLogDir();
        // Second-precision timestamps keep archives from separate uploads apart.
        String nowDate = Utils.nowDate2String("yyyyMMddHHmmss");
        File reportFile = new File(cacheDir, userName + "_" + nowDate + ".zip");
        List<File> logs = getReportFile(false);
        try {
            ZipUtils.compressFiles(logs, reportFile);
            if (!uploadFile(reportFile)) {
                result = "日志上传失败";
            }
        } catch (IOException e) {
            result = "网络异常，日志上传失败";
            Log.e(result, e);
        } catch (Exception e) {
            result = "日志上传失败";
            Log.e(result, e);
        }
        return result;
    }

    public String uploadFull() {
        String result = "日志上传成功！";
        String cacheDir = getCacheLogDir();
        String nowDate = Utils.nowDate2String("yyyyMMddHHmmss");
        File reportFile = new File(cacheDir, userName + "_full_" + nowDate + ".zip");
        List<File> logs = getReportFile(true);
        try {
            ZipUtils.compressFiles(logs, reportFile);
            if (!uploadFile(reportFile)) {
                result = "日志上传失败";
            }
        } catch (IOException e) {
            result = "网络异常，日志上传失败";
            Log.e(result, e);
        } catch (Exception e) {
            result = "日志上传失败";
            Log.e(result, e);
        }
        return result;
    }

    /**
     * Wipes cache_log so each upload starts empty and older archives are not sent again, then asks
     * FileUtils.pathDir for the path again.
     */
    private String getCacheLogDir() {
        String cache_log = FileUtils.pathDir(context, "cache_log");
        File cacheFile = new File(cache_log);
        FileUtils.deleteFile(cacheFile);
        return FileUtils.pathDir(context, "cache_log");
    }

}
