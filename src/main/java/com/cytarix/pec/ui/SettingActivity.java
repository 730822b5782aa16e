/*
 * Settings screen that shows the app version, the current server address and the last update time,
 * and lets the user check for app updates, upload logs or full data, wipe local data, or close
 * every screen. The update check is a chain of messages on handlerUpdateInstall: updateBaseOnNet
 * probes a server address over HTTP and walks the ConfigSync.getIPs list through mTryIpCount when
 * a probe fails. A reachable server leads to updateInstall on a worker thread, and a found update
 * opens the install dialog, whose confirm button runs a SyncOperation that reports back on
 * handlerStep to download and install. mProgressDialog is opened by each probe and closed when the
 * check ends.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neil.myandroidtools.download.Download;
import com.cytarix.framework.db.DBManager;
import com.cytarix.framework.sync.SyncOperation;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.config.GlobalSync;
import com.cytarix.framework.sync.entity.SyncInfo;
import com.cytarix.pec.application.GlobalApplication;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SettingsManager;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.ActivityCollector;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import singlewolf.logtofile.Log;

/**
 * 系统设置界面
 *
 */
public class SettingActivity extends AbstractBaseActivity {

    /**
     * Clickable rows of the settings layout; init looks them all up and bindListener wires them to
     * this activity's onClick.
     */
    private RelativeLayout updateLayout;
    private RelativeLayout allUploadLayout;
    private RelativeLayout logUploadLayout;
    private RelativeLayout resetLayout;
    private RelativeLayout exitLayout;
    private ImageView back;

    /**
     * 更新对话框
     */
    private Dialog mAlertDialog;
    /**
     * Logged-in user read in init. Its login id decides whether an update check runs at all and is
     * sent with the version check and the sync credentials; reset clears it.
     */
    private UserInfoEntity mUserInfo;
    private CustomProgress mProgressDialog;
    /**
     * Index into ConfigSync.getIPs for the next fallback address. Every final outcome of a check
     * (update found, no update, error) resets it to 0, so the next check retries the whole list.
     */
    private int mTryIpCount = 0;
    /**
     * Download address stored when the install dialog is built; handlerStep reads it later when it
     * installs.
     */
    private String mUpdateInstallPath;
    /**
     * Created in init from the default shared preferences; UPLog calls it for both kinds of
     * upload.
     */
    private SettingsManager sm =null;


    /**
     * Base-class setup hook: the base setup runs first, then this screen's own view lookup.
     */
    protected void initialization() {
        super.initialization();
        this.init();
    }


    /**
     * 初始化
     */
    @SuppressLint("NewApi")
    private void init() {


        // SettingsManager gets the application context and the default preferences, not the
        // private update file read below.
        SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(this);
        sm=new SettingsManager(getApplicationContext(),sp);
        TextView version = (TextView) findViewById(R.id.version);
        TextView address = (TextView) findViewById(R.id.address);
        TextView time = (TextView) findViewById(R.id.time);

        updateLayout = (RelativeLayout) findViewById(R.id.updateLayout);
        logUploadLayout = (RelativeLayout) findViewById(R.id.logUploadLayout);
        allUploadLayout = (RelativeLayout) findViewById(R.id.allUploadLayout);
        resetLayout = (RelativeLayout) findViewById(R.id.resetLayout);
        exitLayout = (RelativeLayout) findViewById(R.id.exitLayout);
        back = (ImageView) findViewById(R.id.back);

        // 版本，地址，最后更新时间
        SharedPreferences preferences = getSharedPreferences("update", Context.MODE_PRIVATE);
        // A missing updateTime key yields an empty string, so the label stays blank until an
        // update time has been stored.
        String updateTime = preferences.getString("updateTime", "");
        mUserInfo = AppUtils.getUserInfo(this);
        version.setText(AppUtils.getVersionName(this));
        address.setText(NetUtils.getCurrentIP(this));
        time.setText(updateTime);
    }

    /**
     * Only asks the VM to collect garbage; System.gc is a hint and releases nothing this screen
     * holds.
     */
    @Override
    public void releaseMemory() {
        System.gc();
    }

    @Override
	protected int getLayoutResID() {
		return (R.layout.activity_setting);
	}

	/**
	 * Must run after init has looked up the rows, or each call throws a NullPointerException; all
	 * rows share the single onClick dispatcher.
	 */
	@Override
    protected void bindListener() {
		updateLayout.setOnClickListener(this);
        logUploadLayout.setOnClickListener(this);
        allUploadLayout.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    /**
     * Mirror of bindListener: clearing each listener drops the views' references to this activity.
     */
    @Override
    protected void unbindListener() {
    	updateLayout.setOnClickListener(null);
        logUploadLayout.setOnClickListener(null);
        allUploadLayout.setOnClickListener(null);
        resetLayout.setOnClickListener(null);
        exitLayout.setOnClickListener(null);
        back.setOnClickListener(null);
	}

    /**
     * Runs a log upload or a full-data upload off the UI thread while a blocking dialog is shown,
     * then shows the returned text in an alert. An AsyncTask runs only once, so onClick creates a
     * new instance for each tap.
     */
    private class UPLog extends AsyncTask<String, Void, String> {
        private ProgressDialog waitDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            // 等待对话框
            waitDialog = new ProgressDialog(SettingActivity.this);
            waitDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot get past the dialog until onPostExecute hides it.
            waitDialog.setCancelable(false);
            waitDialog.setMessage("日志文件上传中...");
            waitDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The key is matched against the two setting-key string resources; any other key
            // leaves the result empty, and the alert then shows no message.
            String key = params[0];
            String result = "";

            if(getString(R.string.settings_key_err_report).equals(key)){
                result = sm.uploadLog();
            }else if(getString(R.string.settings_key_err_report_all).equals(key)){
                result = sm.uploadFull();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // 隐藏
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.cancel();
            }
            showAlert(result);
        }
    }

    /**
     * Plain information alert with one confirm button; its null listener means the press just
     * closes the dialog.
     */
    private void showAlert(String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setTitle("提示");
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
        alertDialog.show();
    }

    /**
     * 初始化系统数据
     */
    private void resetData() {
        // Asks before wiping; the negative button only dismisses, so nothing is deleted unless the
        // positive button is pressed.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setTitle("确定要初始化设置？");
        alertDialog.setMessage("若执行初始化操作将清空本地数据库,建议您先上传本地数据，以免造成数据丢失!");
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "暂不执行", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "我要继续", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The database reset, preference clear and user clear run synchronously on the UI
                // thread inside this click callback, in that order, before the success toast.
                Log.i("**初始化设置操作执行中。。。**");

                // 清空数据库
                DBManager myManager = new DBManager(getApplicationContext());
                myManager.resetDBFile();

                // 清空偏好设置文件
                clearSharedPreferences();

                // 置空用户信息
                mUserInfo.clear();

                // 完成
                Toast.makeText(SettingActivity.this, "初始化设置成功", Toast.LENGTH_SHORT).show();

				Log.i("**初始化设置操作执行完毕！！！**");
            }
        });
        alertDialog.show();
    }

    /**
     * 清除偏好设置文件
     */
    private void clearSharedPreferences() {
        // commit writes synchronously, so the preferences are already cleared when the success
        // toast appears. mSharedPreferences is not declared here, so it is inherited from the base
        // class.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views. It is the hub of the update check and receives messages from the HTTP
     * callback and from the worker thread in updateInstall.
     */
    @SuppressLint("HandlerLeak")
    Handler handlerUpdateInstall = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Server reachable: start the version check and reset the retry counter.
                case 1111:
                    // 手动更新
                    boolean isManualUpdate = msg.getData().getBoolean("manual_update");
                    updateInstall(isManualUpdate);
                    mTryIpCount = 0;
                    break;
                // The version check found nothing during a manual check.
                case 1110:
                    // 提示已是最新版本
                    ToastUtils.showToast(SettingActivity.this, R.string.message_no_update);
                    mTryIpCount = 0;
                    break;
                // Every address failed, or the version check threw during a manual check. After
                // probe failures no worker thread runs, so the spinner must be closed here. On the
                // worker path its finally block also closes it, which does no harm because
                // closeProgressDialog tolerates a null dialog.
                case 1112:
                    closeProgressDialog();
                    // 取版本异常
                    ToastUtils.showCenterToast(SettingActivity.this, R.string.message_net_error);
                    mTryIpCount = 0;
                    break;
                // Retries with the next fallback address by reading the entry at mTryIpCount and
                // then incrementing it. With two fallbacks: a failed probe on the current address
                // retries index 0, then index 1. A third failure finds mTryIpCount at 2, which is
                // not below the size, so 1112 is sent instead, giving at most size + 1 probes.
                case 1113:
                    Bundle bundle = msg.getData();
                    boolean bFlag = bundle.getBoolean("ManualUpdate", false);
                    // 重新执行
                    String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
                    updateBaseOnNet(bFlag, tryIP);
                    break;
                // Update available: passes the download address and release notes from
                // updateInstall's bundle to the install dialog.
                case 1109:
                    Bundle myBundle = msg.getData();
                    if (myBundle != null)
                    {
                        String retVal = myBundle.get("update_url").toString();
                        String updateInfo = myBundle.get("update_info").toString();
                        Log.i(retVal);
                        // 弹出安装提示
                        updateInstallProcess(retVal,updateInfo);
                        return;
                    }
                    return;
                default:
                    break;
            }
        }
    };

    /**
     * Probes ip with an HTTP request to the network test path and turns the outcome into handler
     * messages. A response equal to NetUtils.FLAG_NET_WORK means the server is reachable (1111).
     * Any other response, or an error, retries the next fallback (1113) while mTryIpCount is below
     * the list size, and gives up with 1112 once the list is used up.
     */
    private void updateBaseOnNet(final boolean manualUpdate, final String ip)
    {
        // Each probe reuses the existing spinner if there is one and only updates its text.
        openProgressDialog("检测版本更新中...");
        StringBuilder netTestAddress = new StringBuilder();
        netTestAddress.append("http://").append(ip).append(NetUtils.getNetTestUrl());
        NetUtils.sendHttpRequest(netTestAddress.toString(), new NetUtils.HttpCallbackListener() {

            @Override
            public void onFinish(String response) {
                if (NetUtils.FLAG_NET_WORK.equals(response)) {
                    Message message = new Message();
                    message.what = 1111;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("manual_update", manualUpdate);
                    message.setData(bundle);
                    handlerUpdateInstall.sendMessage(message);
                }
                else {
                    // 重新执行
                    if (mTryIpCount < ConfigSync.getIPs.size())
                    {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("ManualUpdate", manualUpdate);
                        Message msg = new Message();
                        msg.what = 1113;
                        msg.setData(bundle);
                        handlerUpdateInstall.sendMessage(msg);
                        Log.i("NetWork Test:" + ip);
                    } else {
                        handlerUpdateInstall.sendEmptyMessage(1112);
                        Log.i("NetWork Test :All IP' NetWork Is Break !");
                        return;
                    }
                }
            }

            @Override
            public void onError(boolean error) {
                if (error) {
                    // 重新执行
                    if (mTryIpCount < ConfigSync.getIPs.size())
                    {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("ManualUpdate", manualUpdate);
                        Message msg = new Message();
                        msg.what = 1113;
                        msg.setData(bundle);
                        handlerUpdateInstall.sendMessage(msg);
                        Log.i("NetWork Test:" + ip);
                    } else {
                        handlerUpdateInstall.sendEmptyMessage(1112);
                        Log.i("NetWork Test :All IP' NetWork Is Break !");
                        return;
                    }
                }
            }
        });
    }

    /**
     * Creates the dialog on first use and otherwise only replaces its text, then shows it.
     */
    private void openProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgress.createProgress(SettingActivity.this, message, false, null);
        } else {
            mProgressDialog.setMessage(message);
        }
        mProgressDialog.show();
    }

    /**
     * Nulls the field even if the dialog was not showing, so the next openProgressDialog builds a
     * fresh one; calling it twice does no harm.
     */
    private void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    /**
     * Receives progress from the SyncOperation started by the install dialog. Only message 294 is
     * handled, and it downloads and installs from mUpdateInstallPath.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handlerStep = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 294: {
                    Download download = new Download();
                    download.downloadAndInstall(SettingActivity.this, mUpdateInstallPath, null);
                    break;
                }
            }
        }
    };
    /**
     * Builds and shows the install dialog only when none is open, so update results that arrive
     * while it is visible are ignored, new address included. Cancel clears mAlertDialog so a later
     * check can show the dialog again; confirm leaves it open.
     */
    private void updateInstallProcess(String senderUrl,String info) {
        if (mAlertDialog == null) {
            mUpdateInstallPath = senderUrl;
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View mRL = inflater.inflate(R.layout.dialog_update_info, null);
            mAlertDialog = new Dialog(this, R.style.style_my_dialog);
            mAlertDialog.setContentView(mRL);
            mAlertDialog.setCancelable(false);
            Button confirm = (Button) mRL.findViewById(R.id.button_update_install);
            Button cancle = (Button) mRL.findViewById(R.id.button_cancel_install);


            TextView updata_info = (TextView)mRL.findViewById(R.id.update_info);
            updata_info.setText(info);

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sync carries the logged-in user's id and password together with fixed
                    // company and package names, and reports back through handlerStep.
                    SyncInfo syncInfo = new SyncInfo();
                    syncInfo.setCompanyName("pec");
                    syncInfo.setEmpId(mUserInfo.getLoginId());
                    syncInfo.setPwd(mUserInfo.getPassWord());
                    syncInfo.setEmpCode(mUserInfo.getLoginId());
                    syncInfo.setPackageName("com.cytarix.pec.salepoint");
                    SyncOperation syncOperation = new SyncOperation(getApplicationContext(), handlerStep, false, syncInfo);
                    syncOperation.execute();
                }
            });
            cancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mAlertDialog.cancel();
                    mAlertDialog = null;
                }

            });
            mAlertDialog.show();
        }
    }

    /**
     * Runs the remote version check on a one-off background thread. A non-empty reply from
     * getAppCheck is used as the download address and sends 1109 with the release notes. An empty
     * reply sends 1110 and an exception sends 1112, both only for manual checks, so other checks
     * stay silent.
     */
    private void updateInstall(final boolean manualUpdate)
    {
        // 检查版本更新
        ExecutorService exe = Executors.newCachedThreadPool();
        exe.execute(new Runnable() {
            @Override
            public void run() {
                // Locking on the activity makes overlapping checks, for example from repeated
                // taps, run one after another.
                synchronized (SettingActivity.this) {
                    try {
                        String versionCode = String.valueOf(GlobalSync.getPackageVersionCode(getApplicationContext()));
                        // 检查是否要更新
                        String retVal =  ((GlobalApplication)GlobalApplication.getContext()).RemoteLogicManager().getAppCheck(versionCode,mUserInfo.getLoginId());
                        if (retVal.length() > 0)
                        {
                            // 获取更新内容
                            String updateInfo =((GlobalApplication)GlobalApplication.getContext()).RemoteLogicManager().getAppUpdateInfo(versionCode);
                            Message message = new Message();
                            message.what = 1109;
                            Bundle myBundle = new Bundle();
                            myBundle.putString("update_url",retVal);
                            myBundle.putString("update_info", updateInfo);
                            message.setData(myBundle);
                            handlerUpdateInstall.sendMessage(message);
                        }
                        else if (manualUpdate){
                            Message message = new Message();
                            message.what = 1110;
                            handlerUpdateInstall.sendMessage(message);
                        }
                    } catch (Exception ex) {
                        Log.i("检查版本更新", ex);
                        if (manualUpdate) {
                            handlerUpdateInstall.sendEmptyMessage(1112);
                        }
                    } finally {
                        // Posting to the handler moves the dialog closing onto the main thread,
                        // and finally makes it happen after an update, no update and an error
                        // alike.
                        handlerUpdateInstall.post(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressDialog();
                            }
                        });
                    }
                }
            }
        });
        // shutdown lets the submitted task finish and then releases the pool's thread; no further
        // tasks are accepted.
        exe.shutdown();
    }


    /**
     * Single dispatcher for every row bound in bindListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.updateLayout:
                // The update check needs a network. Without a login id it reports no update and
                // contacts no server; otherwise it probes the current address first, with manual
                // set so every outcome is shown.
                if (NetUtils.isConnected(this)) {
                    if (TextUtils.equals(mUserInfo.getLoginId(), "") && mUserInfo.getLoginId().isEmpty()) {
                        // 没有用户信息，直接提示当前已是最新版本
                        ToastUtils.showToast(SettingActivity.this, R.string.message_no_update);
                        return;
                    }else{
                        updateBaseOnNet(true, NetUtils.getCurrentIP(this));
                    }
                } else {
                    ToastUtils.showCenterToast(SettingActivity.this, R.string.message_net_error);
                }
                break;
            case R.id.logUploadLayout:
                // Both upload rows share UPLog and differ only in the key string passed to it.
                new UPLog().execute(getString(R.string.settings_key_err_report));
                break;
            case R.id.allUploadLayout:
                new UPLog().execute(getString(R.string.settings_key_err_report_all));
                break;
            case R.id.resetLayout:
                    resetData();
                break;
            case R.id.exitLayout:
                // Finishes every activity registered with ActivityCollector, not just this one.
                ActivityCollector.finishAll();
                break;

            default:
                break;
        }
    }

}
