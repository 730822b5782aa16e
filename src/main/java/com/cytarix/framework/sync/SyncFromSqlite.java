/*
 * Keeps a local SQLite database in step with a server through SOAP web service calls, in three
 * flows behind the SyncManager interface. initSync wipes the local database, and both it and
 * incrementSyncDownload ask the server (downloadWebService) to describe a prepared archive, which
 * download then fetches, imports and confirms through check. incrementSyncUpload exports local
 * changes to a zip, asks the server for an identifier, uploads the file, and commits the exported
 * rows locally only after the server answers "1". One instance is cached in
 * GlobalSync.syncManager: newInstance refreshes context, empCode and loginInfo on every call
 * through setData, while deviceInfo is built once, in init.
 */
package com.cytarix.framework.sync;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cytarix.framework.db.DBManager;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.config.GlobalSync;
import com.cytarix.framework.sync.config.StringResource;
import com.cytarix.framework.sync.entity.SyncInfo;
import com.cytarix.framework.sync.ws.TransputWS;
import com.cytarix.framework.sync.ws.WebAttrKV;
import com.cytarix.framework.sync.ws.WebServiceAttribute;
import com.cytarix.framework.sync.ws.WebServiceConn;
import com.cytarix.framework.sync.xml.DatabaseDump;
import com.cytarix.framework.sync.xml.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import singlewolf.logtofile.Log;

public class SyncFromSqlite implements SyncManager {
	public static final String RETURN_NO_UPDATE_DATA = "服务器没有可更新的内容";

	private Context context;
	private String empCode;
	private SyncInfo loginInfo;
	private String uploadDir;
	/**
	 * Holds "version,deviceId" and is sent as args3 of both upload web service calls.
	 */
	private String deviceInfo = null;

	/**
	 * Status codes compared with the trimmed syncID in download; "0" and "1" are also matched
	 * against the upload request reply.
	 */
	private static final String PC_FILE_ERR = "0";
	private static final String PC_INVALIDATE = "1";
	private static final String PC_NO_DATA = "2";
	private static final String PC_BINDING_FAILED = "3";
	private static final String PC_LIMIT_COUNT = "4";

	/**
	 * Private, so instances come only from newInstance.
	 */
	private SyncFromSqlite(Context context, String empCode, SyncInfo loginInfo) {
		init(context, empCode, loginInfo);
	}

	private void init(Context context, String empCode, SyncInfo loginInfo) {
		this.context = context;
		this.empCode = empCode;
		this.loginInfo = loginInfo;
		uploadDir = StringResource.ftp_upload_dir;
		String version = this.loginInfo.getVersionName();
		if (version == null || version.length() < 1) {
			version = GlobalSync.getPackageVersionName(context);
		}

		// If getDeviceId throws SecurityException, deviceID stays null and StringBuilder appends
		// the text "null", so version "1.2" gives "1.2,null"; with an id "A1" it gives "1.2,A1".
		TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
		String deviceID = null;
		try {
			deviceID = tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		deviceInfo = new StringBuilder().append(version).append(",").append(deviceID).toString();
	}

	/**
	 * 重新设置类内部使用的数据，其中包括 用户代码、用户登陆信息、文件上传目录
	 * 
	 * @param context
	 * @param empCode
	 * @param loginInfo
	 */
	@Override
	public void setData(Context context, String empCode, SyncInfo loginInfo) {
		// Unlike init, deviceInfo is not rebuilt here, so it keeps the version and device id read
		// when the instance was first created.
		this.context = context;
		this.empCode = empCode;
		this.loginInfo = loginInfo;
		uploadDir = StringResource.ftp_upload_dir;
	}

	public static SyncManager newInstance(Context context, String empCode) {
		SyncManager syncManager = GlobalSync.syncManager;
		if (syncManager == null) {
			syncManager = new SyncFromSqlite(context, empCode, GlobalSync.loginInfo);
			GlobalSync.syncManager = syncManager;
		}

		// Runs for a new instance as well as a cached one, so each caller's context and empCode
		// replace those of the previous caller.
		syncManager.setData(context, empCode, GlobalSync.loginInfo);

		return syncManager;
	}

	@Override
	public synchronized boolean initSync() throws IOException {
		StringBuffer msgBuffer = new StringBuffer();
		msgBuffer.append(empCode).append(",").append(deviceInfo).append(",").append("开始初始化同步");
		writeLog(msgBuffer.toString());

		// The helper is closed both before and after resetDBFile, so none of its connections stays
		// open across the file reset.
		DBManager dbManager = new DBManager(context);
		dbManager.close();
		dbManager.resetDBFile();
		dbManager.close();

		// 保存当前登录信息
		String companyName = loginInfo.getCompanyName();
		String empId = loginInfo.getEmpId();
		String pwd = loginInfo.getPwd();
		String empCode = loginInfo.getEmpCode();
		String packageName = loginInfo.getPackageName();

		// The fresh SyncInfo gets only these five fields; version name and code are not copied, so
		// whenever they come back null or empty downloadWebService falls back to the installed
		// package's values.
		loginInfo = new SyncInfo();
		loginInfo.setCompanyName(companyName);
		loginInfo.setEmpId(empId);
		loginInfo.setPwd(pwd);
		loginInfo.setEmpCode(empCode);
		loginInfo.setPackageName(packageName);

		SyncDBEntity syncDBEntity = downloadWebService(StringResource.ws_initsync_method);
		return download(syncDBEntity);
	}

	/**
	 * 本地下载服务器压缩好的数据库备份文件解析,更新本地sqlite
	 * 
	 * @param syncDBEntity
	 * @return
	 * @throws IOException
	 */
	private boolean download(SyncDBEntity syncDBEntity) throws IOException {
		boolean flag = false;

		// A null entity means the call returned nothing usable, and the method returns false.
		if (syncDBEntity != null) {
			if (PC_FILE_ERR.equals(syncDBEntity.getSyncID().trim())) {
				GlobalSync.setReturnEntity(false, "服务器返回信息", "服务器生成文件失败");
			} else if (PC_INVALIDATE.equals(syncDBEntity.getSyncID().trim())) {
				GlobalSync.setReturnEntity(true, "服务器返回信息", "用户名密码验证失败");
			} else if (PC_NO_DATA.equals(syncDBEntity.getSyncID().trim())) {
				// Code "2" is the only server status that returns true; codes "0", "1", "3" and
				// "4" fall through to false, and "4" reuses getFilePath as the message text.
				GlobalSync.setReturnEntity(false, "服务器返回信息", "服务器没有可更新的内容");
				return true;
			} else if (PC_BINDING_FAILED.equals(syncDBEntity.getSyncID().trim())) {
				GlobalSync.setReturnEntity(true, "服务器返回信息", "该账号已绑定其他设备");
			} else if (PC_LIMIT_COUNT.equals(syncDBEntity.getSyncID().trim())) {
				GlobalSync.setReturnEntity(true, "服务器返回信息", syncDBEntity.getFilePath());
			} else {
				String downloadDir = FileUtils.pathDir(context, StringResource.sync_download_dir);
				try {
					File file;
					String filepath = syncDBEntity.getFilePath();
					// The substring keeps the leading slash, so "a/b/c.zip" gives "/c.zip"; a path
					// with no slash makes substring(-1) throw, which the catch below reports.
					String filename = filepath.substring(filepath.lastIndexOf("/"));
					file = new File(downloadDir, filename);

					writeLog("下载服务器端生成的zip文件");
					boolean downloadRe = downloadFile(filepath, file);
					writeLog("downloadRe" + downloadRe);
					if (downloadRe) {
						writeLog("完成下载，开始解析zip文件");
						DatabaseDump dbDump = new DatabaseDump(context);
						if (dbDump.importDB(file)) {
							// flag becomes true only when the file downloaded, importDB succeeded
							// and the server's check reply parsed as true.
							flag = check(syncDBEntity);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					GlobalSync.setReturnEntity(false, "下载文件，检查同步失败", "" + e);
				} finally {
					// The whole download directory is deleted whether the import succeeded, failed
					// or threw.
					FileUtils.deleteFile(new File(downloadDir));
					writeLog("完成结果:" + flag);
				}
			}
		}

		return flag;
	}

	/**
	 * 调用同步WebService方法，获取服务器生成的同步文件信息
	 * 
	 * @param methodName
	 *            调用的WebService方法名
	 * @return
	 * @throws IOException
	 */
	private SyncDBEntity downloadWebService(String methodName) throws IOException {
		SyncDBEntity syncDBEntity = null;

		String packageName = loginInfo.getPackageName();
		String verName = loginInfo.getVersionName();
		String verCode = loginInfo.getVersionCode();

		// Empty or missing package name, version name and version code are each replaced by the
		// running package's values.
		if (packageName == null || packageName.length() < 1) {
			packageName = GlobalSync.getPackageName(context);
		}
		if (verName == null || verName.length() < 1) {
			verName = GlobalSync.getPackageVersionName(context);
		}
		if (verCode == null || verCode.length() < 1) {
			verCode = new StringBuilder().append(GlobalSync.getPackageVersionCode(context)).toString();
		}

		// 调用属性与参数定义
		WebServiceAttribute webServiceAttribute = new WebServiceAttribute();
		webServiceAttribute.setNameSpace(StringResource.ws_targetNamespace);
		webServiceAttribute.setServiceURL(ConfigSync.ws_SyncServiceURL);
		webServiceAttribute.setMethodName(methodName);
		// The service reads the arguments by position, args0 to args8: employee id, password,
		// company, employee code, package, version name, version code, device id and SIM serial.
		List<WebAttrKV> listWebAttrKV = new ArrayList<WebAttrKV>();
		WebAttrKV webAttrKV = new WebAttrKV();
		webAttrKV.setKey("args0");
		webAttrKV.setValue(loginInfo.getEmpId());
		listWebAttrKV.add(webAttrKV);
		webAttrKV = new WebAttrKV();
		webAttrKV.setKey("args1");
		webAttrKV.setValue(loginInfo.getPwd());
		listWebAttrKV.add(webAttrKV);
		webAttrKV = new WebAttrKV();
		webAttrKV.setKey("args2");
		webAttrKV.setValue(loginInfo.getCompanyName());
		listWebAttrKV.add(webAttrKV);
		webAttrKV = new WebAttrKV();
		webAttrKV.setKey("args3");
		webAttrKV.setValue(loginInfo.getEmpCode());
		listWebAttrKV.add(webAttrKV);
		webAttrKV = new WebAttrKV();
		webAttrKV.setKey("args4");
		webAttrKV.setValue(packageName);
		listWebAttrKV.add(webAttrKV);
		webAttrKV = new WebAttrKV();
		webAttrKV.setKey("args5");
		webAttrKV.setValue(verName);
		listWebAttrKV.add(webAttrKV);
		webAttrKV = new WebAttrKV();
		webAttrKV.setKey("args6");
		webAttrKV.setValue(verCode);
		listWebAttrKV.add(webAttrKV);

		TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
		webAttrKV = new WebAttrKV();
		webAttrKV.setKey("args7");
		webAttrKV.setValue(tm.getDeviceId());
		listWebAttrKV.add(webAttrKV);

		String strTmpSimSerial = tm.getSimSerialNumber();
		if (strTmpSimSerial != null && strTmpSimSerial.length() > 0) {
			// Drops the last character of a non-empty SIM serial, so "ABCDE" is sent as "ABCD"; a
			// null or empty serial is sent unchanged.
			strTmpSimSerial = strTmpSimSerial.substring(0, strTmpSimSerial.length() - 1);
		}
		webAttrKV = new WebAttrKV();
		webAttrKV.setKey("args8");
		webAttrKV.setValue(strTmpSimSerial);
		listWebAttrKV.add(webAttrKV);

		WebServiceConn webServiceConn = new WebServiceConn(context);
		// 10 * 60 * 1000 is 600000 ms, ten minutes for the server to build the sync archive.
		webServiceConn.setTimeOut(10 * 60 * 1000);// 10分钟

		SoapObject soapObject = null;

		writeLog("调用:" + webServiceAttribute.getMethodName());
		soapObject = (SoapObject) webServiceConn.getSoapObject(webServiceAttribute, listWebAttrKV, 1);

		if (soapObject != null) {
			// The entity's fields are read from the first property of the reply, not from the
			// reply object itself.
			soapObject = (SoapObject) soapObject.getProperty(0);
			if (soapObject == null) {
				return syncDBEntity;
			}

			syncDBEntity = new SyncDBEntity();
			for (int i = 0; i < syncDBEntity.getPropertyCount(); i++) {
				PropertyInfo pi = new PropertyInfo();
				syncDBEntity.getPropertyInfo(i, null, pi);

				// A field is set only when the response has a property with that field's name.
				// Otherwise it keeps the default from a fresh SyncDBEntity. The value is read by
				// that same name.
				if (soapObject.hasProperty(pi.name)) {
					Object object = soapObject.getProperty(pi.name);
					syncDBEntity.setProperty(i, object);
				}
			}
		}
		writeLog("调用:" + webServiceAttribute.getMethodName() + ",完成");

		return syncDBEntity;
	}

	@Override
	public synchronized boolean incrementSyncDownload() throws IOException {
		writeLog("开始增量下载");
		// Takes the current GlobalSync.loginInfo, replacing whatever initSync stored in this
		// instance.
		loginInfo = GlobalSync.loginInfo;
		SyncDBEntity syncDBEntity = downloadWebService(StringResource.ws_incrementsync_method);
		return download(syncDBEntity);
	}

	/**
	 * Sends employee code and the sync id to the check method; Boolean.parseBoolean makes only a
	 * reply equal to "true", ignoring case, count as success, and no timeout is set here.
	 */
	private boolean check(SyncDBEntity syncDBEntity) throws IOException {
		boolean resultBoolean = false;
		writeLog("开始调用同步检查");
		WebServiceAttribute webServiceAttribute = new WebServiceAttribute();
		webServiceAttribute.setNameSpace(StringResource.ws_targetNamespace);
		webServiceAttribute.setServiceURL(ConfigSync.ws_SyncServiceURL);
		webServiceAttribute.setMethodName(StringResource.ws_check_method);
		List<WebAttrKV> listWebAttrKV = new ArrayList<WebAttrKV>();
		WebAttrKV webAttrKV = new WebAttrKV();
		webAttrKV.setKey("args0");
		webAttrKV.setValue(empCode);
		listWebAttrKV.add(webAttrKV);
		webAttrKV = new WebAttrKV();
		webAttrKV.setKey("args1");
		webAttrKV.setValue(syncDBEntity.getSyncID());
		listWebAttrKV.add(webAttrKV);

		WebServiceConn webServiceConn = new WebServiceConn(context);
		SoapObject soapObject = null;

		soapObject = (SoapObject) webServiceConn.getSoapObject(webServiceAttribute, listWebAttrKV, 1);
		if (soapObject != null) {
			String strResult = soapObject.getProperty(0).toString();
			resultBoolean = Boolean.parseBoolean(strResult);
		}
		writeLog("完成调用同步检查");
		return resultBoolean;
	}

	@Override
	public synchronized boolean incrementSyncUpload() throws IOException {
		// Like the incremental download, this re-reads GlobalSync.loginInfo before working.
		loginInfo = GlobalSync.loginInfo;
		return upload();
	}

	private boolean upload() throws IOException {
		boolean flag = false;
		writeLog("开始增量上传");

		loginInfo.getPackageName();
		// The upload directory is deleted and recreated so it holds only the zip built by this
		// run.
		String ftpUploadDirzip = FileUtils.pathDir(context, StringResource.sync_update_dir);
		FileUtils.deleteFile(new File(ftpUploadDirzip));
		FileUtils.createDir(ftpUploadDirzip);

		try {
			DatabaseDump dbDump = new DatabaseDump(context);
			StringBuffer zipPathSb = new StringBuffer();
			zipPathSb.append(loginInfo.getEmpId());
			zipPathSb.append("_");
			// The zip is named employee id, underscore, the string from
			// GlobalSync.nowDate2String(null), then ".zip".
			zipPathSb.append(GlobalSync.nowDate2String(null));
			zipPathSb.append(".zip");

			File zipPath = new File(ftpUploadDirzip, zipPathSb.toString());
			// exportDB writes the zip and returns lists keyed by string; a null result ends the
			// upload with false.
			HashMap<String, List<String>> hashMap = dbDump.exportDB(zipPath);
			writeLog("zip生成结束");
			if (hashMap == null) {
				return false;
			}

			int count = 0;
			// Totals the sizes of all lists, e.g. lists of 2 and 3 give 5; a total of 0 returns
			// true without any network call.
			for (Map.Entry<String, List<String>> entry : hashMap.entrySet()) {
				count = count + entry.getValue().size();
			}

			if (count == 0) {
				return true;
			} else {
				// uploadDir is used as a format string filled with the employee id and the zip
				// name to give the remote path.
				String remoteFilePath = String.format(uploadDir, loginInfo.getEmpId(), zipPathSb.toString());
				// 调用Web服务上传
				// 获取当前用户的文件标识
				WebServiceAttribute webServiceAttribute = new WebServiceAttribute();
				webServiceAttribute.setNameSpace(StringResource.ws_targetNamespace);
				webServiceAttribute.setServiceURL(ConfigSync.ws_SyncServiceURL);
				webServiceAttribute.setMethodName(StringResource.ws_upload_request_method);

				List<WebAttrKV> listWebAttrKV = new ArrayList<WebAttrKV>();
				WebAttrKV wakv = new WebAttrKV();
				wakv.setKey("args0");
				wakv.setValue(loginInfo.getEmpId());
				listWebAttrKV.add(wakv);

				wakv = new WebAttrKV();
				wakv.setKey("args1");
				wakv.setValue(loginInfo.getPwd());
				listWebAttrKV.add(wakv);

				wakv = new WebAttrKV();
				wakv.setKey("args2");
				wakv.setValue(loginInfo.getCompanyName());
				listWebAttrKV.add(wakv);

				wakv = new WebAttrKV();
				wakv.setKey("args3");
				wakv.setValue(deviceInfo);
				listWebAttrKV.add(wakv);

				WebServiceConn webServiceConn = new WebServiceConn(context);
				writeLog("调用:" + webServiceAttribute.getMethodName());
				SoapObject soapObject = null;
				soapObject = (SoapObject) webServiceConn.getSoapObject(webServiceAttribute, listWebAttrKV, 1);

				if (soapObject != null && soapObject.getProperty(0) != null) {
					// The reply of the request call is kept as uuid and later passed as args0 of
					// the upload method.
					String uuid = soapObject.getProperty(0).toString();
					// 长度小于3的返回值为错误标识：0 上传失败，1 账号设备验证失败
					if (uuid.length() < 3) {
						String message = "未知错误";
						if (uuid.trim().equalsIgnoreCase(PC_FILE_ERR))
							message = "上传失败";
						else if (uuid.trim().equalsIgnoreCase(PC_INVALIDATE))
							message = "账号设备验证失败";

						writeLog("上传失败, 同步终止, 错误标识:" + uuid + " " + message);

						GlobalSync.setReturnEntity(false, "上传失败, 同步终止, 错误标识:" + uuid + " " + message, "该帐号已经绑定其他设备");

						return false;
					} else {
						writeLog("调用完成，开始上传zip文件");
						// uploadFile renames the zip with a "_ws" suffix and returns the new file
						// name, or null when the transfer fails.
						String strWSPath = uploadFile(zipPath, remoteFilePath);
						if (strWSPath != null) {
							writeLog("上传文件成功，开始调用:" + webServiceAttribute.getMethodName());
							// The same attribute object and argument list are reused, switched to
							// the upload method with a new argument set.
							webServiceAttribute.setMethodName(StringResource.ws_upload_method);

							listWebAttrKV.clear();
							wakv = new WebAttrKV();
							wakv.setKey("args0");
							wakv.setValue(uuid);
							listWebAttrKV.add(wakv);

							wakv = new WebAttrKV();
							wakv.setKey("args1");
							wakv.setValue(empCode);
							listWebAttrKV.add(wakv);

							wakv = new WebAttrKV();
							wakv.setKey("args2");
							wakv.setValue(strWSPath);
							listWebAttrKV.add(wakv);

							wakv = new WebAttrKV();
							wakv.setKey("args3");
							wakv.setValue(deviceInfo);
							listWebAttrKV.add(wakv);

							// The confirming call gets the same ten-minute timeout as the download
							// request.
							webServiceConn.setTimeOut(10 * 60 * 1000);
							soapObject = (SoapObject) webServiceConn.getSoapObject(webServiceAttribute, listWebAttrKV, 1);
							if (soapObject != null) {
								String strReturn = soapObject.getProperty(0).toString();
								strReturn = strReturn.trim();

								// 服务器确认后提交本地同步标识
								if (strReturn.equals("1")) {
									writeLog("调用完成，开始变更同步标识");
									// The same map returned by exportDB is passed back, so only
									// the records that went into the uploaded zip are committed.
									flag = dbDump.updateCommit(hashMap);
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during export, upload or the web service calls makes the upload report
			// false with a network message.
			GlobalSync.setReturnEntity(false, " 增量上传文件失败", "请检查网络设置情况");
			flag = false;
		} finally {
			writeLog("结束增量上传\n");
		}

		return flag;
	}

	private void writeLog(String msg) {
		Log.i(">>> " + msg);
	}

	/**
	 * 上传文件调用WebService接口方法
	 * @param file
	 * @param remoteWsPath
	 * @return
	 * @throws IOException
	 */
	private String uploadFile(File file , String remoteWsPath) throws IOException{
		StringBuilder filePath = new StringBuilder();
		filePath.append(file.getAbsolutePath());
		// Inserts "_ws" before the last dot of the absolute path, so "/d/E1_T.zip" becomes
		// "/d/E1_T_ws.zip".
		filePath.insert(filePath.lastIndexOf("."), "_ws");
		File wsFile = new File(filePath.toString());
		file.renameTo(wsFile);
		TransputWS transputWS = new TransputWS(context);
		transputWS.setLoginInfo(loginInfo);
		// The put reads the renamed path, and on success only the file name, not the full path, is
		// returned for the server call.
		return transputWS.put(wsFile, remoteWsPath) ? wsFile.getName() : null;
	}
	
	/**
	 * 通过TransputWS将远程文件下载到downLoadFile
	 * @param remoteWsPath
	 * @param downLoadFile
	 * @return
	 * @throws IOException
	 */
	private boolean downloadFile(String remoteWsPath , File downLoadFile) throws IOException{
		TransputWS transputWS = new TransputWS(context);
		transputWS.setLoginInfo(loginInfo);
		// Returns whatever TransputWS.get reports, and download imports the file only when this is
		// true.
		return transputWS.get(remoteWsPath , downLoadFile);
	}
}
