/*
 * Reads the logged-in user's data from the default shared preferences and reports the installed
 * version name. It also normalizes series codes by removing leading zeros and turns an image file
 * into a compressed Base64 JPEG string. Missing preference values and failed lookups come back as
 * empty strings rather than exceptions.
 */
package com.cytarix.pec.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.cytarix.pec.model.PreferencesKey;
import com.cytarix.pec.model.UserInfoEntity;

import java.io.ByteArrayOutputStream;

import singlewolf.logtofile.Log;

/**
 * 应用工具
 */
public class AppUtils {

	/** 上传图片压缩质量 */
	private static final int IMAGE_QUALITY = 50;

	/**
	 * 登录用户信息（偏好设置中保存的值）
	 */
	public static UserInfoEntity getUserInfo(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		UserInfoEntity userInfo = new UserInfoEntity();
		// Missing keys fall back to "" (or false for the login flag).
		userInfo.setLoginId(sp.getString(PreferencesKey.key_loginId, ""));
		userInfo.setPassWord(sp.getString(PreferencesKey.key_passWord, ""));
		userInfo.setEmpCode(sp.getString(PreferencesKey.key_empCode, ""));
		userInfo.setDeptCode(sp.getString(PreferencesKey.key_deptCode, ""));
		userInfo.setRoleId(sp.getString(PreferencesKey.key_roleId, ""));
		userInfo.setRole(sp.getString(PreferencesKey.key_role, ""));
		userInfo.setSeries(sp.getString(PreferencesKey.key_series, ""));
		userInfo.setLoginSuccess(sp.getBoolean(PreferencesKey.key_login_success, false));
		return userInfo;
	}

	/**
	 * 登陆账号
	 */
	public static String getLoginID(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PreferencesKey.key_loginId, "");
	}

	/**
	 * 版本名
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("获取版本名失败", e);
			return "";
		}
	}

	/**
	 * 售点的体系代码：数据库中的体系编码（可带前导0，如 "01"）转为售点画面使用的代码（"1"），空值返回 ""
	 */
	public static String switchSeriesToPoint(String series) {
		if (TextUtils.isEmpty(series)) {
			return "";
		}
		String point = series.trim();
		// Leading zeros are dropped, but at least one character is kept: "01" becomes "1", "00"
		// becomes "0", and " 005 " becomes "5".
		while (point.length() > 1 && point.charAt(0) == '0') {
			point = point.substring(1);
		}
		return point;
	}

	/**
	 * 稽核用的体系代码，与售点代码相同的规则
	 */
	public static String switchSeriesToCheck(String series) {
		return switchSeriesToPoint(series);
	}

	/**
	 * 读取图片并按 JPEG 压缩后转为 Base64 字符串，读取失败返回 ""
	 */
	public static String encodeBase64FileCompressImage(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			Log.e("图片读取失败：" + path);
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Re-encoding at quality 50 shrinks the upload, and the bitmap is recycled once its bytes
		// are in the stream.
		bitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, out);
		bitmap.recycle();
		// NO_WRAP keeps the Base64 text on a single line.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
