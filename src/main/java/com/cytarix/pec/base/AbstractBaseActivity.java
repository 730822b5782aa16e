/*
 * Base for every screen. onCreate registers the activity with ActivityCollector and loads the
 * default SharedPreferences before any subclass hook runs, so initialization can already read
 * them. onDestroy runs the subclass cleanup hooks and then unregisters the activity. The activity
 * is its own click listener, with an empty default for subclasses to override.
 */
package com.cytarix.pec.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.cytarix.pec.util.ActivityCollector;

/**
 * 所有界面的基类
 * onCreate：setContentView(getLayoutResID()) → initialization() → bindListener()
 * onDestroy：unbindListener() → releaseMemory()
 */
public abstract class AbstractBaseActivity extends Activity implements View.OnClickListener {
	/** 默认偏好设置（登录账号、密码、角色等，见 PreferencesKey） */
	protected SharedPreferences mSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(getLayoutResID());
		initialization();
		bindListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindListener();
		releaseMemory();
		// Removal comes after the subclass hooks, so the activity stays registered while they run.
		ActivityCollector.removeActivity(this);
	}

	/** 界面布局 */
	protected abstract int getLayoutResID();

	/** 初始化数据和控件 */
	protected void initialization() {
	}

	/** 绑定监听 */
	protected abstract void bindListener();

	/** 解除监听 */
	protected abstract void unbindListener();

	/** 释放资源 */
	public abstract void releaseMemory();

	@Override
	public void onClick(View v) {
	}
}
