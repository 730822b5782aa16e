/*
 * Drives the login screen. On start it requests runtime permissions and checks for app updates.
 * Unless the environment checks fail, it then fills the form from the stored user info and
 * animates it in. A login attempt takes one of two paths: it checks the password against the local
 * database when a previous login succeeded for the same id, or it probes a server address, fetches
 * role, branch and menu data into the "menu" preferences, runs a SyncOperation to download the
 * account's data, writes the user into shared preferences and opens the main web view. Switching
 * to another id first uploads the previous account's data through a separate handler. Network
 * results come back as messages to the Handler fields, and the retry counter mTryIpCount is shared
 * by the update check and the login probe.
 */
package com.cytarix.pec.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.neil.myandroidtools.download.Download;
import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.cytarix.framework.db.DBManager;
import com.cytarix.framework.sync.SyncOperation;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.config.GlobalSync;
import com.cytarix.framework.sync.config.StringResource;
import com.cytarix.framework.sync.entity.SyncInfo;
import com.cytarix.pec.application.GlobalApplication;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.PreferencesKey;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AlertDialogUtils;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DKCheck;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;
import com.cytarix.pec.view.FsProgressBar;
import com.cytarix.pec.webview.MainWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import singlewolf.logtofile.Log;

/**
 * <p/>
 * 系统登录界面
 */
@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class LoginActivity extends AbstractBaseActivity {
    // 调用initView() 之前的变量
    private String ipConfig;
    private RequestQueue mQueue;

    /**
     * Single progress dialog used by openProgressDialog. closeProgressDialog sets it back to null,
     * so the next open builds a new dialog showing the new message.
     */
    private CustomProgress mProgressDialog;//更新进度条
    private EditText mEditUserName;//用户名
    private EditText mEditPassWord;//密码
    private Button mButtonLogin;//登录按钮
    /**
     * Local database helper. updateSharedPreferences replaces it with a new instance, and
     * onDestroy closes it.
     */
    private SalePointDB mDB;//本地数据库

    /**
     * Snapshot of the stored login read through AppUtils.getUserInfo. It is reloaded in onResume
     * and after a failed login, so checkLogin and isAccountChanged compare against what is
     * persisted, not against what is typed in the form.
     */
    private UserInfoEntity mUserInfo;//用户登录对象
    private Context mContext;
    private LinearLayout mLoginArea;//加载动画
    private Button mButtonSetting;//设置按钮
    private Button mButtonClose;//关闭按钮
    /**
     * Loading bar that mHandler advances in steps of 2 up to 92. It is pinned at 91 once the
     * current-account sync finishes and reset to 0 on each login click.
     */
    private FsProgressBar mFsProgressBar;//界面加载进度条

    /**
     * Repeating timer that logs the typed user name every second. It is created only on a first
     * login in checkLogin, and printLog(true) cancels and nulls it, so null means no trace is
     * running.
     */
    private Timer timer;//后台打印登录者时间

    // 软件更新相关变量
    private String mUpdateInstallPath;//安装包地址
    /**
     * The only message mHandler expects; each one moves the progress bar one step.
     */
    private static final int MSG_UPDATE = 0x123;//刷新加载进度条
    /**
     * Update-prompt dialog. While it is non-null, updateInstallProcess ignores further update
     * offers, and only its cancel button clears it.
     */
    private Dialog mAlertDialog;//升级信息提示框
    /**
     * Index into ConfigSync.getIPs for the next fallback address. The retry messages increment it,
     * and every success or final-error message in both the update and login flows resets it to 0.
     */
    private int mTryIpCount = 0;
    /**
     * Last value mHandler wrote to the progress bar. mHandler reads the bar again before each
     * step, so values assigned to this field elsewhere do not carry over.
     */
    private int progress = 0;//进度条进度，表示当前进度

    /**
     * 权限相关
     */
    private AlertDialog mPermissionDialog;//权限提示对话框

    //requesCode标识请求的权限标识作为requestPermissions的参数匹配回调函数中的数据
    private final int mRequestCode = 100;//权限申请自定义码

    //所需的全部权限
    String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    //申请失败的权限集合
    List<String> mPermissionList = new ArrayList<>();


    /**
     * Sync-completion code that handlerStep waits for before downloading the update package. It
     * has the same value as MSG_CURRENT_SYNC_SUCCESSFUL, but the two are delivered to different
     * handlers.
     */
    private static final int MSG_UPDATE_COMPLETE = 294;
    /**
     * Posted by updateInstall when a manual check finds no newer version on the server.
     */
    private static final int MSG_UPDATE_CLOSED = 1110;
    /**
     * Carries the install URL and the update text from the background check to the update dialog.
     */
    private static final int MSG_UPDATE_CHOICE = 1109;
    /**
     * Sent once the probed address answers correctly; it tells handlerUpdateInstall to start the
     * background version check.
     */
    private static final int MSG_UPDATE_INSTALL = 1111;

    @Override
    public void releaseMemory() {
        // Only asks the VM for a garbage collection, which the VM is free to ignore.
        System.gc();
    }

    @Override
    public void onClick(View view) {
        // The login button restarts the progress animation from 0 before calling checkLogin, so
        // the bar moves while the probe and the sync run. The cancel button shows the quit
        // confirmation instead.
        int id = view.getId();
        switch (id) {
            case R.id.btn_ok:
                mFsProgressBar.setVisibility(View.VISIBLE);
                mFsProgressBar.setProgress(0);
                mHandler.sendEmptyMessage(MSG_UPDATE);
                checkLogin();
                break;

            case R.id.btn_cancel:
                AlertDialogUtils.showQuitDialog(mContext,
                        R.string.title_quit, R.string.message_quit);
                break;

            default:
                break;
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_login;
    }

    @SuppressLint("NewApi")
    @Override
    protected void initialization() {
        // The steps run in this order: the permission request and both update registrations start
        // before the environment checks, so they happen even when those checks stop the rest.
        super.initialization();
        //申请相关权限
        requestPhonePermission();
        PgyCrashManager.register(LoginActivity.this);//蒲公英崩溃日志
        //蒲公英自动更新
        checkVersion();

        Log.i("****版本：****" + AppUtils.getVersionName(LoginActivity.this));

        String strPhoneModule = android.os.Build.MODEL;
        Log.i("****获取手机型号  ****" + strPhoneModule);

        String strSystemType = android.os.Build.VERSION.RELEASE;
        Log.i("****获取手机系统版本  ****" + strSystemType);

        // Form setup runs only when all three DKCheck calls return false. If any returns true,
        // only a toast is shown, and mContext, mUserInfo and the views stay null. initData must
        // run first because initView, initAction and autoUpdate read mContext and mUserInfo.
        if (!DKCheck.isRunInVirtual(LoginActivity.this) && !DKCheck.checkPkg(LoginActivity.this) && !DKCheck.checkMaps()) {
            initData();
            initView();
            initAction();
            autoUpdate();
        } else {
            ToastUtils.showCenterToast(LoginActivity.this, "检测到应用被多开中止运行");
        }

    }

    /**
     * 动态权限授权
     */
    private void requestPhonePermission() {
        // The list is rebuilt on each call so it holds only the permissions still missing. Below
        // API 23 nothing is checked. When at least one permission is missing, the whole
        // permissions array is requested again, not just the missing list. The answer comes back
        // in onRequestPermissionsResult under mRequestCode.
        mPermissionList.clear();
        //判断哪些权限未授予
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                }
            }
            //判断是否为空
            if (mPermissionList.size() > 0) {
                //请求权限方法
                ActivityCompat.requestPermissions(this, permissions, mRequestCode);
            }
        }
    }

    /**
     * 响应授权
     * 有权限被拒绝时提示用户到系统设置中手动授予
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for mRequestCode are handled. A single denied entry is enough to show the
        // settings dialog; an empty grantResults array shows nothing.
        switch (requestCode) {
            case mRequestCode:
                //如果有权限被拒绝，值为-1
                boolean hasPermissionDenied = false;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        hasPermissionDenied = true;
                    }
                }
                //如果有权限没有被允许
                if (hasPermissionDenied) {
                    showPermissionDialog();//提示跳转到系统设置权限页面
                }
                break;
        }
    }

    /**
     * 权限被拒绝时的展示对话框
     */
    private void showPermissionDialog() {
        // The dialog is built once and reused. Its Settings button opens the system app-details
        // page for the fixed package name so the user can grant permissions by hand.
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(this)
                    .setMessage("已禁用权限，请手动授予")
                    .setPositiveButton("设置",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelPermissionDialog();

                                    Uri packageURI = Uri.parse("package:" + "com.cytarix.pec.h5");
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    startActivity(intent);
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelPermissionDialog();
                                }
                            }).create();
        }
        mPermissionDialog.show();
    }

    /**
     * 关闭授权对话框
     */
    private void cancelPermissionDialog() {
        // Assumes showPermissionDialog has already created the dialog; both of its buttons call
        // this first.
        mPermissionDialog.cancel();
    }

    @SuppressLint("NewApi")
    private void initData() {
        // mContext is assigned only here, so every method that uses it depends on initData having
        // run.
        mContext = this;

        mUserInfo = AppUtils.getUserInfo(mContext);

        mDB = new SalePointDB(mContext);

        // An empty stored login id means no account has logged in yet, so a random sync address is
        // written before the first login probe.
        if (TextUtils.equals(mUserInfo.getLoginId(), "") || mUserInfo.getLoginId().isEmpty()) {
            //*********初始化登录的时候，切换IP地址****************
            initLoginChangeIP();
        }
        ipConfig = getString(R.string.ws_ip_merit_assets);// 默认获取ip

        mQueue = Volley.newRequestQueue(this);
    }

    /**
     * * ****************************************
     * * 名称：initLoginChangeIP
     * * 功能：初始化登录的时候，切换IP地址
     * * ****************************************
     */
    private void initLoginChangeIP() {
        // Picks an index from 0 to 5. When the configured array is shorter, the first entry is
        // used instead. For example, with 4 addresses the draws 4 and 5 both map to entry 0, so
        // entry 0 is chosen 3 times in 6. The array must hold at least one entry.
        int index = new Random().nextInt(6);
        String xmlDefaultIP;
        String[] syncIPs;
        syncIPs = mContext.getResources().getStringArray(R.array.ws_ip_sync_ecrc);// 获取同步IP列表
        if (index < syncIPs.length) {
            xmlDefaultIP = syncIPs[index];
        } else {
            xmlDefaultIP = syncIPs[0];
        }
        // Writes into the sync framework's own preference file, named from the package name plus a
        // suffix, under its web-service address key, so later sync calls use the chosen address.
        // commit writes synchronously.
        SharedPreferences sp = getSharedPreferences(getPackageName() + ".syncCofig", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();// 获取编辑器
        editor.putString(StringResource.settings_key_ws_address, xmlDefaultIP);
        editor.commit();
    }

    @SuppressLint("NewApi")
    private void initView() {
        mFsProgressBar = (FsProgressBar) findViewById(R.id.progress);//加载进度条
        // Starts the progress animation as soon as the bar is found, before the user taps login.
        mHandler.sendEmptyMessage(MSG_UPDATE);
        TextView labelVersion = (TextView) findViewById(R.id.lableVersion);
        labelVersion.setText("统一企业移动终端系统" + "  V" + AppUtils.getVersionName(mContext));

        // The left title button is added but kept invisible, and its listener finishes the
        // activity. The right button is drawn at half scale and opens SettingActivity.
        mButtonClose = new Button(mContext);
        mButtonClose.setBackgroundResource(R.drawable.settings);
        FrameLayout titleLeft = (FrameLayout) findViewById(R.id.title_bar_left);
        titleLeft.addView(mButtonClose);
        mButtonClose.setVisibility(View.INVISIBLE);
        mButtonSetting = new Button(mContext);
        mButtonSetting.setBackgroundResource(R.drawable.settings);
        mButtonSetting.setWidth(17);
        mButtonSetting.setHeight(17);
        mButtonSetting.setScaleX((float) 0.5);
        mButtonSetting.setScaleY((float) 0.5);
        FrameLayout titleRight = (FrameLayout) findViewById(R.id.title_bar_right);
        mButtonSetting.setPadding(0, 2, 10, 2);
        titleRight.addView(mButtonSetting);
        TextView view = (TextView) findViewById(R.id.textView_title_center);
        mLoginArea = (LinearLayout) findViewById(R.id.loginArea);
        mEditUserName = (EditText) findViewById(R.id.etUserName);
        mEditPassWord = (EditText) findViewById(R.id.etPassWord);
        mButtonLogin = (Button) findViewById(R.id.btn_ok);
        // Both fields are filled from the stored login, which is empty when no account has logged
        // in yet.
        mEditUserName.setText(mUserInfo.getLoginId());
        mEditPassWord.setText(mUserInfo.getPassWord());
    }

    private void initAction() {
        // setFillAfter keeps the login area at the animation's end state instead of snapping back
        // to where it started.
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.login_anim);
        anim.setFillAfter(true);
        mLoginArea.startAnimation(anim);
    }

    @Override
    protected void bindListener() {
        // Relies on initView having created all three buttons; when the environment checks stopped
        // initialization, these fields are null.
        mButtonLogin.setOnClickListener(this);
        mButtonClose.setOnClickListener(closeOnClick);
        mButtonSetting.setOnClickListener(settingOnClick);
    }

    @Override
    protected void unbindListener() {
        mButtonLogin.setOnClickListener(null);
        mButtonClose.setOnClickListener(null);
        mButtonSetting.setOnClickListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the stored login again each time the screen returns, for example from
        // SettingActivity, and overwrites whatever was typed in the two fields.
        mUserInfo = AppUtils.getUserInfo(mContext);
        mEditUserName.setText(mUserInfo.getLoginId());
        mEditPassWord.setText(mUserInfo.getPassWord());

    }

    /**
     * * ****************************************
     * * 描述：
     * * 功能：初始化
     * * 参数：
     * * ****************************************
     */
    private void resetData() {
        // Asks for confirmation first. Only the positive button posts MSG_RESET_DATABASE, whose
        // handler resets the local database file and clears the stored login; the negative button
        // just dismisses.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setTitle("确定要初始化设置？");
        alertDialog.setMessage("若执行初始化操作将清空本地数据库,建议您先上传本地数据，以免造成数据丢失!");
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "暂不执行", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "我要继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handlerCurrentAccountSync.sendEmptyMessage(MSG_RESET_DATABASE);
            }
        });
        alertDialog.show();
    }


    @SuppressLint("NewApi")
    private void autoUpdate() {
        // Same random pick as initLoginChangeIP, over the update address list: an index from 0 to
        // 5, falling back to entry 0 when the array is shorter.
        int index = new Random().nextInt(6);
        String ip;
        String[] updateIPs;
        updateIPs = mContext.getResources().getStringArray(R.array.ws_ip_update_ecrc);// 获取升级IP列表
        if (index < updateIPs.length) {
            ip = updateIPs[index];
        } else {
            ip = updateIPs[0];
        }
        // No update check runs without a stored login id, because updateInstall sends that id to
        // the server. With an id and a network connection, the probe runs with manualUpdate true,
        // so a "no update" toast appears when nothing newer exists.
        if (TextUtils.equals(mUserInfo.getLoginId(), "") && mUserInfo.getLoginId().isEmpty()) {
            ToastUtils.showToast(mContext, R.string.message_no_update);
        } else {
            if (NetUtils.isConnected(mContext)) {
                updateBaseOnNet(true, ip);
            } else {
                ToastUtils.showCenterToast(mContext, "手机没有网络，请检查网络设置！");
            }
        }
    }

    /**
     * * ****************************************
     * * 名称：updateBaseOnNet
     * * 描述：测试当前IP是否可用
     * * 功能：检测版本更新的当前IP
     * * ****************************************
     */
    private void updateBaseOnNet(final boolean manualUpdate, final String ip) {
        // Probes ip with the network-test URL. On the expected reply the real check continues
        // through MSG_UPDATE_INSTALL; otherwise MSG_UPDATE_INSTALL_AGAIN retries with the next
        // ConfigSync address. For example, with three fallback addresses the given ip is tried,
        // then getIPs 0, 1 and 2, and the fourth failure sends MSG_UPDATE_INSTALL_ERROR.
        openProgressDialog("检测版本更新中...");
        StringBuilder netTestAddress = new StringBuilder();
        netTestAddress.append("http://").append(ip).append(NetUtils.getNetTestUrl());
        NetUtils.sendHttpRequest(netTestAddress.toString(), new NetUtils.HttpCallbackListener() {

            @Override
            public void onFinish(String response) {
                if (NetUtils.FLAG_NET_WORK.equals(response)) {
                    // The result goes to handlerUpdateInstall, which handles it on the thread that
                    // created it. manualUpdate travels in the bundle under NETWORK_TEST_FLAG.
                    android.os.Message message = new android.os.Message();
                    message.what = MSG_UPDATE_INSTALL;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(NETWORK_TEST_FLAG, manualUpdate);
                    message.setData(bundle);
                    handlerUpdateInstall.sendMessage(message);
                } else {
                    if (mTryIpCount < ConfigSync.getIPs.size()) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(NETWORK_TEST_AGAIN_FLAG, manualUpdate);
                        android.os.Message msg = new android.os.Message();
                        msg.what = MSG_UPDATE_INSTALL_AGAIN;
                        msg.setData(bundle);
                        handlerUpdateInstall.sendMessage(msg);
                        Log.i("NetWork Test:" + ip);
                    } else {
                        handlerUpdateInstall.sendEmptyMessage(MSG_UPDATE_INSTALL_ERROR);
                        Log.i("NetWork Test :All IP' NetWork Is Break !");
                    }
                }
            }

            @Override
            public void onError(boolean error) {
                // An onError with false is treated like a wrong reply: onFinish(null) never equals
                // the success flag, so it falls into the retry branch.
                if (error) {
                    if (mTryIpCount < ConfigSync.getIPs.size()) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(NETWORK_TEST_AGAIN_FLAG, manualUpdate);
                        android.os.Message msg = new android.os.Message();
                        msg.what = MSG_UPDATE_INSTALL_AGAIN;
                        msg.setData(bundle);
                        handlerUpdateInstall.sendMessage(msg);
                        Log.i("NetWork Test:" + ip);
                    } else {
                        handlerUpdateInstall.sendEmptyMessage(MSG_UPDATE_INSTALL_ERROR);
                        Log.i("NetWork Test :All IP' NetWork Is Break !");
                    }
                } else {
                    onFinish(null);
                }
            }
        });
    }

    /**
     * * ****************************************
     * * 描述：打开进度条
     * * 功能：
     * * 参数：@param message
     * * ****************************************
     */
    private void openProgressDialog(String message) {
        // The dialog is not cancelable. If one already exists, it is reused with the new message.
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgress.createProgress(mContext, message, false,
                    null);
        } else {
            mProgressDialog.setMessage(message);
        }
        mProgressDialog.show();
    }

    /**
     * * ****************************************
     * * 描述：
     * * 功能：关闭进度条 参数：
     * * ****************************************
     */
    private void closeProgressDialog() {
        // Works even when no dialog exists, and always nulls the field so the next open creates a
        // new dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    /**
     * * ****************************************
     * 名称: checkVersion()
     * 功能描述:蒲公英自动更新
     * * ****************************************
     */
    private void checkVersion() {
        // Runs alongside the server-based check in autoUpdate. When the SDK reports a newer build,
        // it parses the result into an AppBean and, on confirm, passes its download URL to
        // startDownloadTask. When no update is available, nothing happens.
        PgyUpdateManager.register(LoginActivity.this, "", new UpdateManagerListener() {

            @Override
            public void onUpdateAvailable(final String result) {

                // 将新版本信息封装到AppBean中
                final AppBean appBean = getAppBeanFromString(result);
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle("更新")
                        .setMessage("版本有更新")
                        .setPositiveButton(
                                "确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startDownloadTask(
                                                LoginActivity.this,
                                                appBean.getDownloadURL());
                                    }
                                }).setNegativeButton("取消", null).show();
            }

            public void onNoUpdateAvailable() {
            }
        });
    }

    /**
     * * ****************************************
     * * 名称：updateInstall
     * * 功能：检测版本更新
     * * ****************************************
     */
    private void updateInstall(final boolean manualUpdate) {
        // Runs the version check on a new cached pool. shutdown lets the submitted task finish but
        // accepts no more tasks. The synchronized block on the activity stops two checks from
        // overlapping.
        ExecutorService exe = Executors.newCachedThreadPool();
        exe.execute(new Runnable() {

            @Override
            public void run() {
                synchronized (LoginActivity.this) {
                    try {
                        // A non-empty reply from getAppCheck is taken as the package URL; only
                        // then is the update text fetched, and both are posted as
                        // MSG_UPDATE_CHOICE. An empty reply posts MSG_UPDATE_CLOSED, but only for
                        // manual checks. An exception is only logged, and the dialog is closed in
                        // either case.
                        String versionCode = String.valueOf(GlobalSync.getPackageVersionCode(getApplicationContext()));
                        String retVal = ((GlobalApplication) GlobalApplication.getContext())
                                .RemoteLogicManager().getAppCheck(
                                        versionCode,
                                        mUserInfo.getLoginId());
                        if (retVal.length() > 0) {
                            String updateInfo = ((GlobalApplication) GlobalApplication
                                    .getContext()).RemoteLogicManager()
                                    .getAppUpdateInfo(versionCode);

                            android.os.Message message = new android.os.Message();
                            message.what = MSG_UPDATE_CHOICE;
                            Bundle myBundle = new Bundle();
                            myBundle.putString("update_url", retVal);
                            myBundle.putString("update_info", updateInfo);
                            message.setData(myBundle);
                            handlerUpdateInstall.sendMessage(message);
                        } else {
                            if (manualUpdate) {
                                android.os.Message message = new android.os.Message();
                                message.what = MSG_UPDATE_CLOSED;
                                handlerUpdateInstall.sendMessage(message);
                            }
                        }
                    } catch (Exception ex) {
                        Log.i("检查版本更新", ex);
                    } finally {
                        // 关闭进度条
                        closeProgressDialog();
                    }
                }
            }
        });
        exe.shutdown();
    }


    @SuppressLint("HandlerLeak")
    Handler handlerUpdateInstall = new Handler() {
        // Handles update-check results. MSG_UPDATE_INSTALL_AGAIN reads getIPs at mTryIpCount and
        // then increments it, so the counter always holds the index of the next address to try.
        // The other cases end the attempt and reset the counter to 0.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_CLOSED:
                    ToastUtils.showToast(mContext, R.string.message_no_update);
                    mTryIpCount = 0;
                    break;
                case MSG_UPDATE_CHOICE:
                    Bundle myBundle = msg.getData();
                    if (myBundle != null) {
                        // updateInstall always puts both keys in the bundle together before
                        // sending MSG_UPDATE_CHOICE.
                        String retVal = myBundle.get("update_url")
                                .toString();
                        String info = myBundle.get("update_info")
                                .toString();
                        Log.i(retVal);
                        updateInstallProcess(retVal, info);
                    }
                    break;
                case MSG_UPDATE_INSTALL:
                    boolean manualUpdate = msg.getData().getBoolean(
                            NETWORK_TEST_FLAG);
                    // The counter is reset once the background check starts, because the probe
                    // that led here succeeded.
                    updateInstall(manualUpdate);
                    mTryIpCount = 0;
                    break;
                case MSG_UPDATE_INSTALL_ERROR:
                    closeProgressDialog();
                    ToastUtils.showCenterToast(mContext,
                            R.string.message_net_error);
                    mTryIpCount = 0;
                    break;
                case MSG_UPDATE_INSTALL_AGAIN:
                    Bundle bundle = msg.getData();
                    boolean manual = false;
                    manual = bundle.getBoolean(NETWORK_TEST_AGAIN_FLAG, false);
                    String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
                    updateBaseOnNet(manual, tryIP);
                    break;
            }
        }
    };

    /**
     * * ****************************************
     * * 描述：安装包提示
     * * 功能：安装包升级
     * * 参数：@param senderUrl
     * * ****************************************
     */
    private void updateInstallProcess(String senderUrl, String info) {
        // Ignores the call while an earlier update dialog still exists. The dialog cannot be
        // dismissed with back, only with its two buttons.
        if (mAlertDialog == null) {
            mUpdateInstallPath = senderUrl;
            View mRL = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.dialog_update_info, null);
            mAlertDialog = new Dialog(this, R.style.style_my_dialog);
            mAlertDialog.setContentView(mRL);
            mAlertDialog.setCancelable(false);

            Button confirm = (Button) mRL.findViewById(R.id.button_update_install);
            Button cancle = (Button) mRL.findViewById(R.id.button_cancel_install);
            TextView update_info = (TextView) mRL.findViewById(R.id.update_info);
            update_info.setText(info);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The install button first runs a SyncOperation for the stored account that
                    // reports to handlerStep. The download of mUpdateInstallPath starts only when
                    // that posts MSG_UPDATE_COMPLETE. The sync package name here is a fixed
                    // literal, not the role-based one that setSyncInfo chooses.
                    SyncInfo syncInfo = new SyncInfo();
                    syncInfo.setCompanyName("pec");
                    syncInfo.setEmpId(mUserInfo.getLoginId());
                    syncInfo.setPwd(mUserInfo.getPassWord());
                    syncInfo.setEmpCode(mUserInfo.getLoginId());
                    syncInfo.setPackageName("com.cytarix.pec.ecrc.base");
                    SyncOperation syncOperation = new SyncOperation(
                            getApplicationContext(), handlerStep, false, syncInfo);
                    syncOperation.execute();
                }
            });
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the field lets a later update offer build a new dialog.
                    mAlertDialog.cancel();
                    mAlertDialog = null;
                }
            });
            mAlertDialog.show();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handlerStep = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Any other message from the sync is ignored, so the download starts only after a
            // completion message arrives.
            if (msg.what == MSG_UPDATE_COMPLETE) {
                Download download = new Download();
                download.downloadAndInstall(LoginActivity.this, mUpdateInstallPath, null);
            }
        }
    };

    private final View.OnClickListener closeOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Bound to the invisible left title button; it closes the login screen.
            finish();
        }
    };

    private final View.OnClickListener settingOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Opens settings; onResume fills the form again when the user comes back.
            Intent intent = new Intent(LoginActivity.this, SettingActivity.class);
            startActivity(intent);
        }
    };


    /*********************************************************************************/
    private static final int MSG_MENU_RETURN = 297;
    /**
     * Menu-fetch errors, one for each section of the getAuth response that convertMenu checks.
     * Each ends with a toast and resets mTryIpCount.
     */
    private static final int MSG_MENU_RETURN_ERROR = 304;
    private static final int MSG_ROLE_RETURN_ERROR = 305;
    private static final int MSG_ROLE_BRANCH_RETURN_ERROR = 306;
    private static final int MSG_ROLE_MENU_RETURN_ERROR = 307;

    /**
     * Codes handled by handlerLastAccountSync. The success case reads a SUCCESSFUL flag and, on
     * failure, an ERROR text from the message bundle.
     */
    private static final int MSG_LAST_ACCOUNT_SYNC = 0x124;//上一个账号是否完成上传
    private static final int MSG_LAST_SYNC_SUCCESSFUL = 0x126;
    private static final int MSG_LAST_SYNC_FAILURE = 0x125;

    /**
     * Codes handled by handlerCurrentAccountSync. MSG_SYNC_PROCESS carries progress text under
     * "msg" and is understood by both sync handlers.
     */
    private static final int MSG_CURRENT_ACCOUNT_SYNC = 292;//当前账号是否需要完成数据初始化
    private static final int MSG_CURRENT_SYNC_SUCCESSFUL = 294;
    private static final int MSG_CURRENT_SYNC_FAILURE = 293;
    private static final int MSG_SYNC_PROCESS = 291;

    /**
     * MSG_RESET_DATABASE comes from resetData. MSG_SYNC_TO_INIT retries the login probe with the
     * next fallback address.
     */
    private static final int MSG_RESET_DATABASE = 295;
    private static final int MSG_SYNC_TO_INIT = 296;
// 网络检测标识
    private static final int MSG_UPDATE_INSTALL_AGAIN = 1113;// 换IP重新检查升级
    /**
     * The two bundle keys differ: the first attempt is read under NETWORK_TEST_FLAG and retries
     * under NETWORK_TEST_AGAIN_FLAG.
     */
    private static final int MSG_UPDATE_INSTALL_ERROR = 1112;// 所有IP网络不通
    private static final String NETWORK_TEST_AGAIN_FLAG = "ManualUpdate";// 检查升级

    private static final String NETWORK_TEST_FLAG = "manual_update";// 手动检查升级标识
    /*************************************************************************************/

    private Handler mHandler = new Handler() {
        // Each MSG_UPDATE adds 2 and schedules the next step after 150 ms while the value is at
        // most 90. Starting from 0, that is 46 steps, about 7 seconds, ending at 92. A bar at 91
        // or 92 just stops without scheduling again, and a bar at exactly 100 clears any pending
        // updates.
        @Override
        public void handleMessage(android.os.Message msg) {
            if(mFsProgressBar.getProgress() == 100){
                mHandler.removeMessages(MSG_UPDATE);
            } else {
                progress = mFsProgressBar.getProgress();
                if (progress <= 90) {
                    progress += 2;
                    mFsProgressBar.setProgress(progress);
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 150);
                }
            }
        }
    };

    /**
     * * ****************************************
     * * 描述：
     * * 功能：处理当前账号的登录、同步及初始化消息
     * * 参数：
     * * ****************************************
     */
    @SuppressLint("HandlerLeak")
    Handler handlerCurrentAccountSync = new Handler() {
        // Runs the current-account path. MSG_MENU_RETURN fetches role data, and
        // MSG_CURRENT_ACCOUNT_SYNC starts the download sync. Each error code closes the dialog,
        // shows a toast and resets mTryIpCount so the next attempt starts from the first fallback
        // address.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_SYNC_PROCESS:
                    // The dialog is closed and opened again rather than updated, so each progress
                    // text gets a new dialog.
                    closeProgressDialog();
                    String message = msg.getData().getString("msg");
                    openProgressDialog(message);
                    break;
                case MSG_MENU_RETURN:
                    // The role service address comes from resources, not from the probed ip, and
                    // the user id is read from the form.
                    GetMenuBaseOnNet(getResources().getString(R.string.ws_ip_role), mEditUserName.getText().toString());
                    break;
                //对当前账号进行数据初始化
                case MSG_CURRENT_ACCOUNT_SYNC:
                    closeProgressDialog();
                    openProgressDialog("正在初始化数据，请等待...");
                    syncBasedOnCurrentAccount();
                    mTryIpCount = 0;
                    break;
                case MSG_SYNC_TO_INIT:
                    // Reads the counter, then increments it: with mTryIpCount at 0 this uses
                    // getIPs index 0 and leaves 1 for the next retry. The private SyncBaseOnNet
                    // posts this only while the counter is below the list size.
                    String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
                    SyncBaseOnNet(tryIP);
                    break;
                case MSG_CURRENT_SYNC_SUCCESSFUL:
                    closeProgressDialog();
                    Bundle bundle = msg.getData();
                    // SUCCESSFUL defaults to false when absent, so a bundle without it is handled
                    // as a failure. The failure branch calls toString on ERROR, so that value has
                    // to be present.
                    boolean syncRes = bundle.getBoolean("SUCCESSFUL");
                    progress = 80;
                    if (syncRes == true) {
                        // On success, the finish time is stored in the "update" preferences to the
                        // minute and the login trace timer is stopped.
                        // handleSyncBasedOnCurrentAccount then saves the account and opens the
                        // main screen.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        SharedPreferences sharedPreferences = getSharedPreferences("update", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();//获得编辑器对象
                        String time = sdf.format(new Date());
                        editor.putString("updateTime", time);
                        editor.commit();
                        Log.i("同步成功时间：" + time);
                        printLog(true); //关闭计时器
                        handleSyncBasedOnCurrentAccount(syncRes, "");
                        break;
                    }
                    handleSyncBasedOnCurrentAccount(syncRes, bundle.getString("ERROR").toString());
                    break;
                case MSG_CURRENT_SYNC_FAILURE:
                    closeProgressDialog();
                    ToastUtils.showCenterToast(mContext,
                            R.string.message_net_error);
                    mTryIpCount = 0;
                    // The first-login trace timer is stopped on a network failure as well as after
                    // a sync.
                    printLog(true); //关闭计时器
                    break;
                case MSG_MENU_RETURN_ERROR:
                    closeProgressDialog();
                    ToastUtils.showCenterToast(mContext,
                            R.string.message_net_error_menu);
                    mTryIpCount = 0;
                    break;
                case MSG_ROLE_RETURN_ERROR:
                    closeProgressDialog();
                    ToastUtils.showCenterToast(mContext,
                            R.string.message_net_error_role);
                    mTryIpCount = 0;
                    break;
                case MSG_ROLE_BRANCH_RETURN_ERROR:
                    closeProgressDialog();
                    ToastUtils.showCenterToast(mContext,
                            R.string.message_net_error_rolebranch);
                    mTryIpCount = 0;
                    break;
                case MSG_ROLE_MENU_RETURN_ERROR:
                    closeProgressDialog();
                    ToastUtils.showCenterToast(mContext,
                            R.string.message_net_error_role_menu);
                    mTryIpCount = 0;
                    break;
                //重置数据库
                case MSG_RESET_DATABASE:
                    Log.i("**初始化设置操作执行中。。。**");
                    // Resets the database file, wipes the login preferences, empties both fields
                    // and clears the in-memory user, so the next login attempt takes the
                    // first-login path.
                    DBManager myManager = new DBManager(getApplicationContext());
                    myManager.resetDBFile();
                    clearSharedPreferences();
                    mEditUserName.setText("");
                    mEditPassWord.setText("");
                    mUserInfo.clear();
                    Toast.makeText(LoginActivity.this, "初始化设置成功", Toast.LENGTH_SHORT).show();
                    Log.i("**初始化设置操作执行完毕！！！**");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * * ****************************************
     * * 描述：
     * * 功能：处理上一个账号的数据上传消息
     * * 参数：
     * * ****************************************
     */
    @SuppressLint("HandlerLeak")
    Handler handlerLastAccountSync = new Handler() {
        // Handles the upload of the previously stored account before a switch. Success hands
        // control to handlerCurrentAccountSync through handleSyncBasedOnLastAccount. Unlike the
        // current-account handler, it does not touch the timer or mTryIpCount.
        public void handleMessage(android.os.Message msg) {
            Bundle bundle;
            boolean syncRes;
            switch (msg.what) {
                case MSG_SYNC_PROCESS:
                    closeProgressDialog();
                    String message = msg.getData().getString("msg");
                    openProgressDialog(message);
                    break;
                case MSG_LAST_ACCOUNT_SYNC:
                    syncBasedOnLastAccount();
                    break;
                case MSG_LAST_SYNC_SUCCESSFUL:
                    closeProgressDialog();
                    bundle = msg.getData();
                    syncRes = bundle.getBoolean("SUCCESSFUL");
                    if (syncRes == true) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        SharedPreferences sharedPreferences = getSharedPreferences("update", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();//获得编辑器对象
                        String time = sdf.format(new Date());
                        editor.putString("updateTime", time);
                        editor.commit();
                        Log.i("同步成功时间：" + time);
                        handleSyncBasedOnLastAccount(syncRes, "");
                        break;
                    }
                    // ERROR is read only when SUCCESSFUL is false, and calling toString on it
                    // needs the sync to have supplied a value.
                    handleSyncBasedOnLastAccount(syncRes,
                            bundle.getString("ERROR").toString());
                    break;
                case MSG_LAST_SYNC_FAILURE:
                    closeProgressDialog();
                    ToastUtils.showCenterToast(mContext,
                            R.string.message_net_error);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * * ****************************************
     * * 名称：checkLogin
     * * 功能：检查登录是否成功
     * * ****************************************
     */
    private void checkLogin() {
        //用户名
        String editLoginId = mEditUserName.getText().toString().trim();
        //判断用户名是否为空
        if (TextUtils.isEmpty(editLoginId)) {
            mEditUserName.setError(getString(R.string.error_login_empty));
            return;
        }
        //密码
        String editPassWord = mEditPassWord.getText().toString().trim();
        //判断密码是否为空
        if (TextUtils.isEmpty(editPassWord)) {
            mEditPassWord.setError(getString(R.string.error_password_empty));
            return;
        }
        //登录成功标识
        boolean loginSuccess = mUserInfo.isLoginSuccess();
        // By this point both fields are non-empty. With a stored successful login, the same id is
        // checked offline against the local database, and a different id triggers the switch
        // prompt. Without a stored login, the trace timer starts and firstLogin takes the server
        // path.
        Log.i("初始判断loginSuccess:" + loginSuccess);
        //如果标识为“true”
        if (loginSuccess) {
            //判断账号是否改变
            if (isAccountChanged(editLoginId)) {
                showAccountChangeInfo();
            } else {
                // The offline check passed: the stored user row is written to preferences again,
                // and role data is still fetched from the server before entering the main screen.
                if (mDB.isCheckLogin(editLoginId, editPassWord)) {
                    updateSharedPreferences(mUserInfo.getLoginId(),
                            mUserInfo.getPassWord());

                    //获取登录者权限
                    handlerCurrentAccountSync.sendEmptyMessage(MSG_MENU_RETURN);
                } else {
                    ToastUtils.showCenterToast(mContext, R.string.message_login_error);

                    // On a wrong password, the success flag is cleared and mUserInfo is reloaded,
                    // so the next attempt goes through the online first-login path.
                    setLoginFailure();
                    mUserInfo = AppUtils.getUserInfo(mContext);
                }
            }
        } else {//标识不为“true”
            //########开始打印登录者的账号#########
            Log.i("########计时开始########");
            // Any earlier trace timer is cancelled so that only one runs; printLog(false) then
            // schedules the logging task on the new one.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            printLog(false);

            firstLogin();
        }
    }

    /**
     * 设置登录失败
     */
    private void setLoginFailure() {
        // Clears only the success flag; the stored id and password stay, so the form can still be
        // filled from them.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PreferencesKey.key_login_success, false);
        editor.commit();
    }

    /**
     * * ****************************************
     * * 描述：
     * * 功能：是否重新提交到服务器进行数据比对
     * * 参数：
     * * ****************************************
     */
    private void showAccountChangeInfo() {
        // The prompt cannot be dismissed without a choice. OK uploads the old account's data
        // before logging in with the new id; Cancel puts the stored credentials back into the
        // form.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.title_account_change)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(R.string.message_account_change)
                .setPositiveButton(R.string.string_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loginBasedOnCutover();
                            }
                        })
                .setNegativeButton(R.string.string_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                restoreSavedAccount();
                            }
                        }).setCancelable(false).create().show();
    }

    /**
     * * ****************************************
     * * 描述：
     * * 功能：重新截取有效的账号和密码
     * * 参数：
     * * ****************************************
     */
    private void restoreSavedAccount() {
        // Uses mUserInfo, the stored login, not what was typed, so the form goes back to the
        // account on record.
        mEditUserName.setText(mUserInfo.getLoginId());
        mEditPassWord.setText(mUserInfo.getPassWord());
    }

    /**
     * * ****************************************
     * 功能描述: 切换账号后先上传上一个账号的数据
     * * ****************************************
     */
    protected void loginBasedOnCutover() {
        // A connection is needed before the upload. Without one, only a toast is shown and the
        // form keeps the new id.
        if (!NetUtils.isConnected(mContext)) {
            ToastUtils.showCenterToast(mContext,
                    R.string.message_net_error);
        } else {
            uploadSyncBaseOnNet();
        }
    }

    /**
     * * ****************************************
     * * 名称：firstLogin
     * * 描述：
     * * 功能：首次登录
     * * 参数：
     * * ****************************************
     */
    private void firstLogin() {
        // The dialog opened here is closed by the probe's success path or by the failure message.
        // The address to probe comes from NetUtils.getCurrentIP.
        if (!NetUtils.isConnected(mContext)) {
            ToastUtils.showCenterToast(mContext,
                    R.string.message_net_error);
        } else {
            openProgressDialog("登录中，请等待...");
            // 正常情况
            String ip = NetUtils.getCurrentIP(mContext);
            SyncBaseOnNet(ip);
        }
    }

    /**
     * * ****************************************
     * * 名称：SyncBaseOnNet
     * * 描述：测试当前IP是否可用，结果发送到指定的Handler
     * * ****************************************
     */
    public void SyncBaseOnNet(String ip, final Handler handlerCurrentAccountSync) {
        // Same probe as the private overload, but with no retries. A matching reply posts
        // MSG_CURRENT_ACCOUNT_SYNC directly to the given handler, any other reply posts
        // MSG_CURRENT_SYNC_FAILURE, and onError with false posts nothing.
        StringBuilder netTestAddress = new StringBuilder();
        netTestAddress.append("http://").append(ip)
                .append(NetUtils.getNetTestUrl());
        NetUtils.sendHttpRequest(netTestAddress.toString(),
                new NetUtils.HttpCallbackListener() {

                    @Override
                    public void onFinish(String response) {
                        if (NetUtils.FLAG_NET_WORK.equals(response)) {
                            handlerCurrentAccountSync.sendEmptyMessage(MSG_CURRENT_ACCOUNT_SYNC);
                        } else {
                            handlerCurrentAccountSync.sendEmptyMessage(MSG_CURRENT_SYNC_FAILURE);
                            Log.i("NetWork Test :All IP' NetWork Is Break !");
                        }
                    }

                    @Override
                    public void onError(boolean error) {
                        if (error) {
                            handlerCurrentAccountSync
                                    .sendEmptyMessage(MSG_CURRENT_SYNC_FAILURE);
                        }
                    }
                });
    }

    /**
     * * ****************************************
     * * 名称：SyncBaseOnNet
     * * 描述：测试当前IP是否可用
     * * 功能：手打当前IP
     * * ****************************************
     */
    private void SyncBaseOnNet(final String ip) {
        // A good reply closes the dialog and fetches role data. A wrong reply retries through
        // MSG_SYNC_TO_INIT while mTryIpCount is below the list size. Any onError ends the attempt
        // with MSG_CURRENT_SYNC_FAILURE, whatever its flag.
        StringBuilder netTestAddress = new StringBuilder();
        netTestAddress.append("http://").append(ip)
                .append(NetUtils.getNetTestUrl());
        NetUtils.sendHttpRequest(netTestAddress.toString(),
                new NetUtils.HttpCallbackListener() {

                    @Override
                    public void onFinish(String response) {
                        if (NetUtils.FLAG_NET_WORK.equals(response)) {
                            closeProgressDialog();
                            handlerCurrentAccountSync.sendEmptyMessage(MSG_MENU_RETURN);
                        } else {
                            if (mTryIpCount < ConfigSync.getIPs.size()) {
                                handlerCurrentAccountSync.sendEmptyMessage(MSG_SYNC_TO_INIT);
                            } else {
                                handlerCurrentAccountSync.sendEmptyMessage(MSG_CURRENT_SYNC_FAILURE);
                                Log.i("NetWork Test :All IP' NetWork Is Break !");
                            }
                        }
                    }

                    @Override
                    public void onError(boolean error) {
                        if (error) {
                            handlerCurrentAccountSync
                                    .sendEmptyMessage(MSG_CURRENT_SYNC_FAILURE);
                        } else {
                            handlerCurrentAccountSync
                                    .sendEmptyMessage(MSG_CURRENT_SYNC_FAILURE);
                        }
                    }
                });
    }

    /**
     * * ****************************************
     * * 名称：GetMenuBaseOnNet
     * * 功能：获取角色菜单
     * * ****************************************
     */
    private void GetMenuBaseOnNet(final String ip, String empId) {
        // Logs the operator and the network state, then calls the role service on a new thread
        // because httpGet blocks until the reply arrives.
        Log.i("***" + NetUtils.getOperatorName(this) + "***");
        Log.i("***" + NetUtils.getNetworkState(this) + "***");

        openProgressDialog("正在获取角色等相关数据，请等待...");

        StringBuilder netTestAddress = new StringBuilder();
        netTestAddress.append(ip).append("/OnDemandEcrc/login/getAuth.do?empId=" + empId + "&&domainType=retail.example");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = NetUtils.httpGet(netTestAddress.toString());
                    Log.i("原生获取角色等相关地址:" + netTestAddress.toString());
                    Log.i("原生获取角色等相关数据:" + response);
                    // convertMenu posts its own error messages, so a false result needs nothing
                    // more here. On success, a user who already logged in with this id enters
                    // directly; otherwise the download sync starts through the handler. Any
                    // exception ends as MSG_MENU_RETURN_ERROR, including a ClassCastException from
                    // convertMenu's casts.
                    if (convertMenu(response)) {
                        mEditUserName.getText().toString().trim();
                        mEditPassWord.getText().toString().trim();
                        boolean isCheckLogin = mUserInfo.isLoginSuccess() && !isAccountChanged(mEditUserName.getText().toString().trim());
                        Log.i("isCheckLogin:" + isCheckLogin);
                        if (isCheckLogin) {
                            Log.i("无需初始化");
                            loadLogin(mUserInfo.getLoginId());
                        } else {
                            Log.i("开始初始化");
                            handlerCurrentAccountSync
                                    .sendEmptyMessage(MSG_CURRENT_ACCOUNT_SYNC);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("原生获取角色等相关数据异常：" + e);
                    handlerCurrentAccountSync
                            .sendEmptyMessage(MSG_MENU_RETURN_ERROR);
                }
            }
        }).start();
    }

    //解析菜单和权限相关json数据
    protected boolean convertMenu(String response) {
        // Checks three sections in order: role, rolebranch and menu. Each holds a ret object with
        // a status, and the first section that fails posts its own error code and returns false.
        // Role and branch values are committed only after both pass, so a failed role or branch
        // check leaves the menu preferences unchanged.
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("menu", MODE_PRIVATE);
            SharedPreferences.Editor editor1 = sharedPreferences.edit();

            JSONObject jsonObject = new JSONObject(response);
            // The raw response goes into the same editor, so it is saved only when the commit
            // below runs.
            editor1.putString("menuAndRole", response);

            //解析角色以及判断是否为业务员角色
            JSONObject role1 = (JSONObject) jsonObject.get("role");
            JSONObject role = (JSONObject) role1.get("ret");
            String roleStatus = role.getString("status");

            JSONArray jsonArray;
            // Each role entry overwrites roleFlg and roleName, so the last entry wins. roleFlg
            // becomes true only when the array holds exactly one entry whose roleId is one of the
            // two literals. For example, two roles that include one of those ids still give false.
            if ("01".equals(roleStatus)) {//如果查找角色成功
                jsonArray = role.getJSONArray("msg");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tmp = jsonArray.getJSONObject(i);
                    //判断是否只有业务员或营养专员角色
                    if (("0008".equals(tmp.getString("roleId")) && jsonArray.length() == 1) || ("0080".equals(tmp.getString("roleId")) && jsonArray.length() == 1))
                        editor1.putBoolean("roleFlg", true);
                    else
                        editor1.putBoolean("roleFlg", false);

                    editor1.putString("roleName", tmp.getString("userName"));
                }
            } else {//如果查找角色失败
                Log.i("****未查找用户角色!****");
                handlerCurrentAccountSync.sendEmptyMessage(MSG_ROLE_RETURN_ERROR);
                return false;
            }

            //********************************************************
            //解析分支机构权限SP名：branchNo
            JSONObject rolebranch = (JSONObject) jsonObject.get("rolebranch");
            JSONObject rolebranch1 = (JSONObject) rolebranch.get("ret");
            String rolebranchStatus = rolebranch1.getString("status");

            JSONArray roleBranchJsonArray;
            if ("01".equals(rolebranchStatus)) {//如果查找数据权限成功
                roleBranchJsonArray = rolebranch1.getJSONArray("msg");
                // When there are several branch entries, only the last branchNo is kept.
                for (int i = 0; i < roleBranchJsonArray.length(); i++) {
                    JSONObject tmp = roleBranchJsonArray.getJSONObject(i);
                    editor1.putString("branchNo", tmp.getString("branchNo"));
                }
            } else {//如果查找数据权限失败
                Log.i("****未查找用户数据权限!****");
                handlerCurrentAccountSync.sendEmptyMessage(MSG_ROLE_BRANCH_RETURN_ERROR);
                return false;
            }
            // Committed before the menu check, so a menu status of 00 returns false while the role
            // and branch data are already saved.
            editor1.commit();

            //解析菜单数据
            JSONObject menus = (JSONObject) jsonObject.get("menu");
            JSONObject menu = (JSONObject) menus.get("ret");

            String menuStatus = menu.getString("status");
            // Only status 00 counts as a failure here, so any other menu status passes; the role
            // and branch sections instead require 01.
            if ("00".equals(menuStatus)) {//如果未查找到菜单
                Log.i("****未查找用户菜单!****");
                handlerCurrentAccountSync.sendEmptyMessage(MSG_ROLE_MENU_RETURN_ERROR);
                return false;
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("****原生权限数据反馈异常response:" + response);
            handlerCurrentAccountSync.sendEmptyMessage(MSG_MENU_RETURN_ERROR);
            return false;
        }
    }

    /**
     * * ****************************************
     * * 描述：
     * * 功能：上传上一个账号的数据
     * * 参数：
     * * ****************************************
     */
    private void uploadSyncBaseOnNet() {
        // The upload is started from the handler, so the progress dialog is already showing when
        // the sync begins.
        openProgressDialog("数据上传中，请等待...");
        handlerLastAccountSync.sendEmptyMessage(MSG_LAST_ACCOUNT_SYNC);
    }

    /**
     * * ****************************************
     * * 描述：
     * * 功能：根据前一个账号的同步结果做出处理
     * * 参数：
     * * ****************************************
     */
    protected void handleSyncBasedOnLastAccount(boolean result, String msg) {
        // After a successful upload, the new id goes through the role fetch and then, because it
        // differs from the stored id, on to the download sync. A failed upload stops the switch,
        // and the dialog's OK restores the old credentials into the form.
        if (result) {
            //先获取新账号的权限，再为新账号初始化
            handlerCurrentAccountSync.sendEmptyMessage(MSG_MENU_RETURN);
        } else {
            String message = new StringBuilder().append("数据上传失败：").append(msg).toString();
            new AlertDialog.Builder(mContext)
                    .setTitle("同步结果")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(message)
                    .setPositiveButton(R.string.string_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    ToastUtils.showToast(mContext,
                                            R.string.message_login_failure);
                                    restoreSavedAccount();
                                }
                            }).create().show();
        }
    }

    /**
     * * ****************************************
     * * 名称：handleSyncBasedOnCurrentAccount
     * * 功能：根据当前账号的同步结果做出处理
     * * ****************************************
     */
    protected void handleSyncBasedOnCurrentAccount(boolean result, String msg) {
        // Setting 91 and sending MSG_UPDATE leaves the bar at 91, because mHandler only advances
        // values up to 90. On success, the old preferences are wiped before the typed account is
        // written, so nothing from a previous user remains, and then loadLogin runs.
        mFsProgressBar.setProgress(91);
        mHandler.sendEmptyMessage(MSG_UPDATE);
        if (result) {
            clearSharedPreferences();

            String editLoginId = mEditUserName.getText().toString().trim();
            String editPassWord = mEditPassWord.getText().toString().trim();
            updateSharedPreferences(editLoginId, editPassWord);
            loadLogin(editLoginId);
        } else {
            String message = new StringBuilder().append("数据上传失败：")
                    .append(msg).toString();
            new AlertDialog.Builder(mContext)
                    .setTitle("同步结果")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(message)
                    .setPositiveButton(R.string.string_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    ToastUtils.showToast(mContext,
                                            R.string.message_login_failure);
                                    // Only a user with a stored successful login is reset: the
                                    // flag is cleared so the next attempt initializes again.
                                    // Otherwise the button just shows the toast.
                                    if (mUserInfo.isLoginSuccess()) {
                                        //将“sp”的“isLoginSuccess”状态设为false表示下次登陆的时候可以重新初始化
                                        setLoginFailure();

                                        restoreSavedAccount();
                                        mUserInfo = AppUtils.getUserInfo(mContext);
                                    }
                                }
                            }).create().show();
        }
    }

    /**
     * * ****************************************
     * * 功能：判断账户信息是否改变
     * * 参数：
     * * 返回：
     * * ****************************************
     */
    private boolean isAccountChanged(String editLoginId) {
        // TextUtils.equals treats two nulls as equal, but the typed id is never null, so a null
        // stored id always counts as changed.
        return !TextUtils.equals(editLoginId, mUserInfo.getLoginId());
    }

    /**
     * * ****************************************
     * * 功能：更新配置文件
     * * 参数：
     * * ****************************************
     */
    private void updateSharedPreferences(String editLoginId, String editPassWord) {
        // Opens the local database again before reading the user row, then writes every login
        // field and sets the success flag, which makes later checkLogin calls take the offline
        // path. A row has to exist for these credentials, because its getters are called directly.
        Log.i("********开始写偏好设置********");
        Log.i("********需要写的值，账号：" + editLoginId);
        Log.i("********偏好设置，开始写****");
        if (mDB != null) {
            mDB.closeDB();
        }
        mDB = new SalePointDB(mContext);
        UserInfoEntity updateUserInfo = mDB.getUserInfo(editLoginId, editPassWord);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PreferencesKey.key_loginId, updateUserInfo.getLoginId());
        editor.putString(PreferencesKey.key_passWord, updateUserInfo.getPassWord());
        editor.putString(PreferencesKey.key_empCode, updateUserInfo.getEmpCode());
        editor.putString(PreferencesKey.key_deptCode, updateUserInfo.getDeptCode());
        editor.putString(PreferencesKey.key_roleId, updateUserInfo.getRoleId());
        editor.putString(PreferencesKey.key_role, updateUserInfo.getRole());
        editor.putString(PreferencesKey.key_series, updateUserInfo.getSeries());
        editor.putBoolean(PreferencesKey.key_login_success, true);
        editor.commit();
        Log.i("********偏好设置，写入结束****");
        Log.i("********测试偏好设置里的值，账号：" + updateUserInfo.getLoginId());

    }

    /**
     * * ****************************************
     * * 功能：清空用户信息
     * * ****************************************
     */
    private void clearSharedPreferences() {
        // Clears every key in the base class's preference file, not only the login keys.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * * ****************************************
     * * 功能：登陆进入主界面，初始密码时先进入修改密码界面
     * * 参数：
     * * 返回：
     * * ****************************************
     */
    private void loadLogin(String editLoginId) {
        // A password equal to the literal sends the user to ModifyPassWordActivity instead of the
        // main screen. Otherwise MainWebView opens with the login id as the loginId extra. This
        // activity is not finished either way.
        if (TextUtils.equals(mEditPassWord.getText().toString().trim(), "654321")) {
            ToastUtils.showToast(mContext, "初始密码，需修改密码");
            ModifyPassWordActivity.actionStart(mContext);
        } else {
            Log.i("页面跳转前,账号：" + editLoginId);
            Intent intent = new Intent(LoginActivity.this, MainWebView.class);
            intent.putExtra("loginId", editLoginId);
            startActivity(intent);
        }
    }

    /**
     * * ****************************************
     * * 功能：打印日志
     * * 参数：
     * * 返回：
     * * ****************************************
     */
    private void printLog(boolean stopFlg) {
        // 计时器只在首次登录时创建
        if (timer == null) {
            return;
        }
        // Each call schedules a new task that logs the typed name every second, after a one-second
        // delay. With stopFlg true, the timer is cancelled right away and nulled, which drops
        // every task on it. A null timer makes the call return immediately.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i("########计时打印账号："
                        + mEditUserName.getText().toString()
                        .trim());
            }
        }, 1000, 1000);
        if (stopFlg) {
            try {
                timer.cancel();
                timer = null;
                Log.i("########计时结束########");
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("对象被回收，计时器关闭出现异常");
            }
        }
    }


    /**
     * * ****************************************
     * * 名称：syncBasedOnLastAccount
     * * 功能：根据上一个账号进行数据同步
     * * ****************************************
     */
    private void syncBasedOnLastAccount() {
        // Uses the stored credentials, not the form, so the upload belongs to the account being
        // replaced; results go to handlerLastAccountSync. The two false flags differ from the
        // true, true that the current-account download passes.
        SyncInfo syncInfo = setSyncInfo(mUserInfo.getLoginId(),
                mUserInfo.getPassWord());
        // 上传当前数据
        SyncOperation syncOperation = new SyncOperation(getApplicationContext(),
                handlerLastAccountSync, false, false, syncInfo);
        syncOperation.execute();
    }

    /**
     * * ****************************************
     * * 名称：syncBasedOnCurrentAccount
     * * 功能：根据当前账号进行数据同步
     * * ****************************************
     */
    private void syncBasedOnCurrentAccount() {
        // Uses the typed credentials, since this account is not stored yet; results arrive at
        // handlerCurrentAccountSync.
        String currentLoginID = mEditUserName.getText().toString().trim();
        String currentPassWord = mEditPassWord.getText().toString().trim();
        SyncInfo syncInfo = setSyncInfo(currentLoginID, currentPassWord);
        // 下载当前数据
        SyncOperation syncOperation = new SyncOperation(getApplicationContext(),
                handlerCurrentAccountSync, true, true, syncInfo);
        syncOperation.execute();
    }

    /**
     * * ****************************************
     * * 名称：setSyncInfo
     * * 功能：同步信息赋值
     * * 参数：@param loginID
     * * 参数：@param password
     * * 参数：@return
     * * ****************************************
     */
    protected SyncInfo setSyncInfo(String loginID, String password) {
        // The employee id and code are both set to the login id. The package is chosen from
        // roleFlg in the "menu" preferences, written by convertMenu and defaulting to false. The
        // choice is also stored in the static ConfigSync.key_sync_base, so it outlives this call.
        // Version code and version name are both set from the version name.
        SyncInfo syncInfo = new SyncInfo();
        syncInfo.setCompanyName("pec");
        syncInfo.setEmpId(loginID);
        syncInfo.setPwd(password);
        syncInfo.setEmpCode(loginID);

        //########根据角色选择同步包：只有业务员角色时使用业务员包，否则使用主管包
        SharedPreferences sharedPreferences = getSharedPreferences("menu", MODE_PRIVATE);
        Boolean roleFlg = sharedPreferences.getBoolean("roleFlg", false);
        Log.i("****roleFlg：****" + roleFlg);
        //如果角色只有业务员
        if (roleFlg) {
            ConfigSync.key_sync_base = getResources().getString(R.string.key_sync_base_ecrc);
            Log.i("****业务员：****" + ConfigSync.key_sync_base);
        } else {
            //*****************如果角色是主管**************************
            ConfigSync.key_sync_base = getResources().getString(R.string.key_sync_base_manager);
            Log.i("****主管：****" + ConfigSync.key_sync_base);
        }
        Log.i("初始化同步:" + ConfigSync.key_sync_base);
        syncInfo.setPackageName(ConfigSync.key_sync_base);
        syncInfo.setVersionCode(AppUtils.getVersionName(mContext));
        syncInfo.setVersionName(AppUtils.getVersionName(mContext));
        return syncInfo;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in initData or updateSharedPreferences and drops the user
        // snapshot.
        super.onDestroy();
        if (mDB != null) {
            mDB.closeDB();
        }
        mFsProgressBar.setProgress(0);
        mUserInfo = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one overflow item with id 0, which onOptionsItemSelected maps to UploadLogActivity.
        menu.add(Menu.NONE, 0, Menu.NONE, "其他").setIcon(android.R.drawable.ic_menu_upload);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                Intent logIntent = new Intent(getApplicationContext(), UploadLogActivity.class);
                startActivity(logIntent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
