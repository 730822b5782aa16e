/*
 * Runs one sync pass for a user and turns its outcome into a ReturnEntity. The constructor stores
 * the SyncInfo both locally and in GlobalSync.loginInfo and rewrites its password according to
 * ConfigSync.encryptPasswordMethod. execute then uploads pending logs and runs either a full
 * initial sync or an incremental sync that uploads, then downloads. Its finally block merges the
 * entries left in the shared ConfigSync.returnList into the returned result and the saved log.
 */
package com.cytarix.framework.sync;

import android.content.Context;

import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.config.GlobalSync;
import com.cytarix.framework.sync.config.StringResource;
import com.cytarix.framework.sync.entity.ReturnEntity;
import com.cytarix.framework.sync.entity.SyncInfo;
import com.cytarix.framework.sync.xml.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import singlewolf.logtofile.Log;

public class SyncOperationBlock {

	private final Context context;
	private boolean isInit = false;
	/**
	 * Set to true by the constructor and never changed here, so an incremental sync downloads
	 * whenever its upload succeeds.
	 */
	private boolean needDownload = false;
	
	private SyncInfo loginInfo = null;
	private static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public SyncOperationBlock(Context context,boolean isInit,SyncInfo syncInfo){
		this.context = context;
		this.isInit = isInit;
		this.needDownload = true;
		// One object is stored in both places, so the password rewrite below is seen through
		// GlobalSync.loginInfo and by the caller too.
		GlobalSync.loginInfo = syncInfo;
		loginInfo = syncInfo;

		if(ConfigSync.encryptPasswordMethod == ConfigSync.EncryptPasswordMethod.md5)
			loginInfo.setPwd(GlobalSync.getMD5Str(syncInfo.getPwd()));
		if(ConfigSync.encryptPasswordMethod == ConfigSync.EncryptPasswordMethod.sha1)
			loginInfo.setPwd(GlobalSync.getSHA1(syncInfo.getPwd()));
		if(ConfigSync.encryptPasswordMethod == ConfigSync.EncryptPasswordMethod.nothing)
			loginInfo.setPwd(syncInfo.getPwd());
	}
	
	public ReturnEntity execute(){
		
		SyncLog2DB myLog = new SyncLog2DB(context,isInit,loginInfo);
		myLog.uploadLogWithWebService();
		
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String syncBeginDT = sDateFormat.format(new Date());
		Date time = new Date();
		Object[] result = new Object[2];
		boolean syncResult = false;
		String msg = "同步失败！";
		
		SyncManager syncManager = SyncFromSqlite.newInstance(context, loginInfo.getEmpCode());
		try {
			if(isInit)
			{
				// Clearing first keeps entries from an earlier run out of the scan in the finally
				// block.
				ConfigSync.returnList.clear();
				String dirPath = FileUtils.pathDir(context, StringResource.sync_media_dir);
				File mediaPath = new File(dirPath);
				FileUtils.deleteFile(mediaPath);
				syncResult = syncManager.initSync();
			}
			else
			{
				ConfigSync.returnList.clear();
				syncResult = syncManager.incrementSyncUpload();
				
				// The download runs only after a successful upload; a failed upload leaves
				// syncResult false.
				if(syncResult && needDownload)
					syncResult = syncManager.incrementSyncDownload();
			}
			
			if(syncResult)
				msg = "同步完成";
			
		} catch (IOException e) {
			
			e.printStackTrace();
			syncResult = false;
			msg = "网络异常";
			GlobalSync.setReturnEntity(syncResult, msg, e+"");
		} catch (Exception e) {
			
			e.printStackTrace();
			syncResult = false;
			msg = "未知异常";
			GlobalSync.setReturnEntity(syncResult, msg, e+"");
		} finally {
			
			// This block runs after both catch branches as well, so a log row is saved for every
			// outcome that reaches a catch.
			result[0] = syncResult;
			result[1] = msg;
			
			String syncMessage = msg;
			for (int i = 0; i < ConfigSync.returnList.size(); i++) {
				boolean showMessageFlag = ConfigSync.returnList.get(i).isSuccessFlag();
				String returnMessage = ConfigSync.returnList.get(i).getReturnMessage();
				String returnDetail = ConfigSync.returnList.get(i).getReturnDetail();
					
				syncMessage += " " + returnMessage + " " + returnDetail + " \r\n";
				
				if (ConfigSync.openDebugMode) 
				{
					Log.i("ZWDBSync >>nowtime:  " + myLogSdf.format(time));
					Log.i("ZWDBSync >>successFlag:  " + showMessageFlag);
					Log.i("ZWDBSync >>returnMessage:  " + returnMessage);
					Log.i("ZWDBSync >>returnDetail:  " + returnDetail);
				}
					
				// The first entry whose flag is true forces the returned result to false with that
				// entry's detail and stops the scan. For example, entries (false, "A") then (true,
				// "B") return false with "B", while syncMessage holds both.
				if (showMessageFlag)
				{
					result[0] = false;
					result[1] = returnDetail;
					break;
				}
			}
			
			// Saves syncResult, not result[0], so an entry that overrode the result shows up only
			// in the message text.
			myLog.savingLog2DBWithResult(syncResult, syncMessage, syncBeginDT);
		}
		
		ReturnEntity retVal = new ReturnEntity();
		retVal.setSuccessFlag((Boolean) result[0]);
		retVal.setReturnMessage((String) result[1]);
		retVal.setDateTime(myLogSdf.format(time));
		
		return retVal;
	}
}
