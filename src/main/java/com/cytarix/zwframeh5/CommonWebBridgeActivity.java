/*
 * Hosts a JavaScript-enabled WebView and serves as the native end of its page calls. It installs a
 * chrome client built with the name "ZWH5Frame" and the ZWH5FrameBase class. actionStart routes
 * each request, given as a module name, a JSON payload and a JsCallback, to a native screen, a
 * ZWH5FrameBase helper, a local database call, a receipt print or a photo upload. Requests that
 * finish later (camera, QR scan, coordinate picking, Bluetooth connect) come back through
 * onActivityResult or the sticky EventBus subscriber, and answer through the JsCallback saved by
 * the latest actionStart call. Data sync runs as a message chain on handlerSync: a network test,
 * fallback server addresses, SyncOperation, then a result dialog that can lead into photo upload.
 */
package com.cytarix.zwframeh5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.ZbarScanActivity;

import com.google.gson.Gson;
import com.printf.manager.BluetoothManager;
import com.printf.manager.PrintfESCManager;
import com.cytarix.bluetooth.BluetoothActivity;
import com.cytarix.bluetooth.BluetoothMenuActivity;
import com.cytarix.framework.sync.SyncOperation;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.entity.SyncInfo;
import com.cytarix.pec.application.GlobalApplication;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.map.BaiduMapActivity;
import com.cytarix.pec.map.ModifyPointActivity;
import com.cytarix.pec.map.SetCenterPointActivity;
import com.cytarix.pec.model.MapMenu;
import com.cytarix.pec.model.PhotoInfo;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.ui.ApplicationDeliveryActivity;
import com.cytarix.pec.ui.AssetRepairActivity;
import com.cytarix.pec.ui.AssetVariationActivity01;
import com.cytarix.pec.ui.AssetsCheckStockActivity;
import com.cytarix.pec.ui.AssetsMenuActivity;
import com.cytarix.pec.ui.AssetsTableActivity;
import com.cytarix.pec.ui.DisplayApplyListActivity;
import com.cytarix.pec.ui.DisplayCostsMenuActivity;
import com.cytarix.pec.ui.DisplayCostsMenuActivity01;
import com.cytarix.pec.ui.FrontCameraActivity;
import com.cytarix.pec.ui.MenuCheckStockActivity;
import com.cytarix.pec.ui.MenuCheckStockActivity01;
import com.cytarix.pec.ui.MenuManagerVisitActivity;
import com.cytarix.pec.ui.MenuMeritTimelyActivity;
import com.cytarix.pec.ui.MenuPlanAllotActivity;
import com.cytarix.pec.ui.MenuProductChooseActivity;
import com.cytarix.pec.ui.MenuReportFormActivity;
import com.cytarix.pec.ui.MenuScoreSortActivity;
import com.cytarix.pec.ui.MenuVisitLocusActivity;
import com.cytarix.pec.ui.MultiCameraAct;
import com.cytarix.pec.ui.NewAssetsCustActivity;
import com.cytarix.pec.util.AlertDialogUtils;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.CommonUtil;
import com.cytarix.pec.util.DialogUtils;
import com.cytarix.pec.util.FileUtil;
import com.cytarix.pec.util.MultimediaUpload;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.PhotoSyncUtils;
import com.cytarix.pec.util.SDCardUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;
import com.cytarix.pec.webview.H5WebView;
import com.cytarix.pec.webview.MobileReportWebView;
import com.cytarix.zwframeh5.bridge.InjectedChromeClient;
import com.cytarix.zwframeh5.bridge.JsCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import singlewolf.logtofile.Log;

/**
 * Besides the layout and lifecycle hooks of AbstractBaseActivity, the class keeps per-request
 * state in fields: the last JsCallback, the photo name and size settings, and the print payload.
 * Because of that, only one pending asynchronous request per kind can be answered correctly at a
 * time.
 */
public class CommonWebBridgeActivity extends AbstractBaseActivity{
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. The rear
	 * camera path and the front camera path both use REQUEST_CODE_TAKEPHOTO, so both share one
	 * result handler. REQUEST_CODE_MODIFY is likewise shared by the modify-point and the
	 * custom-centre-point screens.
	 */
	public static final int REQUEST_CODE_TAKEPHOTO = 256;
	public static final int REQUEST_CODE_TAKEPHOTO_MULTI = 261;
	public static final int REQUEST_CODE_QRCODE = 257;
	public static final int REQUEST_CODE_MODIFY = 258;
	public static final int REQUEST_BLUETOOTH_OPEN = 259;
	public static final int REQUEST_CODE_QRCODE1 = 260;
	private WebView wv;
	private WebSettings ws;
	private ProgressBar pb;
	private SalePointDB mDB;
	/**
	 * Name of the photo being taken, relative to SDCardUtils.getLocalImgPath. It is set in
	 * actionStart before the camera starts and read in onActivityResult to find the file, so it is
	 * also saved and restored with the instance state.
	 */
	private String imageName = "";
	private Dialog dialog;
	private CustomProgress mProgressDialog;
	/**
	 * Files queued for upload. imageUpload appends to it on the calling thread, and uploadImage01
	 * copies and clears it before starting its worker. uploadImage and uploadImageAll replace it
	 * from worker threads with MultimediaUpload.getFileList().
	 */
	private List<File> imageList = new ArrayList<File>();
	private PhotoSyncUtils mPhotoSyncUtils;
	private UserInfoEntity mUserInfo;
	/**
	 * Index of the next fallback address in ConfigSync.getIPs, used by handler case 296. It is set
	 * to 0 only in initialization and grows by one per fallback attempt.
	 */
	private int mTryIpCount;
	/**
	 * Read from the "menu" preferences in initialization. When true, actionStart picks the first
	 * activity of each two-way module choice, and setSyncInfo picks the key_sync_base_ecrc
	 * package.
	 */
	private boolean roleFlg =false;
	/**
	 * Holds a copy of the last photo list received from EventBus. It is cleared and refilled on
	 * every event.
	 */
	private List<PhotoInfo> infos = new ArrayList<PhotoInfo>();
	/**
	 * Callback of the most recent actionStart call. Every later asynchronous reply uses it: photo,
	 * QR, coordinates, EventBus photos and the bounding box. So a newer request replaces the
	 * target of any reply still pending.
	 */
	private JsCallback jsCallback;
	
	@Override
	@SuppressLint("NewApi")
	protected void initialization() {
		// Created before PhotoSyncUtils, which takes it as a constructor argument, and before any
		// ZW_Frame_SQLITE request can arrive.
		mDB = new SalePointDB(this);
		
		 // The guard avoids a second registration, which EventBus rejects with an exception.
		 // Registration lets the sticky getEventBusMsg receive multi-photo results, even a list
		 // posted before this activity registered.
		 if(!EventBus.getDefault().isRegistered(this)){//加上判断  
	            EventBus.getDefault().register(this);
	        }
		
		wv = (WebView)findViewById(R.id.wv);
		pb = (ProgressBar)findViewById(R.id.pb);
		SharedPreferences sp = getSharedPreferences("menu", Context.MODE_PRIVATE);
		roleFlg = sp.getBoolean("roleFlg", false);
		mUserInfo = AppUtils.getUserInfo(this);
		mTryIpCount = 0;
		// PhotoSyncUtils reports back by sending PhotoSyncUtils.MSG_UPLOAD_RESULT to handlerSync,
		// which closes the progress dialog and shows the text. handlerSync is a field initialiser,
		// so it already exists here.
		mPhotoSyncUtils = new PhotoSyncUtils(this,mUserInfo,mDB,handlerSync);
		
		ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setUseWideViewPort(true);             //将图片调整到适合webview的大小
        ws.setLoadWithOverviewMode(true);        //缩放至屏幕的大小
        ws.setBuiltInZoomControls(false);		 //不使用内置缩放
        ws.setSupportZoom(false);				 //不支持缩放
        ws.setDisplayZoomControls(false);		 //隐藏webview缩放按钮
        ws.setDatabaseEnabled(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE); //设置不使用缓存的模式  
		ws.setDomStorageEnabled(true);
		ws.setAppCacheEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setBlockNetworkLoads(false);
		// Network images stay blocked while the page loads. onPageFinished lifts the block, so
		// text and layout arrive first.
		ws.setBlockNetworkImage(true);  //页面加载完毕后再显示网络图片
  
		// setMixedContentMode exists only from Lollipop (API 21) on, hence the version check.
		// Older versions keep their default mixed-content handling.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		} 
		
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(getApplicationContext(), "网络请求失败",
						Toast.LENGTH_SHORT).show();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			// Loads every URL in this same WebView and reports it as handled. Links therefore
			// never leave the activity for another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;

			}

			// Each page start opens the shared progress dialog with a loading message.
			// onPageFinished closes it, and closeProgressDialog also drops the instance.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i("****加载页面开始****");
				showProgressDialog("正在加载页面，请稍后...");
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("****加载页面结束****");
				closeProgressDialog();
				ws.setBlockNetworkImage(false);  //页面加载完毕后再显示图片
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler,
					SslError error) {
				// Only the primary error code is logged. After handler.cancel() the load of that
				// resource stops.
				Log.i("****https检验****"+error.getPrimaryError());
				// 证书校验失败时不继续加载
				handler.cancel();
			}

		});
		
		// The chrome client gets the name "ZWH5Frame" and the ZWH5FrameBase class. The superclass
		// initialization runs last, after the WebView and its clients are fully set up.
		wv.setWebChromeClient(new CustomChromeClient("ZWH5Frame", ZWH5FrameBase.class));
		super.initialization();
	}

	/**
	 * Dispatches one request from the page by exact module-name match; an unknown name does
	 * nothing. senderModuleName must not be null, because equals is called on it. Most branches
	 * catch only JSONException, so a missing key aborts that branch after a log line and the page
	 * gets no reply. Branches that start a screen for a result leave the reply to
	 * onActivityResult, through the stored jsCallback.
	 */
	public void actionStart(WebView webView,String senderModuleName,JSONObject senderData,final JsCallback jsCallback){
		this.jsCallback = jsCallback;
		
		Log.i("启动模块："+senderModuleName);
		//原生入口启动
		if(senderModuleName.equals("ZW_Frame_StartNativeModel")){
			Log.i("启动原生模块");
			
			try {
				// getString throws JSONException when modelName or modelCode is absent. Control
				// then jumps to the catch below and no screen is started.
				String modelName = senderData.getString("modelName").toString();
				String modelCode = senderData.getString("modelCode").toString();
				Log.i("modelName:" + modelName);
				Log.i("modelCode:" + modelCode);
				
				// roleFlg is only logged here; the branches below read it again to choose between
				// the two activities.
				if(roleFlg){
					Log.i("业务员,roleFlg:"+roleFlg);
				}else{
					Log.i("主管,roleFlg:"+roleFlg);
				}
				// Each four-digit code maps to one native screen or action, as its comment names
				// it. A code that matches no branch falls through to the final log line without
				// starting anything.
				if("0407".equals(modelCode)){//门店盘点
					if(roleFlg){
						MenuCheckStockActivity.actionStart(this);
					}else{
						MenuCheckStockActivity01.actionStart(this);
					}
				}else if("0408".equals(modelCode)){//资产盘点
					if(roleFlg){
						NewAssetsCustActivity.actionStart(this);
					}else{
						AssetsMenuActivity.actionStart(this);
					}
				}else if("0409".equals(modelCode)){//陈列费用申请
					if(roleFlg){
						DisplayCostsMenuActivity.actionStart(this);
					}else{
						DisplayCostsMenuActivity01.actionStart(this);
					}
				}else if("0410".equals(modelCode)){//绩效评分及时
					MenuMeritTimelyActivity.actionStart(this);
				}else if("0411".equals(modelCode)){//分数排名
					MenuScoreSortActivity.actionStart(this);
				}else if("0412".equals(modelCode)){//数据同步
					// Runs the network test and sync chain on handlerSync instead of opening a
					// screen.
					dataSync(this);
				}else if("0413".equals(modelCode)){//照片上传
					// Photo upload goes through PhotoSyncUtils, whose result comes back to
					// handlerSync as MSG_UPLOAD_RESULT.
					mPhotoSyncUtils.onClickUploadImage();
 				}else if("0414".equals(modelCode)){//支付商品
					MenuProductChooseActivity.actionStart(this);
				}else if("0415".equals(modelCode)){//计划分配
					MenuPlanAllotActivity.actionStart(this,"0");
				}else if("0417".equals(modelCode)){//报表tab
					MenuReportFormActivity.actionStart(this);
				}else if("0418".equals(modelCode)){//管理拜访
					MenuManagerVisitActivity.actionStart(this);
				}else if("0419".equals(modelCode)){//拜访轨迹
					// Only roleFlag "6" reads the department code, name and date from the payload.
					// For any other value MenuVisitLocusActivity receives three empty strings. For
					// example, roleFlag "2" gives deptCode "", deptName "" and selectDate "".
					Map<String, Object> map = CommonUtil.jsonToMap(senderData);
					String roleFlag = CommonUtil.convertZeroNull(map.get("roleFlag"));
					String deptCode = "";
					String deptName = "";
					String selectDate = "";
					Log.i("参数roleFlag:"+roleFlag);
					if(roleFlag != null && "6".equals(roleFlag)){
						deptCode = CommonUtil.convertZeroNull(map.get("deptCode"));
						deptName = CommonUtil.convertStringNull(map.get("deptName"));
						selectDate = CommonUtil.convertStringNull(map.get("selectDate"));
						Log.i("参数deptCode:"+deptCode);
						Log.i("参数deptName:"+deptName);
						Log.i("参数selectDate:"+selectDate);
					}
					MenuVisitLocusActivity.actionStart(this,deptCode,deptName,roleFlag,selectDate);
				}else if("0420".equals(modelCode)){
					AssetsTableActivity.actionStart(this);
				} else if ("0001".equals(modelCode)) {  //拜访内容->资产盘存
					// Codes 0001 to 0005 all need custId and visitTaskId in the payload. The
					// customer record is looked up in the local SalePointDB by custId before the
					// screen starts.
					String custId = senderData.getString("custId").toString();
					String visitTaskId = senderData.getString("visitTaskId").toString();
					Log.i("参数custId:" + custId);
					Log.i("参数visitTaskId:" + visitTaskId);
					SalePointEntity custInfo = mDB.getCustInfo(custId);
					AssetsCheckStockActivity.actionStart(this, custInfo, visitTaskId);
				}else if("0002".equals(modelCode)){//拜访内容->送货申请
					String custId = senderData.getString("custId").toString();
					String visitTaskId = senderData.getString("visitTaskId").toString();
					Log.i("参数custId:" + custId);
					Log.i("参数visitTaskId:" + visitTaskId);
					SalePointEntity custInfo = mDB.getCustInfo(custId);
					ApplicationDeliveryActivity.actionStart(this, custInfo, visitTaskId);
				}else if("0003".equals(modelCode)){//拜访内容->资产维修申请
					String custId = senderData.getString("custId").toString();
					String visitTaskId = senderData.getString("visitTaskId").toString();
					Log.i("参数custId:" + custId);
					Log.i("参数visitTaskId:" + visitTaskId);
					SalePointEntity custInfo = mDB.getCustInfo(custId);
					AssetRepairActivity.actionStart(this, custInfo, visitTaskId);
				}else if("0004".equals(modelCode)){//拜访内容->陈列申请
					String custId = senderData.getString("custId").toString();
					String visitTaskId = senderData.getString("visitTaskId").toString();
					Log.i("参数custId:" + custId);
					Log.i("参数visitTaskId:" + visitTaskId);
					SalePointEntity custInfo = mDB.getCustInfo(custId);
					DisplayApplyListActivity.actionStart(this, custInfo, custId);
				}else if("0005".equals(modelCode)){//拜访内容->门店资产变更申请
					String custId = senderData.getString("custId").toString();
					String visitTaskId = senderData.getString("visitTaskId").toString();
					Log.i("参数custId:" + custId);
					Log.i("参数visitTaskId:" + visitTaskId);
					SalePointEntity custInfo = mDB.getCustInfo(custId);
					AssetVariationActivity01.actionStart(this, custInfo);
				}
				
				Log.i("modelName:"+modelName+";modelCode:"+modelCode);
				
			} catch (JSONException e) {
				Log.i("启动原生页面异常");
				e.printStackTrace();
			}
		//H5入口跳转
		}else if(senderModuleName.equals("ZW_Frame_StartH5Model")){
			Log.i("启动H5模块");
			Intent intent = new Intent(this, H5WebView.class);
			try {
				String modelName = senderData.getString("modelName").toString();
				String modelCode = senderData.getString("modelCode").toString();
				String urlStr = senderData.getString("urlStr").toString();
				
				Log.i("modelName:"+modelName+";modelCode:"+modelCode+";urlStr"+urlStr);
				intent.putExtra("modelName", modelName);	
				intent.putExtra("modelCode", modelCode);
				intent.putExtra("urlStr", urlStr);
				
				this.startActivity(intent);
				
			} catch (JSONException e) {
				Log.i("启动H5页面异常");
				e.printStackTrace();
			}
			
		//拍照是否可用
		}else if(senderModuleName.equals("ZW_Camera_Available")){
			// The availability check is answered entirely by ZWH5FrameBase through jsCallback.
			ZWH5FrameBase.getCameraIsAvailable(webView, jsCallback);
			
		//照相
		}else if(senderModuleName.equals("ZW_Camera_TakePhoto")){
			Log.i("启动拍照模块");
			// Runs only when the WebView's context is an Activity; otherwise the request is
			// ignored and the page gets no reply.
			if(webView.getContext() instanceof Activity){
				try {
					Map<String, Object> map= CommonUtil.jsonToMap(senderData);
					// imageSize and compress are kept in fields for onActivityResult. An imageSize
					// of 0 there means the size is derived from the file. parseDouble and valueOf
					// throw NumberFormatException for non-numeric text, and the JSONException
					// handler below does not catch that.
					imageSize = Double.parseDouble(CommonUtil.convertZeroNull(map.get("imageSize")));
					compress = Double.valueOf((CommonUtil.convertZeroNull(map.get("compress"))));
				    imageName = CommonUtil.convertStringNull(map.get("imageName"));
					
					Log.i("拍照前，imageSize:"+imageSize+";compress:"+compress+";imageName:"+imageName);
					
					//拍照前先做生成文件的准备 
					String path = SDCardUtils.getLocalImgPath(this); 
					File file = new File(path);
				    if(!file.exists()) {
				    	file.mkdirs();
				    }
					//新照片名称：工号|时间
				    if(!imageName.contains(".")){
				    	imageName = mUserInfo.getEmpCode()+"|"+CommonUtil.getFirstImageName();
				    	Log.i("新拍照片,imageName:"+imageName);
				    }else{
				    	//重拍时先删除旧照片
				    	FileUtil.deleteFile(new File(path+imageName));
				    	Log.i("重拍照片,imageName:"+imageName);
				    }
					
					//照相
					try {
						//获取所有可拍照的应用
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// Lists every activity that handles ACTION_IMAGE_CAPTURE and launches the
						// first one from a system app. It starts that component directly with an
						// explicit output file. If no system camera is found, nothing starts and
						// the page gets no reply.
						List<ResolveInfo> cameraApps = this.getPackageManager().queryIntentActivities(intent, 0);  
						if (cameraApps != null && cameraApps.size() > 0) {
					        Iterator<ResolveInfo> its = cameraApps.iterator();  
					        //打开第一个系统相机
					        while (its .hasNext()) {  
					            ResolveInfo ri = its.next();  
					            /** 
					             * 获得该应用程序的启动Activity的name 
					             */  
					            String activityName = ri.activityInfo.name;  
					            /** 
					             * 获得应用程序的包名 
					             */  
					            String packageName = ri.activityInfo.packageName; 
					            
					            // FLAG_SYSTEM in the application flags marks a preinstalled system
					            // app. Third-party camera apps are skipped.
					            if((ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0){  
					            	Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
					            	it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  

					            	ComponentName cn = new ComponentName(packageName, activityName);  

					            	//指定要打开的相机activity
					            	it.setComponent(cn);   
					            	it.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					            	//指定照片的保存位置   
					            	Uri outputUri = Uri.fromFile(new File(path+"/"+imageName));   
					            	//设置输出   
					            	it.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);   
					            	//使用 startActivityForResult 启动这个摄像头intent   
					            	startActivityForResult(it, REQUEST_CODE_TAKEPHOTO);   
					            	// Stops after the first system camera, so at most one capture
					            	// activity is launched.
					            	break;
					            }	
					        }
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("****错误信息****："+e.toString());
				}
			}
			
		//照相多张
		}else if(senderModuleName.equals("ZW_Camera_TakePhoto_MULTI")){
			Log.i("启动拍照模块");
			if(webView.getContext() instanceof Activity){
				//初始化路径		
				String path = SDCardUtils.getImageTempPath(this,"");
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
				
				Intent intent = new Intent(this, MultiCameraAct.class);
				intent.putExtra("empCode", mUserInfo.getEmpCode());
				startActivity(intent);
			}
		//启动扫描二维码模块
		}else if (senderModuleName.equals("ZW_QRcode")) {
			Log.i("启动二维码模块");
			if(webView.getContext() instanceof Activity){
				// Both QR variants use REQUEST_CODE_QRCODE and differ only in the "type" extra (1
				// here, 2 below). Their results are handled in one place in onActivityResult.
				Intent intent = new Intent(webView.getContext(), ZbarScanActivity.class);
				intent.putExtra("type", 1);
				startActivityForResult(intent, REQUEST_CODE_QRCODE);
			}
			
		}else if (senderModuleName.equals("ZW_QRcode_AllInfo")) {
			Log.i("启动二维码模块");
			if(webView.getContext() instanceof Activity){
				Intent intent = new Intent(webView.getContext(), ZbarScanActivity.class);
				intent.putExtra("type", 2);
				startActivityForResult(intent, REQUEST_CODE_QRCODE);
			}
			
		//定位
		}else if(senderModuleName.equals("ZW_Map_NowLocation")){
			Log.i("启动定位模块");
			ZWH5FrameBase.getNowLocation(webView, jsCallback);
			
		//百度地图页面展示
		}else if(senderModuleName.equals("ZW_Map_StartPage")){
			Log.i("调起百度地图页面");
			// These defaults (0, 0, null, empty list) are what BaiduMapActivity receives when
			// parsing fails. The intent is started even after a JSONException, with whatever
			// values were read before the error.
			Integer mapZoomLevel = 0,distance = 0;
			String annotationAction = null;
			List<MapMenu> menuList = new ArrayList<MapMenu>();
			try {
				// The casts need JSON integers. A value such as 15.5 comes back as Double and
				// raises ClassCastException, which the JSONException handler does not catch.
				mapZoomLevel = (Integer)senderData.get("mapZoomLevel");
				distance = (Integer)senderData.get("distance");
				annotationAction = (String) senderData.get("annotationAction");
				

				JSONObject json = (JSONObject) senderData.get("menu");
				JSONObject jsonMenu1 = (JSONObject) json.get("menu1");
				JSONObject jsonMenu2 = (JSONObject) json.get("menu2");
				// menu1 is added before menu2, so the map screen gets them in that order. A
				// failure in menu2 still leaves menu1 in the list.
				addToList(menuList, jsonMenu1);
				addToList(menuList, jsonMenu2);

			} catch (JSONException e) {
				Log.e("数据解析有误");
				e.printStackTrace();

				Log.i("****错误信息****："+e.toString());
			}
			Intent intent = new Intent(this, BaiduMapActivity.class);
			intent.putExtra("mapZoomLevel", mapZoomLevel);
			intent.putExtra("distance", distance);
			intent.putExtra("annotationAction", annotationAction);
			intent.putExtra("menuList", (Serializable)menuList);
			startActivity(intent);
			
		//根据坐标获取两点间的距离
		}else if(senderModuleName.equals("ZW_Map_Distance")){
			Log.i("根据坐标获取两点间的距离");
			ZWH5FrameBase.getDistince(webView, senderData, jsCallback);
			
		//本地照片移动到待上传目录
		}else if(senderModuleName.equals("ZW_Photo_Save")){
			Log.i("本地照片移动到待上传目录");
			ZWH5FrameBase.imageMove(webView, senderData, jsCallback);
			
		//删除图片
		}else if(senderModuleName.equals("ZW_Photo_Delete")){
			Log.i("删除图片");
			ZWH5FrameBase.imageDelete(webView, senderData, jsCallback);
			
		//上传图片
		}else if(senderModuleName.equals("ZW_Photo_Upload")){
			List<Object> images = null;
			try {
				// The imgNames array must be present, or nothing is uploaded and the page gets no
				// reply. imageUpload reads the names again from the payload map.
				JSONArray jsons = senderData.getJSONArray("imgNames");
				images = CommonUtil.toList(jsons);
				Log.i("上传图片");
				imageUpload(webView, senderData, jsCallback, images);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("****错误信息****："+e.toString());
			}
			
		//上传所有图片
		}else if(senderModuleName.equals("ZW_Photo_UploadAll")){
			Log.i("上传所有图片");
			uploadImageAll(webView, jsCallback);
			
		//保存日志
		}else if(senderModuleName.equals("ZW_Log_Save")){		
			Log.i("保存日志");
			ZWH5FrameBase.saveLog(webView, senderData, jsCallback);
			
		//查看图片
		}else if(senderModuleName.equals("ZW_Photo_ViewPhotos")){
			Log.i("查看图片");
			ZWH5FrameBase.viewImg(webView, senderData, jsCallback);
			
		//保存图片
		}else if(senderModuleName.equals("ZW_Photo_SavePhotos")){
			Log.i("保存图片");
			ZWH5FrameBase.saveImg(webView, senderData, jsCallback);
			
		//webview回退操作
		}else if(senderModuleName.equals("ZW_Frame_WebView")){
			Log.i("webview操作");
			try {
				String actionCode = senderData.getString("actionCode").toString();
				String actionName = senderData.getString("actionName").toString();
				boolean isMainPage = senderData.getBoolean("isMainPage");
				
				if(actionCode.equals("01") && isMainPage){
					AlertDialogUtils.showQuitDialog01(this, R.string.title_quit, R.string.message_quit);
				}else if(actionCode.equals("0103")){
					//返回到原生页面
					finish();
				}else{
					webView.goBack();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("****错误信息****："+e.toString());
			}
			
		//调用数据库操作
		}else if(senderModuleName.equals("ZW_Frame_SQLITE")){
			Log.i("调用原生数据库操作");
			try {
				String action = senderData.getString("action").toString();
				String actionName = senderData.getString("actionName").toString();
				/*
				 * insert: 插入操作，参数：表名，字段map
				 * update：更新操作，参数：表名，字段map，主键map
				 * select：查询操作，参数：sql语句，字段列表
				 * delete：删除操作，参数：表名，主键map
				 * table：建表、删除表操作，参数：sql语句
				 */
				if("insert".equals(action)){
					String tableName = senderData.getString("tableName").toString();
					Map<String, Object> tableData = CommonUtil.toMap(senderData.getJSONObject("tableData"));
					String flg = mDB.insertAction(tableName, tableData);
					// Insert needs the message to equal the success text exactly. Update and
					// delete accept any message that ends with their success text.
					if(flg.equals("插入成功!")){
						ZWH5FrameBase.sentData(webView, jsCallback, "01", flg);
					}else{
						ZWH5FrameBase.sentData(webView, jsCallback, "02", flg);
					}
				}else if("update".equals(action)){
					String tableName = senderData.getString("tableName").toString();
					Map<String, Object> tableData = CommonUtil.toMap(senderData.getJSONObject("tableData"));
					Map<String, Object> primaryKey = CommonUtil.toMap(senderData.getJSONObject("primaryKey"));
					String flg = mDB.updateAction(tableName, tableData,primaryKey);
					if(flg.endsWith("更新成功！")){
						ZWH5FrameBase.sentData(webView, jsCallback, "01", flg);
					}else{
						ZWH5FrameBase.sentData(webView, jsCallback, "02", flg);
					}
				}else if("delete".equals(action)){
					String tableName = senderData.getString("tableName").toString();
					Map<String, Object> primaryKey = CommonUtil.toMap(senderData.getJSONObject("primaryKey"));
					String flg = mDB.deleteAction(tableName,primaryKey);
					if(flg.endsWith("删除成功！")){
						ZWH5FrameBase.sentData(webView, jsCallback, "01", flg);
					}else{
						ZWH5FrameBase.sentData(webView, jsCallback, "02", flg);
					}
				}else if("select".equals(action)){
					List<Object> fields = CommonUtil.toList(senderData.getJSONArray("fields"));
					String sql = senderData.getString("sql").toString();
					
					// Select returns its rows as a list of JSONObjects; each row holds the
					// requested fields.
					List<JSONObject> jo = new ArrayList<JSONObject>();
					jo = mDB.selectAction(sql, fields);
					if(jo.size() >= 0){
						ZWH5FrameBase.sentListData(webView, jsCallback, "01", "查询成功", jo);
					}else{
						ZWH5FrameBase.sentData(webView, jsCallback, "02", "查询失败");						
					}
				}else if("table".equals(action)){
					String sql = senderData.getString("sql").toString();
					String flg = mDB.tableAction(sql);
					if(flg.equals("操作成功！")){
						ZWH5FrameBase.sentData(webView, jsCallback, "01", flg);
					}else{
						ZWH5FrameBase.sentData(webView, jsCallback, "02", flg);
					}					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("****错误信息****："+e.toString());
			}
			
		//获取role
		}else if(senderModuleName.equals("ZW_Frame_MUNU_ROLES")){
			Log.i("获取menu和role");
			// Returns the menu and role string stored in the "menu" preferences, or an empty
			// string if it was never saved.
			SharedPreferences menuRole = getSharedPreferences("menu",MODE_PRIVATE);
			String menuAndRole = menuRole.getString("menuAndRole", "");
			ZWH5FrameBase.getMenu(webView, senderData, jsCallback, menuAndRole);
			
	    //修改坐标
		}else if(senderModuleName.equals("ZW_Frame_MODIFY_POINT")){
			Log.i("启动页面修改坐标");
			// The coordinate picked on ModifyPointActivity comes back under REQUEST_CODE_MODIFY
			// and is sent to the page as six-decimal latitude and longitude.
			Intent intent = new Intent(webView.getContext(), ModifyPointActivity.class);
			startActivityForResult(intent, REQUEST_CODE_MODIFY);
		
	    //拜访客户是否完成
		}else if(senderModuleName.equals("ZW_Frame_VISIT_CUST_CHECK")){
			Log.i("拜访客户完成任务验证");
			ZWH5FrameBase.visitCustCheck(webView, senderData, jsCallback);
		
		//分享到微信
		}else if(senderModuleName.equals("ZW_Frame_SHARE_TO_WEIXIN")){
			Log.i("分享到微信");
			ZWH5FrameBase.shareToWeiXin(webView, senderData, jsCallback);
			
		//自定义坐标中心点
		}else if(senderModuleName.equals("ZW_Frame_Self_Point")){
			Log.i("自定义坐标中心点");
			Log.i("启动页面修改坐标");
			try {
				Intent intent = new Intent(webView.getContext(), SetCenterPointActivity.class);
				double longitude = senderData.getDouble("longitude");
				double latitude = senderData.getDouble("latitude");
				intent.putExtra("longitude", longitude);
				intent.putExtra("latitude", latitude);
				Log.i("longitude:"+longitude+";latitude:"+latitude);
				// Shares REQUEST_CODE_MODIFY with ZW_Frame_MODIFY_POINT, so the chosen centre
				// point reaches the page in the same latitude/longitude reply.
				startActivityForResult(intent, REQUEST_CODE_MODIFY);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			//照相 前置
		}else if(senderModuleName.equals("ZW_Camera_TakePhotoFront")){
			Log.i("店头前置拍照");
			if(webView.getContext() instanceof Activity){
				try {
					Map<String, Object> map= CommonUtil.jsonToMap(senderData);
					imageSize = Double.parseDouble(CommonUtil.convertZeroNull(map.get("imageSize")));
					compress = Double.valueOf((CommonUtil.convertZeroNull(map.get("compress"))));
				    imageName = CommonUtil.convertStringNull(map.get("imageName"));
					
					Log.i("拍照前，imageSize:"+imageSize+";compress:"+compress+";imageName:"+imageName);
					
					//拍照前先做生成文件的准备 
					String path = SDCardUtils.getLocalImgPath(this); 
					File file = new File(path);
				    if(!file.exists()) {
				    	file.mkdirs();
				    }
					//新照片名称：工号|时间
				    if(!imageName.contains(".")){
				    	imageName = mUserInfo.getEmpCode()+"|"+CommonUtil.getFirstImageName();
				    	Log.i("新拍照片,imageName:"+imageName);
				    }else{
				    	//重拍时先删除旧照片
				    	FileUtil.deleteFile(new File(path+imageName));
				    	Log.i("重拍照片,imageName:"+imageName);
				    }
				    
				    // Unlike the rear camera branch, this always starts FrontCameraActivity
				    // directly, with no search for a system camera. Its result takes the same
				    // REQUEST_CODE_TAKEPHOTO path.
				    Intent intent = new Intent(this, FrontCameraActivity.class);
				    Uri outputUri = Uri.fromFile(new File(path+"/"+imageName));
					//设置位图的输出文件。
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
				    startActivityForResult(intent, REQUEST_CODE_TAKEPHOTO);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("****错误信息****："+e.toString());
				}
			}
			
		//启动横屏模块
		}else if(senderModuleName.equals("ZW_Frame_LANDSCAPE")){
			Intent intent = new Intent(webView.getContext(), MobileReportWebView.class);
			startActivity(intent);
			
		//ZW_Frame_GOBACK_MAIN
		}else if(senderModuleName.equals("ZW_Frame_GOBACK_MAIN")){
	    	Log.i("报表返回");
	    	this.finish();
	    
		//坐标最大最小值
		}else if(senderModuleName.equals("ZW_Frame_MODIFY_Sales")){
			Log.i("坐标最大最小值");
			
			try {
				double longitude = senderData.getDouble("longitude");
				double latitude = senderData.getDouble("latitude");
				
				// Builds a square of 500 m around the point. The latitude offset is radiusMeters
				// divided by meters per degree: 500 / 111293.636 ≈ 0.0044926 degrees. The
				// longitude offset grows as the cosine of the latitude shrinks. At latitude 30 the
				// code gets cos(3.14/180*30) ≈ 0.86617, so a degree spans about 96399 m and the
				// offset is about 0.0051867 degrees.
				double pi = 3.14;
				double degree = 111293.63611111112; //每度纬度对应的米数
				double radiusMeters = 500; //当前范围的邻域半径(米)
				// A unit multiplier of 1, so the offsets are plain degrees.
				double mUnitVal = 1d;
				
				//纬度、将距离换算为纬度差
			    double radiusLat = mUnitVal/degree*radiusMeters;
			    //最小纬度
			    final double minlat = latitude - radiusLat;
			    //最大纬度
			    final double maxlat = latitude + radiusLat;

				//当前纬度上每度经度对应的米数
			    double mpdPerjLng = degree*Math.cos(pi/180*latitude);
			    //经度、将距离换算为经度差
			    double radiusLng = mUnitVal/mpdPerjLng*radiusMeters;
			    //最小经度
			    final double minlng = longitude-radiusLng;
			    //最大经度
			    final double maxlng = longitude+radiusLng;
				
				// The reply is posted to the WebView's thread; it carries code "0" and the four
				// bounds as strings, in the order min/max longitude, then min/max latitude.
				webView.post(new Runnable() {					
					@Override
					public void run() {
						JSONObject data = CommonUtil.setResponseDataPoint("0", "成功", String.valueOf(minlng), String.valueOf(maxlng), String.valueOf(minlat), String.valueOf(maxlat));
						try {
							jsCallback.apply(data);
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						}
					}
				});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    
			
		//拜访客户是否完成
		}else if(senderModuleName.equals("ZW_Frame_VISIT_CUST_CHECK_ASSET")){
			Log.i("拜访客户完成任务验证");
			ZWH5FrameBase.visitCustCheckAsset(webView, senderData, jsCallback);
			
		//ZW_Product_Save	保存支付品项
		}else if(senderModuleName.equals("ZW_Product_Save")){
			
			try {
				// Stores the msg text under "payProduct" in the "Product" preferences and closes
				// the screen. commit writes synchronously, so the value is saved before finish.
				String str = senderData.getString("msg").toString();
				SharedPreferences product = getSharedPreferences("Product",MODE_PRIVATE);
				SharedPreferences.Editor editor = product.edit();
				editor.putString("payProduct", str);
				editor.commit();
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		    //H5页面打印小票	
		}else if(senderModuleName.equals("ZW_FRAME_PRINT_SDK_MENU")){
			try {
				// Rows for the print menu screen: the title row first, if present, then one row
				// per content entry's data array. "tabledata" is attached only when content is
				// non-empty. Any exception, including bitmap loading, is swallowed and the screen
				// is not started.
				ArrayList<List<String>>  res = new ArrayList<List<String>>();
				JSONArray titleArray = senderData.optJSONArray("title");
				JSONArray contentArray = senderData.optJSONArray("content");
				JSONArray bitmapArray =senderData.optJSONArray("bitmap");
				Intent intent = new Intent(webView.getContext(), BluetoothMenuActivity.class);
				if (titleArray != null && titleArray.length() > 0) {
					List<String> title = CommonUtil.toStringList(titleArray);
					res.add(title);
				}
				if (contentArray != null && contentArray.length() > 0) {
					for (int i = 0; i < contentArray.length(); i++) {
						JSONObject json = (JSONObject) contentArray.get(i);
						List<String> result=CommonUtil.toStringList(json.optJSONArray("data"));
						res.add(result);
					}
					intent.putExtra("tabledata", res);
				}
				if (bitmapArray!=null && bitmapArray.length()>0) {
					List<Bitmap> bitmapList = new ArrayList<Bitmap>() ;
					for (int i = 0; i < bitmapArray.length(); i++) {
						String url = (String) bitmapArray.get(i);
						// Each bitmap entry must be a string URL. The loaded Bitmaps are passed as
						// a Serializable list extra.
						Bitmap bitmap=CommonUtil.returnUrlToBitMap(webView.getContext(),url);
						bitmapList.add(bitmap);
					}
					intent.putExtra("bitmapdata", (Serializable)bitmapList);
				}
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (senderModuleName.equals("ZW_Frame_PRINT_SDK")) {
			try {
				// The manager and payload go into fields because print() reads them. If Bluetooth
				// is not connected, print() runs later from onActivityResult after
				// BluetoothActivity returns RESULT_OK. Otherwise it runs at once.
				printfESCManager = PrintfESCManager.getInstance(webView
						.getContext());
				this.senderData = senderData;
				if (!BluetoothManager.getInstance(this).isConnect()) {
					ToastUtils.showCenterToast(this, "请先连接蓝牙");
					Intent intent1 = new Intent(this, BluetoothActivity.class);
					startActivityForResult(intent1, REQUEST_BLUETOOTH_OPEN);
				} else {
					print();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Prints a receipt from the stored senderData in fixed order: the title, then the
	 * custInfoContent, productConent and payforInfoContent blocks, each with its own margin and
	 * spacing. A row of five empty cells is printed centred before the payment block. The payload
	 * must contain all three content objects, because each is dereferenced without a null check.
	 */
	private void print() {
		try {
			String title = senderData.optString("title");
			ArrayList<String> titles = new ArrayList<String>();
			ArrayList<List<String>> titleList = new ArrayList<List<String>>();
			titles.add(title);
			titleList.add(titles);
			// Font size "0" maps to default and "1" to large. Any other value, including a missing
			// key (optString gives ""), maps to extra large.
			if ("0".equals(senderData.optString("titleFontSize"))) {
				printfESCManager.setDefaultPrinterFontSize();
			} else if ("1".equals(senderData.optString("titleFontSize"))) {
				printfESCManager.setLargeFontSize();
			} else {
				printfESCManager.setExtraLargeFontSize();
			}
			// "left" maps to position 0 and "middle" to 1. Anything else, including a missing key,
			// maps to position 2.
			if ("left".equals(senderData.optString("titleFontLocation"))) {
				printfESCManager
						.setShowPosition(0);
			} else if ("middle".equals(senderData
					.optString("titleFontLocation"))) {
				printfESCManager
						.setShowPosition(1);
			} else {
				printfESCManager
						.setShowPosition(2);
			}
			// optBoolean returns false when the key is missing, so the title is printed without
			// bold by default.
			if (senderData.optBoolean("isTitleWeight")) {
				printfESCManager.setPrinterBold();
			} else {
				printfESCManager.setPrinterNoBold();
			}

			CommonUtil.receiptPrintf("0", "0", printfESCManager, titleList);
			//list收集
			ArrayList<List<String>> contents = new ArrayList<List<String>>();

			JSONObject custInfoContent = senderData
					.optJSONObject("custInfoContent");
			String marginLeft = custInfoContent.optString("marginLeft");
			String itemSpacing = custInfoContent.optString("itemSpacing");
			JSONArray contentArray = custInfoContent.optJSONArray("content");
			if (contentArray != null && contentArray.length() > 0) {
				for (int i = 0; i < contentArray.length(); i++) {
					JSONObject json = (JSONObject) contentArray.get(i);
					JSONArray asJsonArray = json.optJSONArray("data");
					List<String> result = CommonUtil.toStringList(asJsonArray);
					contents.add(result);
				}
				// Font, bold and position are reset before each block, since the title settings
				// stay on the printer manager otherwise.
				printfESCManager.setDefaultPrinterFontSize();
				printfESCManager.setPrinterNoBold();
				printfESCManager.setShowPosition(0);
				CommonUtil.receiptPrintf(marginLeft, itemSpacing,printfESCManager, contents);
				// contents is reused for the next block, so it must be emptied after each print.
				contents.clear();
			}


			JSONObject productConent = senderData.optJSONObject("productConent");
			marginLeft = productConent.optString("marginLeft");
			itemSpacing = productConent.optString("itemSpacing");
			JSONArray productcontentArray = productConent.optJSONArray("content");
			if (productcontentArray != null && productcontentArray.length() > 0) {
				for (int i = 0; i < productcontentArray.length(); i++) {
					JSONObject json = (JSONObject) productcontentArray.get(i);
					JSONArray asJsonArray = json.optJSONArray("data");
					List<String> result = CommonUtil.toStringList(asJsonArray);
					contents.add(result);
				}
				printfESCManager.setShowPosition(0);
				printfESCManager.setDefaultPrinterFontSize();
				printfESCManager.setPrinterNoBold();
				CommonUtil.receiptPrintf(marginLeft, itemSpacing,printfESCManager, contents);
				contents.clear();
			}
			String res = "";
			ArrayList<String> ress = new ArrayList<String>();
			ArrayList<List<String>> resList = new ArrayList<List<String>>();
			// Five empty strings form one blank row. lastReceiptPrintf prints it with centred
			// position and zero margin and spacing.
			for (int i = 0; i < 5; i++) {
				ress.add(res);
			}
			resList.add(ress);

			printfESCManager.setShowPosition(1);
			CommonUtil.lastReceiptPrintf("0", "0", printfESCManager, resList);

			JSONObject payforInfoContent = senderData
					.optJSONObject("payforInfoContent");
			marginLeft = payforInfoContent.optString("marginLeft");
			itemSpacing = payforInfoContent.optString("itemSpacing");
			JSONArray content = payforInfoContent.optJSONArray("content");
			if (content != null && content.length() > 0) {
				for (int i = 0; i < content.length(); i++) {
					JSONObject json = (JSONObject) content.get(i);
					JSONArray asJsonArray = json.optJSONArray("data");
					List<String> result = CommonUtil.toStringList(asJsonArray);
					contents.add(result);
				}
				printfESCManager.setDefaultPrinterFontSize();
				printfESCManager.setPrinterNoBold();
				printfESCManager.setShowPosition(0);
				CommonUtil.receiptPrintf(marginLeft, itemSpacing,printfESCManager, contents);
				contents.clear();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Each menu object must have menuName, menuCode and menuUrl. get throws JSONException on a
	 * missing key, and the map branch then opens with whatever menus were added before.
	 */
	private void addToList(List<MapMenu> menuList, JSONObject jsonObject) throws JSONException {
		MapMenu mapMenu = new MapMenu();
		mapMenu.setMenuName(jsonObject.get("menuName").toString());
		mapMenu.setMenuCode(jsonObject.get("menuCode").toString());
		mapMenu.setMenuUrl(jsonObject.get("menuUrl").toString());
		menuList.add(mapMenu);
	}
	
	
	
	/**
	 * Without a connection, only a toast is shown. With one, the progress dialog opens and the
	 * network test starts on the current IP from NetUtils. Later steps arrive as messages on
	 * handlerSync.
	 */
	protected void dataSync(Context mContext){
		//未联网
		if(!NetUtils.isConnected(mContext)){
			ToastUtils.showCenterToast(mContext, R.string.message_net_error);
		}else{
			//网络测试，并且同步
			showProgressDialog("数据上传中，请等待...");
			uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext));
		}
	}
	
	/**
	 * 显示进度对话框
	 */
	protected void showProgressDialog(String message) {
		// The dialog is created once and then only gets a new message. Because closeProgressDialog
		// sets it to null, the next call after a close creates a fresh one.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(this, message, false, null);
		} else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	/**
	 * 关闭进度对话框
	 */
	protected void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Set to null even if the dialog was not showing, so a later show always builds a new
		// instance.
		mProgressDialog =null;
	}
	
	private void uploadSyncBaseOnNet(final String ip){
		//网络测试
		final StringBuilder netTestAddress = new StringBuilder();
		netTestAddress.append("http://").append(ip).append(NetUtils.getNetTestUrl());
		
		NetUtils.sendHttpRequest(netTestAddress.toString(), new NetUtils.HttpCallbackListener() {

			@Override
			public void onFinish(String response) {
				// A response equal to NetUtils.FLAG_NET_WORK means the server is reachable, and
				// message 292 starts the data sync. Any other body counts as a failure and takes
				// the fallback path.
				if(NetUtils.FLAG_NET_WORK.equals(response)){
					//同步数据
					handlerSync.sendEmptyMessage(292);
				} else {
					//尝试其他IP，全部失败后通知该网络无法链接
					if(mTryIpCount<ConfigSync.getIPs.size()){
						handlerSync.sendEmptyMessage(296);
						Log.i("NetWork Test:" + ip);
					}else{
						handlerSync.sendEmptyMessage(293);
						Log.i("NetWork Test :All IP' NetWork Is Break !");	
					}
				}			
			}

			@Override
			public void onError(boolean error) {
				// Only error == true starts a fallback. With false nothing is sent, so the
				// progress dialog stays open.
				if(error){
					//尝试其他IP，全部失败后通知该网络无法链接
					if(mTryIpCount<ConfigSync.getIPs.size()){
						handlerSync.sendEmptyMessage(296);
						Log.i("NetWork Test:" + ip);
					}else{
						handlerSync.sendEmptyMessage(293);
						Log.i("NetWork Test :All IP' NetWork Is Break !");	
					}
				}			
			}
			
		});
	}
	
	/**
	 * 同步数据
	 */
	private void uploadSyncData() {
		//初始化同步操作
		SyncInfo syncInfo = setSyncInfo();
		SyncOperation syncOperation = new SyncOperation(getApplicationContext(),handlerSync,false,true,syncInfo);		
		syncOperation.execute();		
	}

	/**
	 * 设置同步操作
	 */
	protected SyncInfo setSyncInfo() {
		//增量同步
		SyncInfo syncInfo = new SyncInfo();
		syncInfo.setCompanyName("pec");
		syncInfo.setEmpId(mUserInfo.getLoginId());
		syncInfo.setPwd(mUserInfo.getPassWord());
		syncInfo.setEmpCode(mUserInfo.getLoginId());
		
		Log.i("****roleFlg："+"****"+roleFlg);
		if(roleFlg){
			ConfigSync.key_sync_base = getResources().getString(R.string.key_sync_base_ecrc);
			Log.i("****业务员："+"****"+ConfigSync.key_sync_base);
		}else{
			ConfigSync.key_sync_base = getResources().getString(R.string.key_sync_base_manager);
			Log.i("****主管："+"****"+ConfigSync.key_sync_base);
		}
		Log.i("增量同步:"+ConfigSync.key_sync_base);
		syncInfo.setPackageName(ConfigSync.key_sync_base);
		
		
		return syncInfo;
	}	
	
	/**
	 * HandlerSync接口
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handlerSync = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			
			// 292 follows a successful network test and starts the sync.
			case 292:
				//同步数据到服务器
				uploadSyncData();
				break;
			// 293 means every address failed: the dialog closes and a network error toast is
			// shown.
			case 293:
				//同步中断，提示状态
				closeProgressDialog();
				ToastUtils.showCenterToast(CommonWebBridgeActivity.this,R.string.message_net_error);
				break;
				
			// 294 carries a Bundle with the boolean "SUCCESSFUL". On failure "ERROR" must be
			// present, because toString is called on it.
			case 294:
				//同步完成
				closeProgressDialog();
				Bundle bundle = msg.getData();
				boolean syncRes = bundle.getBoolean("SUCCESSFUL");
				if(syncRes) { 
					//保存成功同步时间
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					SharedPreferences shared = getSharedPreferences("update", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = shared.edit();
					String time = sdf.format(new Date());
					editor.putString("updateTime", time);
					editor.commit();
					Log.i("同步成功时间："+time);
					showSyncResult(syncRes,"");
				} else {
					showSyncResult(syncRes,bundle.getString("ERROR").toString());
				}				
				break;
			// 291 replaces the progress text by closing the dialog and opening a new one with the
			// "msg" string from the bundle.
			case 291:
				//关闭原有提示弹框，显示新的提示信息
				closeProgressDialog();
				Bundle bundleMsg = msg.getData();
				String message = bundleMsg.getString("msg");
				showProgressDialog(message);
			    break;
			// 296 reads the fallback address at the current index before incrementing it, so the
			// first fallback uses getIPs[0].
			case 296:
				//尝试其他IP
				String tryIP = ConfigSync.getIPs.get(mTryIpCount);
				mTryIpCount = mTryIpCount+1;
				uploadSyncBaseOnNet(tryIP);
				break;
			// Upload results from PhotoSyncUtils and from uploadImage both arrive here. msg.obj is
			// the text shown in the dialog.
			case PhotoSyncUtils.MSG_UPLOAD_RESULT:
				//照片上传结果
				closeProgressDialog();
				AlertDialogUtils.showInfoDialog(CommonWebBridgeActivity.this, msg.obj.toString());
				break;
			default:
				break;
			}
		};
	};
	
	
	/**
	 * On success, a dialog offers photo upload, and confirming starts
	 * PhotoSyncUtils.onClickUploadImage. On failure, only a toast with the error text is shown.
	 */
	protected void showSyncResult(boolean res,String error){
		//同步成功弹框显示
		if(res){
			String message = "数据同步成功！";
			View uploadConfirm  = LayoutInflater.from(this).inflate(R.layout.confirm_dialog, null);
			final Dialog dialog = new Dialog(this,R.style.Dialog_No_Border);
			dialog.setContentView(uploadConfirm);
			TextView title = (TextView)uploadConfirm.findViewById(R.id.textView_title_center);
			TextView content = (TextView)uploadConfirm.findViewById(R.id.textView_content);
			Button buttonSelect = (Button)uploadConfirm.findViewById(R.id.button_select);
			Button buttonCancel = (Button)uploadConfirm.findViewById(R.id.button_cancel);
			
			title.setText("同步结果");
			content.setText(message+"是否要上传照片？");
			buttonSelect.setText(getResources().getString(R.string.string_ok));
			buttonCancel.setText(getResources().getString(R.string.string_cancel));
			
			buttonSelect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//确定，上传照片
					mPhotoSyncUtils.onClickUploadImage();
					dialog.dismiss();
				}
			});
			
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.show();
			// The size is set after show().
			DialogUtils.setHeightWidth(this,dialog);			
		}else{
			//同步失败提示
			String message = String.format("数据同步失败：%s", error).toString();
			ToastUtils.showCenterToast(this,message);
		}
	}
	
	/**
	 * 上传所有图片
	 * */
	public void onClickUploadImage() {
		int net = NetUtils.getAPNType(this);
		View uploadConfirm = LayoutInflater.from(this).inflate(
				R.layout.confirm_dialog, null);
		dialog = new Dialog(this, R.style.Dialog_No_Border);
		dialog.setContentView(uploadConfirm);
		TextView title = (TextView) uploadConfirm
				.findViewById(R.id.textView_title_center);
		TextView content = (TextView) uploadConfirm
				.findViewById(R.id.textView_content);
		Button buttonSelect = (Button) uploadConfirm
				.findViewById(R.id.button_select);
		Button buttonCancel = (Button) uploadConfirm.findViewById(R.id.button_cancel);

		title.setText(getResources().getString(R.string.title_default));
		if (net == -1) {
			content.setText("网络连接失败，请检查网络连接。");
			buttonCancel.setVisibility(View.GONE);
		} else {
			String netType = net == 1 ? "WIFI" : "GPRS";
			content.setText("当前网络: "+netType+",您是否要上传照片？");

			buttonSelect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					uploadImage();
					dialog.dismiss();
				}
			});

			buttonCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		dialog.show();
		DialogUtils.setHeightWidth(this, dialog);
	}


	/**
	 * 上传照片
	 * */
	protected void uploadImage() {
		showProgressDialog("图片上传中...");
		// 开启新线程
		new Thread(new Runnable() {
			public void run() {
				// 清除多余的多媒体缓存
				clearSurplusMedia();
				
				int uploadedCount = 0,uploadFailedCount=0;
				MultimediaUpload up = new MultimediaUpload(CommonWebBridgeActivity.this);
				imageList = up.getFileList();
				StringBuilder exception = new StringBuilder();
				
				int i;
				for (i = 0; i < imageList.size(); i++) {
					try {
						boolean res = up.uploadFiles(
								imageList.get(i), "001", mUserInfo.getEmpCode(),
								GlobalApplication.ws_MediaNameSpace, GlobalApplication.ws_MediaMethodName,
								GlobalApplication.ws_MediaTransputServiceURL);
						if (res) {
							uploadedCount++;
							// A file is deleted only after a confirmed upload, so failed files
							// stay on disk for the next attempt.
							imageList.get(i).delete();
						} else {
							uploadFailedCount++;
						}

					} catch (Exception e) {
						Log.e("Exception", e);
						uploadFailedCount++;
						// Each failure that threw adds a numbered line, so the summary lists the
						// reasons in order.
						exception.append(uploadFailedCount).append(":").append(e.toString()).append("\n");
					}
				}
				
				// When no file was uploaded, the result is the "no images" text, even if files
				// were tried and failed.
				if(uploadedCount>0){
					Message message = CommonWebBridgeActivity.this.handlerSync.obtainMessage(
							PhotoSyncUtils.MSG_UPLOAD_RESULT, "已操作文件数:"+i+"个。\n文件总数:"+i+"个。\n已上传:"+uploadedCount+"个。\n未上传:"+uploadFailedCount+"个。\n未上传的照片请稍后继续尝试\n异常个数"+uploadFailedCount+"\n异常原因:\n"+exception.toString());
					Log.i("照片上传:已操作文件数:"+i+"个。\n文件总数:"+i+"个。\n已上传:"+uploadedCount+"个。\n未上传:"+uploadFailedCount+"个。\n未上传的照片请稍后继续尝试\n异常个数"+uploadFailedCount+"\n异常原因:\n"+exception.toString());
					CommonWebBridgeActivity.this.handlerSync.sendMessage(message);
				}else{
					Message message = CommonWebBridgeActivity.this.handlerSync.obtainMessage(
							PhotoSyncUtils.MSG_UPLOAD_RESULT, "暂无上传图片!");
					CommonWebBridgeActivity.this.handlerSync.sendMessage(message);
				}
				
				imageList.clear();
			}
			}).start();
	}

	/**
	 * 上传照片
	 * */
	protected void uploadImage01(final WebView webView,final JsCallback jsCallback) {
		// imageList is copied and then cleared before the worker starts. Further imageUpload calls
		// can queue new files without touching the list being uploaded. The reply is "0" if at
		// least one file uploaded and "1" otherwise. It is posted to the WebView's thread, which
		// also closes the progress dialog.
		showProgressDialog("图片上传中...");
		final List<File> files = new ArrayList<File>(imageList);
		imageList.clear();
		// 开启新线程
		new Thread(new Runnable() {
			public void run() {
				// 清除多余的多媒体缓存
				clearSurplusMedia();
				
				int uploadedCount = 0,uploadFailedCount=0;
				MultimediaUpload up = new MultimediaUpload(CommonWebBridgeActivity.this);
				for (int i = 0; i < files.size(); i++) {
					try {
						boolean res = up.uploadFiles(
								files.get(i), "001", mUserInfo.getEmpCode(),
								GlobalApplication.ws_MediaNameSpace, GlobalApplication.ws_MediaMethodName,
								GlobalApplication.ws_MediaTransputServiceURL);
						if (res) {
							uploadedCount++;
							// Deleting after success keeps the file out of any later upload.
							files.get(i).delete();
						} else {
							uploadFailedCount++;
						}

					} catch (Exception e) {
						Log.e("Exception", e);
						uploadFailedCount++;
					}
				}
				
				final int successCount = uploadedCount;
				webView.post(new Runnable() {
					@Override
					public void run() {
						closeProgressDialog();
						try {
							JSONObject data ;
							if(successCount > 0){
								data = CommonUtil.setResponseData("0", "上传图片成功", "", "");
								Log.i("上传图片成功");
							} else {
								data = CommonUtil.setResponseData("1", "上传图片失败", "", "");
								Log.i("上传图片失败");
							}
							jsCallback.apply(data);
						} catch (Exception e) {
							Log.e("上传图片成功异常："+e.getMessage());
							e.printStackTrace();
						}
					}
				});
			}
		}).start();
	}
	
	//上传所有图片
	protected void uploadImageAll(final WebView webView,final JsCallback jsCallback) {
		// 开启新线程
		new Thread(new Runnable() {
			// Unlike uploadImage, no progress dialog is shown. The reply code is "01" with the
			// count of uploaded files, "00" when all uploads failed, and "02" when there was
			// nothing to upload. The result is built in the data field on the worker thread, then
			// posted to the WebView's thread for the callback.
			public void run() {
				// 清除多余的多媒体缓存
				clearSurplusMedia();
				int uploadCount = 0,uploadFailedCount=0;
				MultimediaUpload up = new MultimediaUpload(CommonWebBridgeActivity.this);
				//获取图片列表
				imageList = up.getFileList();
				if(imageList.size()>0){
					StringBuilder exception = new StringBuilder();
					for (int i = 0; i < imageList.size(); i++) {
						try {
							boolean res = up.uploadFiles(imageList.get(i), "001", mUserInfo.getEmpCode(),
									GlobalApplication.ws_MediaNameSpace, GlobalApplication.ws_MediaMethodName,
									GlobalApplication.ws_MediaTransputServiceURL);
							if (res) {
								uploadCount++;
								imageList.get(i).delete();
							} else {
								uploadFailedCount++;
							}

						} catch (Exception e) {
							Log.e("Exception", e);
							uploadFailedCount++;
							exception.append(uploadFailedCount).append(":").append(e.toString()).append("\n");
						}
					}
					if(uploadCount > 0){
						data = CommonUtil.setResponseData("01", "上传图片成功", "uploadCount", uploadCount+"");
						Log.i("上传图片成功");
					} else {
						data = CommonUtil.setResponseData("00", "上传图片失败", "uploadCount", "0");
						Log.i("上传图片失败");
					}
					imageList.clear();
				}else{
					data = CommonUtil.setResponseData("02", "当前没有照片需要上传", "uploadCount", "0");
					Log.i("当前没有照片需要上传");
				}
				webView.post(new Runnable() {
					@Override
					public void run() {
						try {
							jsCallback.apply(data);
						} catch (Exception e) {
							Log.e("上传图片成功异常："+e.getMessage());
							e.printStackTrace();
						}
					}
				});
			}
		}).start();
	}
	/**
	 * 清除多余的多媒体缓存文件及其数据库记录
	 * */
	protected void clearSurplusMedia() {
		// For each surplus media id, both the image file and its temp copy are deleted, then all
		// ids are removed from the database in one call. It runs on the upload worker threads,
		// before any file list is read.
		List<String> multimediaList = mDB
				.getSurplusMultimedia("1");// 多余的多媒体文件ID集合

		// 循环清除缓存文件
		int ImageCount = multimediaList.size();
		for (int i = 0; i < ImageCount; i++) {

			// 删除多媒体文件
			String filePath = SDCardUtils.getImagePath(this,
					multimediaList.get(i));

			File selectfile = new File(filePath);
			SDCardUtils.deleteFile(selectfile);

			String imagePath = SDCardUtils.getImageTempPath(this, multimediaList.get(i));
			File tempfile = new File(imagePath);
			SDCardUtils.deleteFile(tempfile);
		}

		// 删除数据库数据
		mDB.deleteMultimediaData(multimediaList);
	}

	/**
	 * Written by the uploadImageAll worker and read by the Runnable it posts to the WebView.
	 */
	private JSONObject data;

	/**
	 * Builds each path as the local image folder plus the name. Only existing files are queued,
	 * and missing names are skipped without notice. The upload and the page reply are then handled
	 * by uploadImage01.
	 */
	public void  imageUpload(final WebView webView, final JSONObject senderData, final JsCallback jsCallback, final  List<Object> images) {
		try {
			Map<String, Object> map = CommonUtil.jsonToMap(senderData);
			List<String> imageNames = (ArrayList<String>) map.get("imgNames");
			
			String photoPath = "";
			for (String imageName : imageNames) {
				photoPath = SDCardUtils.getLocalImgPath(webView.getContext())+imageName;
				File imageFile = new File(photoPath);
				if(imageFile.exists()){
					imageList.add(imageFile);
				}
			}
			uploadImage01(webView,jsCallback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.common_webview;
	}

	@Override
	protected void bindListener() {

	}

	@Override
	protected void unbindListener() {

	}

	@Override
	public void onClick(View v) {
		// Left title button closes the activity; right title button reloads the current page.
		switch (v.getId()) {
			case R.id.title_bar_left:
				finish();
				break;
			case R.id.title_bar_right:
				wv.reload();
				break;
		}
	}
	
	/**
	 * Passes the injected name and class to InjectedChromeClient. Alert and prompt handling are
	 * left to that superclass. The only added behaviour is the progress bar: visible with the
	 * current value below 100, hidden at 100.
	 */
	public class CustomChromeClient extends InjectedChromeClient {
		public CustomChromeClient(String injectedName, Class injectedCls) {
			super(injectedName, injectedCls);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			System.out.println("加载页面中" + newProgress);
			if (newProgress == 100) {
				// 加载完毕
				pb.setVisibility(View.GONE);

			} else {
				// 未加载完毕
				pb.setVisibility(View.VISIBLE);
				pb.setProgress(newProgress);
			}
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}
	
	
	@Override
	public void releaseMemory() {
		// Only asks the VM to run garbage collection; nothing is released explicitly.
		System.gc();
	}


	@Override
	protected void onDestroy() {
		// The WebView's children are removed before destroy(). Unregistering stops EventBus from
		// delivering events to this finished activity.
		super.onDestroy();
		wv.removeAllViews();
		wv.destroy();
		
		if(EventBus.getDefault().isRegistered(this)){//加上判断  
		      EventBus.getDefault().unregister(this);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the photo settings if the activity is destroyed while the camera runs. The
		// restored imageName then points onActivityResult at the file the camera wrote.
		super.onSaveInstanceState(outState);
		
		outState.putDouble("imageSize", imageSize);  
		outState.putDouble("compress", compress);  
		outState.putString("imageName", imageName);
		Log.i("onSaveInstanceState()");
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		imageSize = savedInstanceState.getDouble("imageSize");
		compress = savedInstanceState.getDouble("compress");
		// The default "" makes a missing name take the "拍照异常" reply in onActivityResult.
		imageName = savedInstanceState.getString("imageName", "");
		Log.i("onRestoreInstanceState()");
	}
	

	/**
	 * Extra key the QR scan results are read from in onActivityResult.
	 */
	private static final String DECODED_CONTENT_KEY = "codedContent";
	private static final String DECODED_BITMAP_KEY = "codedBitmap";
	/**
	 * Target photo size from the page; 0 makes onActivityResult derive it from the file size and
	 * compress.
	 */
	private double imageSize;
	private double compress;
	/**
	 * Set by the ZW_Frame_PRINT_SDK branch and read by print(). They must be set before print()
	 * runs, including the delayed run after the Bluetooth screen.
	 */
	private PrintfESCManager printfESCManager;
	private JSONObject senderData;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("onCreate");
        
        // Finishes at once when this start only brought an existing task to the front.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("onResume");
		// Only logs the total and free space of external storage (when the SD card is enabled) and
		// of internal data storage.
		File sdcard = Environment.getExternalStorageDirectory();
		String externalStorageInfo = getMemoryInfo(sdcard);
		
		File data = Environment.getDataDirectory();
		String internalStorageInfo = getMemoryInfo(data);
		
		//实际上的手机外部存储空间
		if(SDCardUtils.isSDCardEnable()){
			Log.i("手机外部存储："+externalStorageInfo);
		}
		Log.i("手机内部存储:"+internalStorageInfo);
	}
	
	private String getMemoryInfo(File file){
		// Total and free space are block counts times block size. For example, 1,000,000 blocks of
		// 4096 bytes give 4,096,000,000 bytes, which Formatter renders as a readable size.
		StatFs stat = new StatFs(file.getPath());
		//获取block的大小和个数；
		long blockSize = stat.getBlockSize(); 
		long totalBlocks = stat.getBlockCount();
		//获取未使用block的个数；
		long availableBlocks = stat.getAvailableBlocks();
		
		String totalSize = Formatter.formatFileSize(this, totalBlocks*blockSize);
		String availableSize = Formatter.formatFileSize(this, availableBlocks*blockSize);
		
		return "总空间:"+totalSize+",可用空间:"+availableSize;
	}
	
	/*
	 * MemTotal: 所有可用RAM大小（即物理内存减去一些预留位和内核的二进制代码大小）
	 * MemFree: 被系统留着未使用的内存
	 * Buffers: 用来给文件做缓冲的大小
	 * Cached: 被高速缓冲存储器（cache memory）用的内存的大小（等于 diskcache minus SwapCache ）
	 * SwapCached:swap 缓存的大小，Android很少使用swap的，经常为0。
	 * 被高速缓冲存储器（cache memory）用来交换空间的大小,用来在需要的时候很快的被替换而不需要再次打开I/O端口
	 * Active: 在活跃使用中的缓冲或高速缓冲存储器页面文件的大小，除非非常必要，否则不会被移作他用
	 * Inactive: 在不经常使用中的缓冲或高速缓冲存储器页面文件的大小，可能被用于其他途径
	 * SwapTotal: 交换空间的总大小
	 * SwapFree: 未被使用交换空间的大小
	 * */
	public void englishToChinese(){
		// Only writes a Chinese explanation of each /proc/meminfo field to the log.
		Log.i("MemTotal: 所有可用RAM大小（即物理内存减去一些预留位和内核的二进制代码大小）");
		Log.i("MemFree:被系统留着未使用的内存");
		Log.i("Buffers: 用来给文件做缓冲的大小");
		Log.i("Cached: 被高速缓冲存储器（cache memory）用的内存的大小（等于 diskcache minus SwapCache ）");
		Log.i("SwapCached:swap 缓存的大小，Android很少使用swap的，经常为0。被高速缓冲存储器（cache memory）用来交换空间的大小,用来在需要的时候很快的被替换而不需要再次打开I/O端口");
		Log.i("Active: 在活跃使用中的缓冲或高速缓冲存储器页面文件的大小，除非非常必要，否则不会被移作他用");
		Log.i("Inactive: 在不经常使用中的缓冲或高速缓冲存储器页面文件的大小，可能被用于其他途径");
		Log.i("SwapTotal: 交换空间的总大小");
		Log.i("SwapFree: 未被使用交换空间的大小");
		
	}
	
	public  void getTotalMemory() {
		// Logs each line of /proc/meminfo with a "---" prefix. Closing the BufferedReader also
		// closes the FileReader beneath it, so the FileReader is closed directly only when the
		// BufferedReader was never created.
		String path = "/proc/meminfo";// 系统内存信息文件
		String content = null;
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader(path);

			br = new BufferedReader(fr, 8192);
			while ((content = br.readLine()) != null) {
				Log.i("---"+content);
			}
		} catch (IOException e) {
			Log.e("Exception", e);
		} finally {
			try {
				if (br != null) {
					br.close();
				} else if (fr != null) {
					fr.close();
				}
			} catch (IOException e) {
				Log.e("Exception", e);
			}
		}
		
	}
	
	
	/**
	 * Sticky delivery on the main thread means a photo list posted before registration still
	 * arrives. A non-empty list is sent as Gson JSON with code "01"; an empty one sends "02" with
	 * null photos. jsCallback must already be set by an earlier actionStart.
	 */
	@Subscribe(sticky = true,threadMode = ThreadMode.MAIN) //接收多张拍照的结果
	public void getEventBusMsg(List<PhotoInfo> photos){
		try {
			infos.clear();
			infos.addAll(photos);
			if(infos.size() > 0){
				Log.i("照片数量为:"+infos.size());
				Gson gson = new Gson();
				String json = gson.toJson(infos);
				Log.i("json："+json);
				JSONObject returnData = CommonUtil.setResponseData("01", "拍照成功", "photos", json);
				jsCallback.apply(returnData);
				Log.i("拍照成功");
			}else{
				JSONObject returnData = CommonUtil.setResponseData("02", "拍照失败", "photos", null);
				jsCallback.apply(returnData);
				Log.i("拍照失败:"+returnData.toString());
			}
		} catch (JsCallback.JsCallbackException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Only RESULT_OK is handled; a cancelled camera, scan or picker gives the page no reply.
	 */
	@Override
	protected void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_TAKEPHOTO:
				Log.i("拍照后，imageSize:"+imageSize+";compress:"+compress+";imageName:"+imageName);
				
				String photoPath = SDCardUtils.getLocalImgPath(this)+imageName;
				File imageFile = new File(photoPath);
				
				try {
					//数据异常
					if(imageName.equals("")){
						JSONObject returnData = CommonUtil.setImgResponseData("02", "拍照异常", imageName, "");
						jsCallback.apply(returnData);
						Log.i("拍照异常:"+returnData.toString());
						return;
					}
					
					//未找到文件
					if(!imageFile.exists()){
						Log.i("找不到图片,拍照发生异常。");
						ToastUtils.showCenterToast(this, "拍照失败,未找到图片,请重新拍照。");
						return;
					}
					
					//获取照片大小
					if(imageSize == 0){
						imageSize = (double)imageFile.length() / 1024/1024*compress;
					}
					
					//获取原图								
					Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
					//图片压缩
					Bitmap bitmap01 = FileUtil.comp(bitmap, 200);
					if(bitmap01 != null){
						Bitmap watermarkedBitmap = ZWH5FrameBase.addWatermark(bitmap01, 1);
						String base64 = FileUtil.getBitmapStrBase64(watermarkedBitmap,100);
						String str = "data:image/png;base64,"+base64;
						// Line breaks are removed so the data URI is one unbroken string.
						String base64Code = str.replaceAll("\r|\n", "");	
						
						JSONObject returnData = CommonUtil.setImgResponseData("01","拍照成功",imageName,base64Code);
						jsCallback.apply(returnData);
						Log.i("拍照成功:"+returnData.toString());
						// The file on disk is rewritten using the target size only after the
						// reply, so the page's preview is built before the file changes.
						FileUtil.saveCompressBitmap(photoPath,imageSize);
					}else{
						Log.i("拍照失败，缩放失败,losslessScale为空");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("拍照失败:"+e.toString());
				}
				
				break;

			case REQUEST_CODE_QRCODE:
				if (data != null) {
						try {
							// The reply is posted to the WebView's thread with code "0"; the
							// content is null if the scanner set no codedContent extra.
							wv.post(new Runnable() {
								@Override
								public void run() {
									try {
										final String content = data.getStringExtra(DECODED_CONTENT_KEY);
										final JSONObject jsonObject = CommonUtil.setResponseData("0", "扫面成功", "qrContent", content);
										jsCallback.apply(jsonObject);
										Log.i("二维码扫描成功:"+jsonObject.toString());
									} catch (Exception je) {
										je.printStackTrace();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
				break;
			case REQUEST_CODE_QRCODE1:
				if (data != null) {
						try {
							wv.post(new Runnable() {
								@Override
								public void run() {
									try {
										final String content = data.getStringExtra(DECODED_CONTENT_KEY);
										final JSONObject jsonObject = CommonUtil.setResponseData("0", "扫面成功", "qrContent", content);
										jsCallback.apply(jsonObject);
										Log.i("二维码扫描成功:"+jsonObject.toString());
									} catch (Exception je) {
										je.printStackTrace();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
				break;
			// 修改坐标
			case REQUEST_CODE_MODIFY:	
				// Coordinates are formatted to six decimals: 116.4 becomes "116.400000", and a
				// missing extra gives "0.000000". data must be non-null here, since getDoubleExtra
				// is called on it without a check.
				String longitudeText = String.format("%.6f",data.getDoubleExtra("longitude", 0.0));
				String latitudeText = String.format("%.6f",data.getDoubleExtra("latitude", 0.0));
				try {
					JSONObject jsonObject = CommonUtil.setResponseDataTwo("0", "修改坐标成功", "latitude", latitudeText, "longitude", longitudeText);
					jsCallback.apply(jsonObject);
					Log.i("修改坐标成功:"+jsonObject.toString());
				} catch (JsCallback.JsCallbackException e1) {
					Log.i("修改坐标异常");
					e1.printStackTrace();
				}
				break;
			case REQUEST_BLUETOOTH_OPEN:
				// Runs the print that actionStart deferred until Bluetooth was connected, using
				// the senderData and printfESCManager stored then.
				print();
				break;
			default:
				break;
			}
			
		}
	}
	
}
