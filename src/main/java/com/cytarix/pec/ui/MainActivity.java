/*
 * Home screen that shows a grid of function entries and, after login, a web panel of notices, and
 * that runs a data sync upload. A sync starts in dataSync, which probes the current server IP over
 * HTTP. The probe callbacks only post codes to handlerSync, which then starts the SyncOperation
 * upload, retries with the next address from ConfigSync.getIPs, or reports a network error, and at
 * the end shows the result. Every handler branch that shows something closes the one shared
 * progress dialog first. The database helper opened in initData is closed in onDestroy under the
 * activity's monitor, and the background media cleanup takes the same lock.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.cytarix.framework.sync.SyncOperation;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.entity.SyncInfo;
import com.cytarix.pec.adapter.FunctionAdapter;
import com.cytarix.pec.application.GlobalApplication;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.AssetsParentCategoryEntity;
import com.cytarix.pec.model.FunctionLogo;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.ActivityCollector;
import com.cytarix.pec.util.AlertDialogUtils;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DialogUtils;
import com.cytarix.pec.util.FunAnimationUtils;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.PhotoSyncUtils;
import com.cytarix.pec.util.SDCardUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import singlewolf.logtofile.Log;

/**
 * Title: 首页 <br>
 * Description: 首页,包含一个菜单和展示栏
 */
public class MainActivity extends AbstractBaseActivity implements OnItemClickListener {

    /** Constant. */
    public static final String DATA_REFRESH_BROADCAST = "com.cytarix.pec.ui.ASSIGN_RESULT_BRODCAST";

    /** UI. */
    private WebView mWebView;
    private Context mContext;
    private GridView mFunctionGridView;
    private LinearLayout mAnnonceLayout;
    private ImageView mQuitImageView;
    private FunctionAdapter mFunctionAdapter;
    private List<FunctionLogo> mFunctionList;
    /**
     * Application object that caches the asset category list, so it is loaded from the database
     * only once per process.
     */
    private GlobalApplication global;
    /**
     * Created lazily by showProgressDialog and set back to null by closeProgressDialog, so a show
     * after a close always builds a new dialog.
     */
    private CustomProgress mProgressDialog;
    /**
     * Kept as a field so the button listeners of the upload-image dialog can dismiss it; each
     * onClickUploadImage call replaces it.
     */
    private Dialog dialog;

    /** Data. */
    private long mFirstKeyTime = 0;
    /**
     * True when the activity was opened right after login, which makes the notice panel show at
     * first; it is cleared wherever the panel is hidden.
     */
    private boolean mLoginAction;
    /**
     * Index of the next fallback address in ConfigSync.getIPs; dataSync resets it to 0 before each
     * sync, and code 296 advances it.
     */
    private int mTryIpCount;
    private PhotoSyncUtils mPhotoSyncUtils;
    private UserInfoEntity mUserInfo;
    private SalePointDB mDB;
    private String branchNO;
    /**
     * Counts clicks on the quit icon of the notice panel; 0 means the first notice page is still
     * shown.
     */
    private int times=0;
    /**
     * Set under the activity lock in onDestroy so the cleanup thread skips database work after the
     * helper is closed.
     */
    private boolean mDbClosed;
    private String WEB_SERVICE_URL;
    
    /** 
     * 数据同步Handler.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handlerSync = new Handler() {
        // The handler is built on the main thread, so these branches may touch views; the network
        // probe, SyncOperation and PhotoSyncUtils reach the UI only by posting here.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sync finished: the bundle holds a boolean under "SUCCESSFUL" and, on failure,
                // the reason under "ERROR".
                case 294:
                    /** 同步结果. */
                    closeProgressDialog();
                    Bundle bundle = msg.getData();
                    boolean syncRes = bundle.getBoolean("SUCCESSFUL");
                    if(syncRes){
                        showSyncResult(syncRes, "");
                    }else{
                        showSyncResult(syncRes,bundle.getString("ERROR").toString());
                    }
                    break;
                // Posted by the probe when the server answered as expected; the real upload starts
                // only here.
                case 292:
                    // 上传数据
                    uploadSyncData();                  
                    break;
                case 291:
                    /** 消息 */
                    closeProgressDialog();
                    String message = msg.getData().getString("msg");
                    showProgressDialog(message);                    
                    break;               
                // Posted once every fallback address has failed the probe.
                case 293:
                    closeProgressDialog();
                    ToastUtils.showCenterToast(mContext, R.string.message_net_error);
                    break;
                case 296:
                    // 当前IP连接失败，尝试下一个IP（每次同步前计数归零）
                    String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
                    uploadSyncBaseOnNet(tryIP);
                    break;
                // Upload result from PhotoSyncUtils, which was given this handler; msg.obj holds
                // the text for the info dialog.
                case PhotoSyncUtils.MSG_UPLOAD_RESULT:
                    closeProgressDialog();
                    AlertDialogUtils.showInfoDialog(mContext, msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The flag travels as an extra and is read back in initData; a boolean extra comes back boxed,
     * so the cast to Boolean there works.
     */
    public static void actionStart(Context context, boolean loginAction) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("LoginAction", loginAction);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_main;
    }

    // 资源释放
    @Override
    public void releaseMemory() {
        System.gc();
    }

    @Override
    protected void bindListener() {
        mFunctionGridView.setOnItemClickListener(this);
    }

    @Override
    protected void unbindListener() {
        mFunctionGridView.setOnItemClickListener(null);
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        long sendTime = System.currentTimeMillis();
        int visibility = mAnnonceLayout.getVisibility();
        if (visibility == View.VISIBLE) {
        	if(mWebView.canGoBack()&&keyCode==KeyEvent.KEYCODE_BACK){
        		mWebView.goBack();//返回上一页面
        	}else{
        		mLoginAction = false;
                mAnnonceLayout.setVisibility(View.GONE);
                mFunctionGridView.setEnabled(true);
        	}
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                /** 退出. */
                if ((sendTime - mFirstKeyTime) < 2000) {
                    ActivityCollector.finishAll();
                } else {
                	
                    /** 清理发送成功的数据和图片. */
                    new Thread(new Runnable() {
                        public void run() {
                            // Same monitor as onDestroy, so the database cannot close while a
                            // cleanup runs, and once closed the cleanup is skipped.
                            synchronized (MainActivity.this) {
                                if (!mDbClosed) {
                                    clearSurplusMedia();
                                }
                            }
                        }
                    }).start();                      
                    mFirstKeyTime = sendTime;
                    ToastUtils.showToast(mContext, R.string.message_keyback_quit, Toast.LENGTH_SHORT);
                }
            }
        }
        // The back key is consumed in every branch, so the default finish of this activity never
        // runs here.
        return true;
    }

    @Override
    public void onClick(View arg0) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭数据库
        synchronized (this) {
            mDB.closeDB();
            mDbClosed = true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
        // Entries are matched by their string resource id, not by grid position, so the order in
        // initFunction may change freely.
        final int label_id = mFunctionList.get(position).getLABEL_ID();
        switch (label_id) {
            case R.string.menu_sync_data:
                /** 同步数据. */
                dataSync();
                break;
                
            case R.string.menu_check_stock:
                /** 查岗查库. */
                MenuCheckStockActivity.actionStart(mContext);
                break;
                
            case R.string.menu_assets_manage:
                /** 资产管理. */
                NewAssetsCustActivity.actionStart(mContext);    
                break;
                
            case R.string.menu_upload_image:
                onClickUploadImage();
                break;
                
            case R.string.menu_communicate:
                /** 沟通反馈. */
                ToastUtils.showCenterToast(mContext, "抱歉，该功能暂未开放！");
                break;
                
            case R.string.menu_message_corner:
                ToastUtils.showCenterToast(mContext, "抱歉，该功能暂未开放！");
                break;
                
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen always hides the notice panel and re-enables the grid, so a return
        // shows the menu directly.
        super.onPause();
        mLoginAction = false;
        mAnnonceLayout.setVisibility(View.GONE);
        mFunctionGridView.setEnabled(true);
    }

    @Override
    protected void initialization() {
        super.initialization();
        // initData must run first: initFunction reads mDB and mUserInfo, and initWebView reads
        // mLoginAction.
        initData();
        initView();
    }

    /**
     * initData:初始化数据. <br/>
     * @param none 
     * @return none
     */
    private void initData() {
        mTryIpCount = 0;
        mLoginAction = false;
        mContext = this;
        // This helper stays open for the activity's life and is closed in onDestroy.
        mDB = new SalePointDB(mContext);
        branchNO = mDB.getBranchNo();
        // Requires the LoginAction extra that actionStart puts in the intent.
        mLoginAction = (Boolean) getIntent().getSerializableExtra("LoginAction");
        mUserInfo = AppUtils.getUserInfo(mContext);
        // 同步异步线程任务初始化
        mPhotoSyncUtils = new PhotoSyncUtils(mContext, mUserInfo, mDB, handlerSync);
        global = (GlobalApplication) getApplication();
        List<AssetsParentCategoryEntity> AssetsCategoryList = global.getCategoryList();
        // The category list is read from the database only when the application object has none
        // yet, and is then stored there for reuse.
        if (AssetsCategoryList==null){//若静态全局初始化为空
        	AssetsCategoryList = new ArrayList<AssetsParentCategoryEntity>();
        	AssetsCategoryList = mDB.getAssetsCategoryList();
        	global.setCategoryList(AssetsCategoryList);//初始化全局变量
        }
        initXGPush();
    }

    /**
     * initXGPush:初始化推送. <br/>
     * @param none 
     * @return none
     */
    private void initXGPush() {
        // Registers for push with the login id as the account; both callbacks are empty, so the
        // outcome is not acted on.
        XGPushManager.registerPush(mContext, mUserInfo.getLoginId(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
            }
        });
    }

    /**
     * initView:初始化View. <br/>
     * @param none 
     * @return none
     */
    private void initView() {      
        // The grid must exist before initWebView, which disables it while the notice panel shows.
        initTitleBar();
        initFunction();
        initWebView();
        new ProgressDialog(mContext);      
    }

    /**
     * initWebView:初始化内部浏览器（显示云端公告）. <br/>
     * @param none 
     * @return none
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mAnnonceLayout = (LinearLayout) findViewById(R.id.annonce_layout);
        // The panel starts visible only after login, and the grid stays disabled until the panel
        // is closed.
        if (mLoginAction) {
            mAnnonceLayout.setVisibility(View.VISIBLE);
            mFunctionGridView.setEnabled(false);
        } 
        //内部浏览器
        mQuitImageView = (ImageView) findViewById(R.id.quit_image);
        mQuitImageView.startAnimation(FunAnimationUtils.getRotateAnimation(0, -225, 300)); 
        mQuitImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// Closing takes two clicks: the first loads the second notice page and sets times
            	// to 1; later clicks hide the panel, unlock the grid and blank the web view. times
            	// is never reset, so after the first time every click closes at once.
            	if (times==0){//首次点击加载第二页公告
            		mWebView.loadUrl("http://notice.example:8080/OnDemand/notice2.html");//绝对路径
            		times=times+1;
            	}else{
            		mAnnonceLayout.setVisibility(View.GONE);
                    mLoginAction = false;
                    mFunctionGridView.setEnabled(true);
                    mWebView.loadData("about:blank", WEB_SERVICE_URL, WEB_SERVICE_URL);//释放浏览
            	}
            }
        });
        // The click listener reads mWebView only when clicked, so assigning it after the listener
        // is set works.
        mWebView = (WebView) findViewById(R.id.web_show);
        WebSettings webSetting = mWebView.getSettings();
        // Scripts and script-opened windows are allowed so the notice pages can run; their alerts
        // go to MyWebChromeClient.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setSupportMultipleWindows(true);
        mWebView.loadUrl("http://notice.example:8080/OnDemand/notice.html");//绝对路径
        // 设置自定义的WebChromeClient
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient());  
      
    }

    /**
     * initFunction:初始化首页功能菜单. <br/>
     * @param none 
     * @return none
     */
    private void initFunction() {
        // Check-stock is always the first entry; asset management is added second only under the
        // sale series rule below.
        mFunctionGridView = (GridView) findViewById(R.id.menuGrid);
        mFunctionList = new ArrayList<FunctionLogo>();

        FunctionLogo check_stock = new FunctionLogo();
        check_stock.setLABEL_ID(R.string.menu_check_stock);
        check_stock.setLOGO_ID(R.drawable.icon_check_stock);
        mFunctionList.add(check_stock);
        
        /** 销售序列不为"1"时才显示资产管理. */
        String sale_series=mDB.getSaleSeriesByEmpCode(mUserInfo.getEmpCode());
        // Written as "1".equals so a null sale series shows asset management instead of throwing.
        if(!"1".equals(sale_series)){
        	FunctionLogo assets_manage = new FunctionLogo();
            assets_manage.setLABEL_ID(R.string.menu_assets_manage);
            assets_manage.setLOGO_ID(R.drawable.icon_assets_manage);
            mFunctionList.add(assets_manage);
        }

        mFunctionAdapter = new FunctionAdapter(getApplicationContext(), R.layout.layout_grid_item, mFunctionList);
        mFunctionGridView.setAdapter(mFunctionAdapter);
    }

    /**
     * initTitleBar:初始化标题. <br/>
     * @param none 
     * @return none
     */
    private void initTitleBar() {
        TextView titleText = new TextView(mContext);
        titleText.setText(R.string.app_name);
        titleText.setTextSize(18);
        
        FrameLayout titleLeft = (FrameLayout) findViewById(R.id.title_bar_left);
        titleLeft.addView(titleText);
    }

    // ============================= 数据预处理 ============================
    /**
     * dataSync:数据同步上传. <br/>
     * @param none 
     * @return none
     */
    protected void dataSync() {
        // With no connection only a toast is shown; no probe starts and the counter keeps its
        // value.
        if (!NetUtils.isConnected(mContext)) {
            ToastUtils.showCenterToast(mContext, R.string.message_net_error);
        } else {            
        	showProgressDialog("数据上传中，请等待...");
        	// 网络测试
        	mTryIpCount = 0;
        	uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext));
        }
    }

    /**
     * uploadSyncBaseOnNet:网络测试. <br/>
     * @param ip 
     * @return none
     */
    private void uploadSyncBaseOnNet(final String ip) {
        StringBuilder netTestAddress = new StringBuilder();
        netTestAddress.append("http://").append(ip).append(NetUtils.getNetTestUrl());
        NetUtils.sendHttpRequest(netTestAddress.toString(), new NetUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                // 同步上传数据
                if (NetUtils.FLAG_NET_WORK.equals(response)) {
                    handlerSync.sendEmptyMessage(292);
                } else {
                    // More addresses left: code 296 retries with the next one; otherwise 293 ends
                    // the sync with a network error toast.
                    if (mTryIpCount < ConfigSync.getIPs.size()) {
                        handlerSync.sendEmptyMessage(296);
                        Log.i("NetWork Test:" + ip);
                    } else {
                        handlerSync.sendEmptyMessage(293);
                        Log.i("NetWork Test :All IP' NetWork Is Break !");
                    }
                }
            }

            @Override
            public void onError(boolean error) {
                // An onError call with false posts nothing.
                if (error) {
                    if (mTryIpCount < ConfigSync.getIPs.size()) {
                        handlerSync.sendEmptyMessage(296);
                        Log.i("NetWork Test:" + ip);
                    } else {
                        handlerSync.sendEmptyMessage(293);
                        Log.i("NetWork Test :All IP' NetWork Is Break !");
                    }
                }
            }
        });
    }

    /**
     * uploadSyncData:数据同步. <br/>
     * 执行数据同步异步任务<br/>
     * @param none 
     * @return none
     */
    private void uploadSyncData() {
        SyncInfo syncInfo = setSyncInfo();
        // handlerSync is passed along, so the upload's messages come back to handleMessage.
        SyncOperation syncOperation = new SyncOperation(getApplicationContext(), handlerSync, false, true, syncInfo);
        syncOperation.execute();
    }

    /**
     * setSyncInfo:设置同步信息. <br/>
     * @param none 
     * @return SyncInfo
     */
    protected SyncInfo setSyncInfo() {
        SyncInfo syncInfo = new SyncInfo();
        syncInfo.setCompanyName("pec");
        // The login id is used both as employee id and as employee code.
        syncInfo.setEmpId(mUserInfo.getLoginId());
        syncInfo.setPwd(mUserInfo.getPassWord());
        syncInfo.setEmpCode(mUserInfo.getLoginId());
        syncInfo.setPackageName(ConfigSync.key_sync_base);
        return syncInfo;
    }

    /**
     * clearSurplusMedia:清理同步成功的图片和其它数据. <br/>
     * @param none 
     * @return none
     */
    protected void clearSurplusMedia() {
        // Rows whose status is "1" are the media already synced; each name yields an image path
        // and a temp image path, and both files are deleted.
        List<String> surplusMedia = mDB.getSurplusMultimedia("1");  //已经成功同步的 "数据".
        int size = surplusMedia.size();
        for (int i = 0; i < size; i++) {
            String imagePath = SDCardUtils.getImagePath(mContext, surplusMedia.get(i));
            File imageFile = new File(imagePath);
            SDCardUtils.deleteFile(imageFile);
            String imageTempPath = SDCardUtils.getImageTempPath(mContext, surplusMedia.get(i));
            File imageTempFile = new File(imageTempPath);
            SDCardUtils.deleteFile(imageTempFile);
        }
        // Database rows go in one call after all files; with an empty list the loop is skipped and
        // this call gets the empty list.
        mDB.deleteMultimediaData(surplusMedia);
    }
    
    /**
     * 处理 JavaScript 警报,通过 onJsAlert 以自定义对话框显示.
     */
    public class MyWebChromeClient extends WebChromeClient {          
        @Override  
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {   
        	 View v = LayoutInflater.from(MainActivity.this).inflate(R.layout.confirm_dialog, null);
         	 final Dialog dialog = new Dialog(MainActivity.this, R.style.Dialog_No_Border);
         	 dialog.setContentView(v);
         	 TextView title = (TextView) v.findViewById(R.id.textView_title_center);
         	 TextView content = (TextView) v.findViewById(R.id.textView_content);
         	 Button buttonSelect = (Button) v.findViewById(R.id.button_select);
         	 Button buttonCancel = (Button) v.findViewById(R.id.button_cancel);
         	 title.setVisibility(View.GONE);
         	 content.setText(message);
         	 buttonSelect.setText("确定");
         	 buttonCancel.setVisibility(View.GONE);
         	 buttonSelect.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {                   
                        dialog.dismiss();
                    }
             });
         	 dialog.show();
         	 DialogUtils.setHeightWidth(MainActivity.this,dialog);
             // The result is cancelled at once, so page scripts go on without waiting for the
             // dialog; returning true stops the WebView from showing its own alert.
             result.cancel();         
             return true;  
        }          
        @Override  
        public boolean onJsConfirm(WebView view, String url, String message,  
        		final JsResult result) {   
                // Confirms keep the default WebView behavior.
                return super.onJsConfirm(view, url, message, result);
        }     
    }  
    
    /**
     * 在WebView内部加载链接,加载出错时弹出提示框.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        //是否要重定向
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	view.loadUrl(url);//这一句是关键,如果注释,就会弹至手机浏览器去了
            return true;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mAnnonceLayout.setVisibility(View.GONE);
            View v = LayoutInflater.from(MainActivity.this).inflate(R.layout.confirm_dialog, null);
            final Dialog dialog = new Dialog(MainActivity.this, R.style.Dialog_No_Border);
            dialog.setContentView(v);
            TextView title = (TextView) v.findViewById(R.id.textView_title_center);
            TextView content = (TextView) v.findViewById(R.id.textView_content);
            Button buttonSelect = (Button) v.findViewById(R.id.button_select);
            Button buttonCancel = (Button) v.findViewById(R.id.button_cancel);
            title.setText("错误提示");
            content.setText("获取通告异常！");
            buttonSelect.setText("确  定");
            buttonCancel.setVisibility(View.GONE);
            buttonSelect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            DialogUtils.setHeightWidth(MainActivity.this,dialog);
            mLoginAction = false;
            mAnnonceLayout.setVisibility(View.GONE);
            mFunctionGridView.setEnabled(true);

        }
    }        
    /**
     * onClickUploadImage:ask for users to upload images. <br/>
     * 
     * @param none 
     * @return none
     */
    public void onClickUploadImage() {
        // getAPNType gives -1 for no network and 1 for WiFi; any other value is labeled GPRS, so
        // for example 2 shows "GPRS".
        int net = NetUtils.getAPNType(mContext);
        View v = LayoutInflater.from(this).inflate(R.layout.confirm_dialog, null);
        // Stored in the field so the listeners below can dismiss this dialog.
        dialog = new Dialog(this, R.style.Dialog_No_Border);
        dialog.setContentView(v);
        TextView title = (TextView) v.findViewById(R.id.textView_title_center);
        TextView content = (TextView) v.findViewById(R.id.textView_content);
        Button buttonSelect = (Button) v.findViewById(R.id.button_select);
        Button buttonCancel = (Button) v.findViewById(R.id.button_cancel);
        title.setText(getResources().getString(R.string.title_default));
        // With no network the dialog offers only the confirm button, which just closes it.
        if (-1 == net) {
            content.setText("网络连接失败，请检查网络连接。");
            buttonSelect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            buttonCancel.setVisibility(View.GONE); 
        } else {
            content.setText(new StringBuilder("当前网络: ").append(1 == net ? "WIFI" : "GPRS").append(",您是否要上传照片？").toString());          
            buttonSelect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    uploadImage();
                    dialog.dismiss();
                }
            });
            buttonCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
        DialogUtils.setHeightWidth(this,dialog);
    }
    /**
     * uploadImage:只显示图片上传进度框，不实际上传. <br/>
     * @param none 
     * @return none
     */
    protected void uploadImage() {
    	// Uses the shared progress dialog, which stays up until closeProgressDialog runs.
    	showProgressDialog("图片上传中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }
    /**
     * showSyncResult:弹出提示框，显示数据同步接口调用结果. <br/>
     * @param syncRes, reason 
     * @return none
     */
    protected void showSyncResult(boolean syncRes, String reason) {
        String message;
        // On success a dialog offers a photo upload; its OK button hands off to mPhotoSyncUtils,
        // whose result comes back through handlerSync.
        if(syncRes){
            message = "数据同步成功！";
        	View v = LayoutInflater.from(this).inflate(R.layout.confirm_dialog, null);
            final Dialog dialog = new Dialog(this, R.style.Dialog_No_Border);
            dialog.setContentView(v);
            TextView title = (TextView) v.findViewById(R.id.textView_title_center);
            TextView content = (TextView) v.findViewById(R.id.textView_content);
            Button buttonSelect = (Button) v.findViewById(R.id.button_select);
            Button buttonCancel = (Button) v.findViewById(R.id.button_cancel);
            title.setText("同步结果");
            content.setText(new StringBuilder(message).append("是否要上传照片？").toString());  
            buttonSelect.setText(getResources().getString(R.string.string_ok));
            buttonCancel.setText(getResources().getString(R.string.string_cancel));
            buttonSelect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // 上传照片
                    mPhotoSyncUtils.onClickUploadImage();
                    dialog.dismiss();
                }
            });
            buttonCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();                    
                }
            });
            dialog.show();
            DialogUtils.setHeightWidth(this,dialog);
        } else {
            // Failure is a toast with the reason added, e.g. reason "timeout" gives
            // "数据同步失败：timeout".
            message = String.format("数据同步失败：%s", reason).toString();
            ToastUtils.showCenterToast(mContext, message);
        }

        
    }
    
    /***
     * 显示自定义等待进度对话框.
     */
    protected void showProgressDialog(String message) {
        // Builds the dialog only when none exists; otherwise it only changes the text, and both
        // paths show it.
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgress.createProgress(this, message, false, null);
        } else {
            mProgressDialog.setMessage(message);
        }
        mProgressDialog.show();
    }

    /***
     * 关闭进度对话框.
     */
    protected void closeProgressDialog() {
        // Dismisses only a showing dialog, but clears the field in every case, so the next show
        // builds a new one.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
   
}
