/*
 * Sets up process-wide state at startup: crash reporting, the map SDK, a file logger with a crash
 * handler, the image loader, and the static ConfigSync settings that point the sync and transfer
 * services at URLs from string resources. getIpAddressHost picks one host at random from a
 * resource array unless a saved preference overrides it, and that host becomes ConfigSync's
 * default IP. A static Context and a static list of low-memory listeners are shared with the rest
 * of the app. When the system reports memory running low, the listeners are called in reverse
 * registration order. A lazily built RemoteLogicManager and an in-memory category list are held
 * per application instance.
 */
package com.cytarix.pec.application;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.config.StringResource;
import com.cytarix.pec.exception.CrashHandler;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.RemoteLogicManager;
import com.cytarix.pec.model.AssetsParentCategoryEntity;
import com.cytarix.pec.util.SDCardUtils;
import com.cytarix.pec.view.CustomProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import singlewolf.logtofile.Log;

/************************************************************************************
 * Description: 全局Application                                                 *                    
 ************************************************************************************/
@SuppressLint("NewApi")
public class GlobalApplication extends Application {

	/**
	 * Assigned in initialization and null until onCreate has run, so getContext and
	 * getIpAddressHost need the application to have started.
	 */
	private static Context mContext;

	private CustomProgress mProgressDialog;

	private RemoteLogicManager mRemoteLogicManager;

	/**
	 * Only held here, through setCategoryList and getCategoryList, so the list lives as long as
	 * the process.
	 */
	private List<AssetsParentCategoryEntity> AssetsCategoryList;


	/**
	 * eCRC
	 */
	private String wsIpAddressHost = null;

	/**
	 * database_saved_in_sdcard
	 */
	public boolean db_saved_in_sdcard = true;

	/**
	 * database_saving_log
	 */
	public boolean db_saving_log = true;

	// MobileService webservice
	public String ws_NormalInterface = "/PEC_Service/services/MobileService?wsdl";

	@Override
	public void onCreate() {
		// Must run first: it assigns mContext, which getIpAddressHost reads during initConfigSync.
		initialization();
		initImageLoader(getApplicationContext());
		StrictMode.VmPolicy.Builder builder=new StrictMode.VmPolicy.Builder();
		// 设置空的VmPolicy, 不检测文件Uri暴露
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
	}

	/**
	 * Configures the ImageLoader singleton, which needs this init before it can load images.
	 * Images are cached in memory only, each view is cleared before a load, decoding is bounded to
	 * 480x800, and three loader threads run below normal priority.
	 */
	public static void initImageLoader(Context context) {

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheOnDisk(false)//不缓存到磁盘
		.cacheInMemory(true)//缓存到内存
		.resetViewBeforeLoading(true)
		.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.defaultDisplayImageOptions(defaultOptions)
		.writeDebugLogs() // Remove for release app
		// Can slow ImageLoader, use it carefully (Better don't use it)
		.memoryCacheExtraOptions(480, 800) // default = device screen dimensions
		// Can slow ImageLoader, use it carefully (Better don't use it)
		.diskCacheExtraOptions(480, 800, null)
		.memoryCache(new LruMemoryCache(10 * 1024 * 1024))
		.memoryCacheSize(10 * 1024 * 1024)
		.memoryCacheSizePercentage(6)
		.diskCacheSize(10 * 1024 * 1024)
		.diskCacheFileCount(100)
		.threadPoolSize(3)// default
		.threadPriority(Thread.NORM_PRIORITY - 2)// default
		.build();

		ImageLoader.getInstance().init(config);
	}

	@SuppressLint("NewApi")
	@Override
	public void onLowMemory() {
		Toast.makeText(
				getApplicationContext(),
				"警告:系统内存极低,即将关闭 !",
				Toast.LENGTH_LONG).show();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// getLargeMemoryClass reports the heap limit in MB that applies when the manifest asks for
		// a large heap, and it is written to the log file.
		int memory = am.getLargeMemoryClass();
		Log.i(String.format(
				"手机堆大小为%dMB/n警告:系统内存极低,即将关闭 !",
				memory).toString());
		System.gc();
		super.onLowMemory();
	}

	/**
	 * initialization
	 */
	private void initialization(){
		mContext = getApplicationContext();


		// Crash reporting starts before the map SDK and the file logger. The third argument turns
		// on its debug output.
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
		SDKInitializer.initialize(mContext);
		initLog();
		//create the default config
		initConfigSync();
	}

	/**
	 * getContext
	 */
	public static Context getContext() {
		return mContext;
	}

	public List<AssetsParentCategoryEntity> getCategoryList(){
		return AssetsCategoryList;
	}

	public void setCategoryList(List<AssetsParentCategoryEntity> list){
		this.AssetsCategoryList = list;
	}

	/**
	 * initConfigSync
	 */
	private void initConfigSync(){
		Resources res = getResources();

		ws_MediaTransputServiceURL = "http://" + getString(R.string.ws_ip_media_upload_ecrc) + "/PEC_Service/services/MobileService?wsdl";
		ConfigSync.ws_SyncServiceURL = res.getString(R.string.sync_url_ecrc);
		ConfigSync.ws_TransputServiceURL = res.getString(R.string.transput_url_ecrc);
		// The call also stores the chosen host in wsIpAddressHost.
		ConfigSync.getIpDefault = getIpAddressHost();
		ConfigSync.getIPs =  getAllIpAddress();
		ConfigSync.db_create_from_server = false;
		ConfigSync.database_current_name = "unif.sqlite";
		// Copies the flag's value at this moment, so changing db_saved_in_sdcard or db_saving_log
		// after onCreate does not reach ConfigSync.
		ConfigSync.db_save_sdcard = this.db_saved_in_sdcard;
		ConfigSync.database_source_name = "pec_sale.sqlite";
		ConfigSync.db_saving_log = this.db_saving_log;
		ConfigSync.encryptPasswordMethod = ConfigSync.EncryptPasswordMethod.md5;
	}

	/**
	 * getAllIpAddress
	 */
	private List<String> getAllIpAddress() {
		// Keeps the resource order and any duplicates; an empty array gives an empty list.
		List<String> ipList = new ArrayList<String>();
		String[] arrays = getResources().getStringArray(R.array.ws_ip_sync_ecrc);
		for (String ip : arrays) {
			ipList.add(ip);
		}
		return ipList;
	}

	/**
	 * get the default WebService address
	 */
	public String getIpAddressHost() {
		// Each entry in the array is equally likely to be picked. The array must not be empty.
		String[] updateIPs = mContext.getResources().getStringArray(R.array.ws_ip_sync_ecrc);
		// nextInt throws IllegalArgumentException when the array is empty. With three hosts, index
		// is 0, 1 or 2, each equally likely.
		int index = new Random().nextInt(updateIPs.length);
		String xmlDefaultIP = "";
		if(index < updateIPs.length){
			xmlDefaultIP = updateIPs[index];
		} else {
			xmlDefaultIP = updateIPs[0];
		}
		SharedPreferences sp = getSharedPreferences(getPackageName() + ".syncCofig", Context.MODE_PRIVATE);
		// A host saved under settings_key_ws_address in the ".syncCofig" preferences wins. Without
		// one, each call may return a different host, because the random pick is redone every
		// time.
		wsIpAddressHost = sp.getString(StringResource.settings_key_ws_address, xmlDefaultIP);
		return wsIpAddressHost;
	}

	public interface IMemoryInfo {
		/**
		 * When the app getting the low memory alarm,I need release all if Implementor of IMemoryInfoc
		 */
		public void releaseMemory();
	}

	/**
	 * Static and never cleared here, so a registered listener stays referenced until it is
	 * unregistered.
	 */
	private static List<IMemoryInfo> mMemoryInfoList = new ArrayList<IMemoryInfo>();

	/**
	 * When the app has start,you can regist a listener from getting the low memory alarm.
	 * 
	 * @param implementor
	 */
	public static void registerMemoryListener(IMemoryInfo implementor) {
		// Registering the same implementor twice makes it run twice. unregisterMemoryListener
		// removes only one occurrence.
		mMemoryInfoList.add(implementor);
	}

	/**
	 * When the app has finished,you can unregist a listener from getting the low memory alarm.
	 * 
	 * @param implementor
	 */
	public static void unregisterMemoryListener(IMemoryInfo implementor) {
		mMemoryInfoList.remove(implementor);
	}

	/**
	 * close
	 */
	public void exit() {
		System.exit(0);
	}

	@SuppressLint("NewApi")
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// TRIM_MEMORY_RUNNING_LOW is 10, so RUNNING_CRITICAL (15), UI_HIDDEN (20) and the
		// background levels also trigger the release. RUNNING_MODERATE (5) does not.
		if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
			try {
				// Walking backwards means a listener that unregisters itself inside releaseMemory
				// does not shift the ones still to be called.
				for (int i = mMemoryInfoList.size() - 1; i >= 0; i--) {
					// Each listener has its own catch, so one failing listener does not stop the
					// rest.
					try {
						mMemoryInfoList.get(i).releaseMemory();
					} catch (Exception sx) {
						sx.printStackTrace();
					}
				}
			} catch (Exception sx) {
				sx.printStackTrace();
			}
		}
	}

	/**
	 * initLog
	 */
	private void initLog() {
		Log log = new Log(this);
		// Points the file logger at the path built by getLogFileName.
		log.setArgument(getLogFileName(), true, true, 2);
		/*
		 * crash handler
		 */
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
	}

	private String getLogFileName() {
		String fileName;
		// With external storage present, the log path is the app's external "Cytarix" directory
		// plus "/daily/daily.txt". Otherwise it is the internal files dir plus
		// "/Cytarix/daily/daily.txt".
		if (SDCardUtils.isSDCardEnable()) {
			fileName = SDCardUtils.getExternalFilesDirPath(this, "Cytarix")
					+ File.separator + "daily" + File.separator + "daily.txt";
		} else {
			fileName = getFilesDir() + File.separator + "Cytarix"
					+ File.separator + "daily" + File.separator + "daily.txt";
		}
		return fileName;
	}

	/**
	 * RemoteLogicManager
	 */
	public RemoteLogicManager RemoteLogicManager() {
		// Created on the first call and reused afterwards. There is no locking, so the check
		// assumes calls from a single thread.
		if (mRemoteLogicManager == null) {
			mRemoteLogicManager = new RemoteLogicManager(this);
		}
		return mRemoteLogicManager;
	}
	
	public String getDeviceID() {
		TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission and throws SecurityException without
		// it.
		return tm.getDeviceId();
	}

	// upload media
	public static String ws_MediaTransputServiceURL = "";
	public static String ws_MediaNameSpace = "http://service.ws.company.example";
	public static String ws_MediaMethodName = "WS_UplodFile";

}
