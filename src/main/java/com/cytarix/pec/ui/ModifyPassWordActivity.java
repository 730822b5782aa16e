/*
 * Changes the signed-in user's password after local checks, then pushes it to the server and to
 * local storage. A click on the confirm button runs the field checks. If they pass, a server
 * address is chosen and probed, and the dialog stays open while control passes through
 * updateHandler messages. A reachable probe (1100) sends the MD5 of the new password to the
 * server. A failed probe (1113) tries the next entry of ConfigSync.getIPs, counted by mTryIpCount,
 * until the list is used up (1112). On server success, changelocalPwd reads passwordMD5 and
 * mNewPwd, which were set earlier in the same flow.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.config.EncoderHandler;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.PreferencesKey;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.util.UpPwdXmlUtils;
import com.cytarix.pec.view.CustomProgress;
import com.cytarix.pec.webview.MainWebView;

import java.util.Random;

import singlewolf.logtofile.Log;

/**
 * @description： 手机端修改密码（先判断旧密码是否正确，再输入两次新密码，保证一致性，再修改服务器密码和本地密码）
 */
public class ModifyPassWordActivity extends AbstractBaseActivity {

	/** 上下文 */
	private Context mContext;

	/** 用户旧密码 */
	private EditText mEditTextOldPwd;
	/** 用户输入的新密码 */
	private EditText mEditTextNewPwd;
	/** 用户确认密码 */
	private EditText mEditTextSurePwd;
	/** 旧密码 */
	private String mOldPwd;
	/** 新密码 */
	private String mNewPwd;
	/** 确认新密码 */
	private String mSurePwd;
	/** 确定键 */
	private Button mBtnSure;

	/** 网络连接失败，尝试IP的次数 */
	private int mTryIpCount = 0;

	/** 用户信息实体类 */
	private UserInfoEntity mUserInfo;

	/** 进度对话框 */
	private CustomProgress mProgressDialog;

	/** DBUtils */
	private SalePointDB mDB;

	/** 异步解析XML文件 */
	private UpPwdXmlUtils xmlUtils;

	/** 输入的新密码的MD5值 */
	private String passwordMD5;

	/**
	 * Carries no extras; the user is loaded later through AppUtils.getUserInfo in initData.
	 */
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, ModifyPassWordActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_modify_pwd_layout;
	}

	@Override
	protected void bindListener() {
		mBtnSure.setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		mBtnSure.setOnClickListener(null);
	}

	@Override
	public void releaseMemory() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_btn_sure:// 点击确定按钮，修改密码
			completePwd();

			break;

		default:
			break;
		}
	}

	@Override
	protected void initialization() {
		super.initialization();
		// initData loads mUserInfo, which completePwd needs for the old-password comparison.
		initData();
		initview();
	}

	private void initData() {
		mContext = this;
		mUserInfo = AppUtils.getUserInfo(mContext);
		mDB = new SalePointDB(mContext);
	}

	/**
	 * @description：初始化View对象
	 */
	private void initview() {
		/* 中间标题 */
		TextView mTextViewTitle = (TextView) findViewById(R.id.textView_title_center);
		mTextViewTitle.setText("修改密码");

		mEditTextOldPwd = (EditText) findViewById(R.id.id_et_old_pwd);
		mEditTextNewPwd = (EditText) findViewById(R.id.id_et_new_pwd);
		mEditTextSurePwd = (EditText) findViewById(R.id.id_et_sure_pwd);

		mBtnSure = (Button) findViewById(R.id.id_btn_sure);

	}

	/**
	 * @description：修改密码
	 */
	private void completePwd() {
		// The fields are read again on each click, so the values always match what is on screen.
		mOldPwd = mEditTextOldPwd.getText().toString();
		mNewPwd = mEditTextNewPwd.getText().toString();
		mSurePwd = mEditTextSurePwd.getText().toString();

		// Checks run in order and stop at the first failure with a toast; a value shorter than 6
		// characters, such as "abc12", also clears that field and moves focus to it.
		if (TextUtils.isEmpty(mOldPwd)) {
			ToastUtils.showCenterToast(mContext, "请输入旧密码！");
		} else if (mOldPwd.length() < 6) {
			ToastUtils.showCenterToast(mContext, "旧密码位数错误！");
			mEditTextOldPwd.setText("");
			mEditTextOldPwd.setFocusable(true);
			mEditTextOldPwd.setFocusableInTouchMode(true);
			mEditTextOldPwd.requestFocus();
		} else if (TextUtils.isEmpty(mNewPwd)) {
			ToastUtils.showCenterToast(mContext, "请输入新密码！");
		} else if (mNewPwd.length() < 6) {
			ToastUtils.showCenterToast(mContext, "密码位数错误！");
			mEditTextNewPwd.setText("");
			mEditTextNewPwd.setFocusable(true);
			mEditTextNewPwd.setFocusableInTouchMode(true);
			mEditTextNewPwd.requestFocus();
		} else if (TextUtils.isEmpty(mSurePwd)) {
			ToastUtils.showCenterToast(mContext, "请输入确认密码！");
		} else if (mSurePwd.length() < 6) {
			ToastUtils.showCenterToast(mContext, "密码位数错误！");
			mEditTextSurePwd.setText("");
			mEditTextSurePwd.setFocusable(true);
			mEditTextSurePwd.setFocusableInTouchMode(true);
			mEditTextSurePwd.requestFocus();
		} else if (TextUtils.equals(mUserInfo.getPassWord(), mOldPwd)) {
			
			// The network step starts only when the new password differs from the old one and
			// equals the confirmation.
			if (!TextUtils.equals(mNewPwd, mOldPwd)) {
				if (TextUtils.equals(mNewPwd, mSurePwd)) {
					// 判断是否有网络
					getRandomIP();

				} else {
					ToastUtils.showCenterToast(mContext, "新密码和确认密码不一致，请重写输入！");
					mEditTextNewPwd.setText("");
					mEditTextSurePwd.setText("");
					mEditTextNewPwd.setFocusable(true);
					mEditTextNewPwd.setFocusableInTouchMode(true);
					mEditTextNewPwd.requestFocus();
				}
			} else {
				ToastUtils.showCenterToast(mContext, "旧密码和新密码一致，请重写输入！");
				mEditTextNewPwd.setText("");
				mEditTextNewPwd.setFocusable(true);
				mEditTextNewPwd.setFocusableInTouchMode(true);
				mEditTextNewPwd.requestFocus();
			}

		} else {
			ToastUtils.showCenterToast(mContext, "旧密码错误，请重写输入！");
			mEditTextOldPwd.setText("");
			mEditTextOldPwd.setFocusable(true);
			mEditTextOldPwd.setFocusableInTouchMode(true);
			mEditTextOldPwd.requestFocus();
		}

	}

	/**
	 * @description：随机选择一个IP
	 */
	private void getRandomIP() {
		Random random = new Random();
		// nextInt(4) gives an index from 0 to 3; with a two-entry array an index of 3 falls back
		// to entry 0.
		int index = random.nextInt(4);
		String[] updateIPs = mContext.getResources().getStringArray(R.array.ws_ip_update_ecrc);
		String ip = "";
		if (index < updateIPs.length) {
			ip = updateIPs[index];
		} else {
			ip = updateIPs[0];// 当数组越界时选择第一个IP
		}

		// The probe is attempted only when the device reports a connection; otherwise nothing is
		// sent and no dialog opens.
		if (NetUtils.isConnected(mContext)) {
			updateBaseOnNet(ip);
		} else {
			ToastUtils.showCenterToast(mContext, "手机没有网络，请检查网络设置！");
		}
	}

	/**
	 * @description：查询是否有网络,修改密码
	 */
	private void updateBaseOnNet(final String ip) {
		// Each retry calls this method again, so the already open dialog only has its message
		// reset.
		openProgressDialog("密码修改中...");
		/** 网络测试Url地址拼接 */
		StringBuilder netTestAddress = new StringBuilder();
		netTestAddress.append("http://").append(ip).append(NetUtils.getNetTestUrl());
		NetUtils.sendHttpRequest(netTestAddress.toString(), new NetUtils.HttpCallbackListener() {
			@Override
			public void onFinish(String response) {
				// Work is posted to updateHandler instead of being done here, so the next steps
				// run on the handler's thread.
				if (NetUtils.FLAG_NET_WORK.equals(response)) {
					/* 有网络 */
					Message msg = new Message();
					msg.what = 1100;
					updateHandler.sendMessage(msg);
				} else {
					// Example with three configured addresses: the random probe fails, then
					// entries 0, 1 and 2 are tried, and the next failure posts 1112.
					if (mTryIpCount < ConfigSync.getIPs.size()) {
						/* 尝试切换成为正确网络IP */
						Message msg = new Message();
						msg.what = 1113;
						updateHandler.sendMessage(msg);
						Log.i("NetWork Test:" + ip);
					} else {
						/* 重置计数器，网络是断开的 */
						updateHandler.sendEmptyMessage(1112);
						Log.i("NetWork Test :All IP' NetWork Is Break !");
					}
				}
			}

			@Override
			public void onError(boolean flag) {
				// The retry logic runs only when the error callback reports true.
				if (flag) {
					if (mTryIpCount < ConfigSync.getIPs.size()) {
						/* 尝试切换成为正确网络IP */
						Message msg = new Message();
						msg.what = 1113;
						updateHandler.sendMessage(msg);
						Log.i("NetWork Test:" + ip);
					} else {
						/* 重置计数器，网络是断开的 */
						updateHandler.sendEmptyMessage(1112);
						Log.i("NetWork Test :All IP' NetWork Is Break !");
					}
				}

			}
		});
	}

	/**
	 * @description：修改服务器密码
	 */
	private void changeNewPwd() {
		// The upper-cased MD5 hex of the new password is sent as userPwd; UpPwdXmlUtils receives
		// updateHandler, which handles MSG_SUCCESS and MSG_FAILURE.
		passwordMD5 = EncoderHandler.encodeByMD5(mNewPwd).toUpperCase();
		// The host comes from NetUtils.getCurrentIP, not from the address passed to the probe.
		String mURL = "http://" + NetUtils.getCurrentIP(mContext)
				+ "/Ecrc_SyncService/services/AxisService/upUserPwd?userId="+mUserInfo.getLoginId()+"&userPwd="+passwordMD5;
		xmlUtils = new UpPwdXmlUtils(mURL, updateHandler);
		xmlUtils.execute();
	}

	/**
	 * @description：修改本地密码
	 */
	private void changelocalPwd() {
		// The dialog closes before the result is known, so it is gone on both the success and the
		// failure path.
		closeProgressDialog();
		
		// The database receives the MD5 value, while preferences get the new password as typed;
		// commit writes synchronously.
		if (mDB.modifyPwd(passwordMD5)) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(PreferencesKey.key_passWord, mNewPwd);
			editor.commit();
			
			ToastUtils.showCenterToast(mContext, "修改成功！");
			
			// finish() removes this screen, so Back from the main web view does not return to it.
			Intent intent = new Intent(ModifyPassWordActivity.this,MainWebView.class);
			intent.putExtra("loginId", mUserInfo.getLoginId());
			startActivity(intent);
			finish();
		}else {
			ToastUtils.showCenterToast(mContext, "修改失败！");
		}
		
	}

	/**
	 * @description：打开忙等对话框
	 */
	private void openProgressDialog(String strMessege) {
		// The dialog is created lazily; closeProgressDialog sets it to null, so the next open
		// builds a new one.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(this, strMessege, false, null);
		} else {
			mProgressDialog.setMessage(strMessege);
		}
		mProgressDialog.show();
	}

	/**
	 * @description：关闭忙等对话框
	 */
	private void closeProgressDialog() {
		if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	/**
	 * @Handler 消息队列
	 */
	@SuppressLint("HandlerLeak")
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1100:
				// 有网络
				changeNewPwd();
				// The retry counter resets after a reachable probe so the next attempt starts from
				// entry 0.
				mTryIpCount = 0;
				break;
			case UpPwdXmlUtils.MSG_SUCCESS:
				// 修改本地密码
				changelocalPwd();
				break;
			case UpPwdXmlUtils.MSG_FAILURE:
				// 修改密码失败
				closeProgressDialog();
				ToastUtils.showCenterToast(mContext, "修改密码失败！");
				break;
			case 1112:
				// 所有IP网络断开
				closeProgressDialog();
				ToastUtils.showCenterToast(mContext, R.string.message_net_error);
				mTryIpCount = 0;
				break;
			case 1113:
				// 判断IP网络情况
				String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
				updateBaseOnNet(tryIP);
				break;
			}
		}
	};
}
