/*
 * Shows one drop-down tab of asset categories and returns the user's pick to the caller. The
 * category list comes from the GlobalApplication cache; when that is null or empty it is loaded
 * from SalePointDB and stored back in the cache. The list feeds a ViewMiddle placed as the only
 * panel of an ExpandTabView. Picking an entry calls getValue, which updates the tab title and
 * returns the position, type text and entity under RESULT_CHOOSETYPE.
 */
package com.cytarix.pec.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.cytarix.pec.application.GlobalApplication;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.AssetsCategoryEntity;
import com.cytarix.pec.model.AssetsParentCategoryEntity;
import com.cytarix.pec.popup.ExpandTabView;
import com.cytarix.pec.popup.ViewMiddle;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部筛选框定制
 */
public class ChooseTypeActivity extends AbstractBaseActivity implements ViewMiddle.OnSelectListener {
	public static final int RESULT_CHOOSETYPE = 0x200;
	private ExpandTabView expandTabView;
	private ViewMiddle viewMiddle;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private SalePointDB mDB;
	private List<AssetsParentCategoryEntity> AssetsCategoryList;
	public static final String POSITION = "position";
	public static final String TYPE = "type";
	public static final String ASSETSCATEGORYENTITY = "AssetsCategoryEntity";
	/**
	 * Row position the caller passes under POSITION, -1 when absent, and returned unchanged with
	 * the result.
	 */
	private int position = -1;
	protected GlobalApplication Global;

	@Override
	protected void initialization() {
		super.initialization();
		initData();
		initView();
	}
	
	@Override
	protected int getLayoutResID() {
		return R.layout.activity_choose_type;
	}

	private void initView() {
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		viewMiddle = new ViewMiddle(ChooseTypeActivity.this, AssetsCategoryList);
		initValue();
		initListener();
	}

	private void initData() {
		mDB = new SalePointDB(ChooseTypeActivity.this);
		position = getIntent().getIntExtra(POSITION, -1);
		Global = (GlobalApplication) getApplication();
		AssetsCategoryList = Global.getCategoryList();
		if (AssetsCategoryList == null || AssetsCategoryList.size() == 0) {
			AssetsCategoryList = new ArrayList<AssetsParentCategoryEntity>();
			AssetsCategoryList = mDB.getAssetsCategoryList();
			Global.setCategoryList(AssetsCategoryList);
		}
	}

	/**
	 * 初始化控件的值
	 */
	private void initValue() {
		mViewArray.add(viewMiddle);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("选择类型");
		expandTabView.setValue(mTextArray, mViewArray);
	}

	/**
	 * 初始化监听器。
	 */
	private void initListener() {
		viewMiddle.setOnSelectListener(this);
	}

	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		// This local value is the tab index, found by identity among the panels, and is separate
		// from the position field; the title is written only when it changed.
		int position = getPosition(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs both when focus is gained and when it is lost, so the first popup is shown again on
		// each change.
		expandTabView.showFirstPopup();
	}

	private int getPosition(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open popup; the activity finishes only when there was none to
		// close.
		if (!expandTabView.onPressBack()) {
			finish();
		}

	}

	@Override
	protected void bindListener() {
	}

	@Override
	protected void unbindListener() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key reaches the superclass; other keys are reported as unhandled without
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public void getValue(String showText, AssetsCategoryEntity entity) {
		onRefresh(viewMiddle, showText);
		// The launching intent is reused as the result, so the caller's extras travel back with
		// the new ones.
		Intent intent = getIntent();
		// position 标记哪一项产生的选择事件，供用户查看显示結果
		intent.putExtra(POSITION, position);
		intent.putExtra(TYPE, showText);// 最终选择的类型
		intent.putExtra(ASSETSCATEGORYENTITY, entity);
		setResult(RESULT_CHOOSETYPE, intent);
		finish();
	}
	
	@Override
	public void releaseMemory() {}
}
