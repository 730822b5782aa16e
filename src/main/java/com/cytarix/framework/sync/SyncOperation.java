/*
 * Runs one sync pass on a background thread and reports the outcome to a Handler. The constructors
 * publish the login info to GlobalSync and replace its password in place with an MD5 or SHA-1
 * digest as ConfigSync selects. doInBackground first sends pending log rows, then runs either an
 * initial sync or an incremental upload followed by an optional download through a SyncManager. It
 * then scans ConfigSync.returnList for a flagged entry, saves one log row for the run and returns
 * a pair of result and message. onPostExecute passes that pair to the Handler.
 */
package com.cytarix.framework.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.config.GlobalSync;
import com.cytarix.framework.sync.config.MyLog;
import com.cytarix.framework.sync.config.StringResource;
import com.cytarix.framework.sync.entity.ReturnEntity;
import com.cytarix.framework.sync.entity.SyncInfo;
import com.cytarix.framework.sync.xml.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import singlewolf.logtofile.Log;

public class SyncOperation extends AsyncTask<Void, Void, Object[]> {
	private final Context context;
	private final Handler handler;
	//标志是否进行初始化同步
	private boolean isInit = false;
	//标志是否进行下载操作
	private boolean needDownload = false;
	private SyncInfo loginInfo = null;
	private final ReturnEntity returnEntity = new ReturnEntity();
	private final MyLog myLog = new MyLog();
   
	/**
	 * Holds the text of the last caught exception as the exception followed by ":" and its
	 * message.
	 */
	private String exception = "无异常";
	/**
	 * 数据上传和下载
	 * 
	 * @param context
	 * @param handler
	 *            消息队列
	 * @param isInit
	 *            是否进行初始化同步
	 * @param loginInfo
	 *            同步登录信息
	 */
	public SyncOperation(Context context, Handler handler, boolean isInit,	SyncInfo loginInfo) {
		this.context = context;
		this.handler = handler;
		this.isInit = isInit;
		// This constructor always asks for a download after a successful upload.
		this.needDownload = true;
		GlobalSync.loginInfo = loginInfo;
		// The same SyncInfo object is stored in GlobalSync and here, so the digest set below also
		// appears in GlobalSync.loginInfo.
		this.loginInfo =loginInfo;
		if(ConfigSync.encryptPasswordMethod == ConfigSync.EncryptPasswordMethod.md5) {
			//加密密码
			this.loginInfo.setPwd(GlobalSync.getMD5Str(loginInfo.getPwd()));
		}
		if(ConfigSync.encryptPasswordMethod == ConfigSync.EncryptPasswordMethod.sha1) {
			//加密密码
			this.loginInfo.setPwd(GlobalSync.getSHA1(loginInfo.getPwd()));
		}
		if(ConfigSync.encryptPasswordMethod == ConfigSync.EncryptPasswordMethod.nothing) {
			this.loginInfo.setPwd(loginInfo.getPwd());
		}
		
		
	}

	/**
	 * 可指定是否下载的上传与下载功能
	 * @param context
	 * @param handler
	 * @param isInit
	 * @param needDownload
	 * @param loginInfo
	 */
	public SyncOperation(Context context, Handler handler, boolean isInit,
			boolean needDownload, SyncInfo loginInfo) {
		this.context = context;
		this.handler = handler;
		this.isInit = isInit;
		// Same as the other constructor except that the caller decides whether to download after
		// upload.
		this.needDownload = needDownload;
		this.loginInfo = loginInfo;
		GlobalSync.loginInfo = loginInfo;
		if(ConfigSync.encryptPasswordMethod == ConfigSync.EncryptPasswordMethod.md5) {
			//加密密码
			this.loginInfo.setPwd(GlobalSync.getMD5Str(loginInfo.getPwd()));
		}
		if(ConfigSync.encryptPasswordMethod == ConfigSync.EncryptPasswordMethod.sha1) {
			//加密密码
			this.loginInfo.setPwd(GlobalSync.getSHA1(loginInfo.getPwd()));
		}
		if(ConfigSync.encryptPasswordMethod == ConfigSync.EncryptPasswordMethod.nothing) {
		    this.loginInfo.setPwd(loginInfo.getPwd());
		}
		
	}

	@Override
	protected Object[] doInBackground(Void... values) {
		
		//对日志进行处理
		SyncLog2DB myLog = new SyncLog2DB(this.context, this.isInit, this.loginInfo);
		// Sends log rows from earlier runs first; they are sent only if at least three are
		// pending.
		myLog.uploadLogWithWebService();
		
		//设置日期格式
		SimpleDateFormat   sDateFormat   =   new   SimpleDateFormat("yyyyMMddHHmmss");    
		// Taken after the log upload, so START_DT of this run does not include that step.
		String   syncBeginDT   =   sDateFormat.format(new   Date());
		
		boolean result = false;
		String msg = "同步失败！";
		// Index 0 holds a Boolean result and index 1 a String message; onPostExecute casts them
		// back to these types.
		Object[] arrParams = new Object[2];
		boolean logSaved = false;
		SyncManager syncManager = SyncFromSqlite.newInstance(this.context,this.loginInfo.getEmpCode());// 实例化，可以更改成其他方式

		try {
			// 初始化同步
			if (isInit) {
				// 清空缓冲列表
				ConfigSync.returnList.clear();
				//初始化前，把多媒体目录删除
				String path = FileUtils.pathDir(context, StringResource.sync_media_dir);//获取Folder下的路径
                // Deleting the media directory before an initial sync means the sync starts with
                // no leftover media files.
                File mediaDir = new File(path);
                FileUtils.deleteFile(mediaDir);
				
				result = syncManager.initSync();
			} else { // 增量同步，先上传，后下载
				// 清空缓冲列表
				ConfigSync.returnList.clear();
				// 基础同步时显示上传进度提示
				if (ConfigSync.key_sync_base.equals(loginInfo.getPackageName()) && this.handler != null) {
					Bundle data = new Bundle();
					data.putString("msg", "正在增量上传本地数据,请等待....");
					Message message = this.handler.obtainMessage();
					message.setData(data);
					// Sent as what 291 with the text under key "msg", only for the base sync
					// package and only when a handler exists.
					message.what = 291;
					this.handler.sendMessage(message);
				}
				result = syncManager.incrementSyncUpload();
				
				// A failed upload skips the download, and needDownload false also skips it.
				if (result && this.needDownload) {
					result = syncManager.incrementSyncDownload();
				}
			}

			if (result) {
				msg = "同步完成";
				// Called only when the whole pass succeeded.
				IPConfig.upConfigIP(this.context, this.loginInfo.getEmpId());
			}

		} catch (IOException e) {
			msg = "网络异常";
			e.printStackTrace();
			result = false;
			GlobalSync.setReturnEntity(result, msg, "" + e);
			// On an exception the failure row is saved here and finally does not save another.
			exception = e + ":"+ e.getMessage();
			
			//记录日志
			myLog.savingLog2DBWithResult(false, e.getMessage(), syncBeginDT);
			logSaved = true;
		} catch (Exception e) {
			result = false;
			msg = "异常";
			e.printStackTrace();
			GlobalSync.setReturnEntity(result, msg, "" + e);
			exception = e + ":"+ e.getMessage();
			
			//记录日志
			myLog.savingLog2DBWithResult(false, e.getMessage(), syncBeginDT);
			logSaved = true;
		} finally {
			arrParams[0] = result;
			arrParams[1] = msg;
			String infoMessage = msg;
			// Each entry is appended to infoMessage; the first entry whose successFlag is true
			// overrides the result with false and its detail, then stops the loop. For entries
			// A(false) and B(true, "x"), the result becomes [false, "x"] and later entries are not
			// appended.
			for (int i = 0; i < ConfigSync.returnList.size(); i++) {
				boolean showMessageFlag = ConfigSync.returnList.get(i).isSuccessFlag();
				String returnMessage = ConfigSync.returnList.get(i).getReturnMessage();
				String returnDetail = ConfigSync.returnList.get(i).getReturnDetail();
				
				infoMessage += " " + returnMessage + " " + returnDetail + " \r\n";
				
				Date nowTime = new Date();
				if(ConfigSync.openDebugMode){
					Log.i("ZWDBSync >>nowtime:  " + this.myLogSdf.format(nowTime));
					Log.i("ZWDBSync >>showMessageFlag:  " + showMessageFlag);
					Log.i("ZWDBSync >>returnMessage:  " + returnMessage);
					Log.i("ZWDBSync >>returnDetail:  " + returnDetail);		
				}				

				if(showMessageFlag){
					arrParams[0] = false;
					arrParams[1] = returnDetail;
					break;
    			}   								
			}
			
			//记录日志
			if (!logSaved) {
				// Logs the local result, not arrParams[0], so a run that a returnList entry turned
				// into failure is still logged with the original result.
				myLog.savingLog2DBWithResult(result, infoMessage, syncBeginDT);
			}
		}
		return arrParams;
	}

	@Override
	protected void onPostExecute(Object[] arrParams) {
		super.onPostExecute(arrParams);
		boolean result = (Boolean) arrParams[0];
		String msg = (String) arrParams[1];
		
      Bundle data = new Bundle();
      data.putBoolean("SUCCESSFUL", result);
      data.putString("ERROR", msg);
      // Without a handler the result is not delivered anywhere.
      if(this.handler != null) {
    	  Message message = this.handler.obtainMessage();
          message.what = 294;
          message.setData(data);
          this.handler.sendMessage(message);
      }
	}

    /**
     * Formats the timestamps of the debug log lines written in the returnList loop.
     */
    private static SimpleDateFormat myLogSdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	ArrayList<ReturnEntity> list;
}
