/*
 * Shows a single acceptance page in a pager under the title 异动验收, using its own layout. onCreate
 * reads the sale point, an optional visit task id and an int flag, sets up a header with the
 * right-hand acceptance button shown and the scan icon hidden, then builds the one-page pager. The
 * right-hand button reads the check list from the acceptance fragment and opens the acceptance
 * screen for a result, which onActivityResult passes on to the fragments.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.karics.library.zxing.android.CaptureActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.CheckEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.util.ActivityCollector;
import com.cytarix.pec.view.NoScrollViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AssetVariationActivity01 extends FragmentActivity implements View.OnClickListener{

	public static final int CHOOSE_CUS_RESULT = 0x300;
	public static final int REQUEST_ASSETVARIATION = 0x102;
	public static final int REQUEST_ACCEPTANCE = 0x103;
	
	private LinearLayout layoutDeliveryTab;
	private ImageView imgvScanning;
	private TextView tabBarTitle;
	private TextView textvRight;
	private TextView textvLeft;
	private ViewPager viewpagerDelivery;
	private FragmentPagerAdapter mFragmentAdapter;
	private List<Fragment> mFragmentList;
	/**
	 * avFragment is created and given arguments but is not added to the pager; it is used only as
	 * a forwarding target in onActivityResult.
	 */
	private AssetVariatioFragment avFragment;
	private AssetVariationAcceptanceFragment avaFragment;
	
	private SalePointEntity myCust;
	private List<CheckEntity> checkList;
	private String visitTaskId;
	private int flagid;

	public static void actionStart(Context context,SalePointEntity SalePoint){
		Intent intent = new Intent(context,AssetVariationActivity01.class);
		intent.putExtra("SALEPOINT", SalePoint);
		context.startActivity(intent);
	}
	
	public static void actionStart(Context context,SalePointEntity SalePoint,String VISIT_TASK_ID){
		Intent intent = new Intent(context,AssetVariationActivity01.class);
		intent.putExtra("SALEPOINT", SalePoint);
		intent.putExtra("VISIT_TASK_ID", VISIT_TASK_ID);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		// The extras are read before initViewPager, which needs myCust for the fragment arguments;
		// flagid falls back to 0 when the extra is absent.
		setContentView(R.layout.activity_application_delivery01);
		myCust = (SalePointEntity) getIntent().getSerializableExtra("SALEPOINT");
		visitTaskId = getIntent().getStringExtra("VISIT_TASK_ID");
		flagid = getIntent().getIntExtra("flagid",0);
		initView();
		initViewPager();
	}
	
	private void initView() {
		this.layoutDeliveryTab=(LinearLayout) findViewById(R.id.layout_delivery_tab);
		tabBarTitle = (TextView) findViewById(R.id.tab_bar_title);
		textvRight=(TextView) findViewById(R.id.textv_right);
		textvLeft=(TextView) findViewById(R.id.textv_left);
		textvLeft.setVisibility(View.VISIBLE);
		textvLeft.setOnClickListener(this);
		imgvScanning = (ImageView) findViewById(R.id.imgv_scanning);
		viewpagerDelivery = (NoScrollViewPager) findViewById(R.id.viewpager_delivery);
		tabBarTitle.setText("异动验收");
		imgvScanning.setVisibility(View.VISIBLE);
		bindListener();
		// The header ends with the scan icon hidden and the acceptance button shown, matching the
		// single acceptance page, because changePageUi is not run for the starting page.
		imgvScanning.setVisibility(View.GONE);
		textvRight.setVisibility(View.VISIBLE);
	}

	private void bindListener() {
		imgvScanning.setOnClickListener(this);
		textvRight.setOnClickListener(this);
	}

	private void unBindListener(){
		imgvScanning.setOnClickListener(null);
		textvRight.setOnClickListener(null);
	}
	
	@Override
	protected void onDestroy() {
		// Listeners are detached before the base teardown, and the ActivityCollector entry added
		// in onCreate is removed last.
		unBindListener();
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textv_delivery:
			viewpagerDelivery.setCurrentItem(0);
			break;
		case R.id.textv_trafficking:
			viewpagerDelivery.setCurrentItem(1);
			break;
		case R.id.textv_left:
			finish();
			break;
		case R.id.imgv_scanning://扫描
			startQRCodeActivity();
			break;
		case R.id.textv_right://异动验收
			// avaFragment is the only pager page and tracks the instance the pager shows, so it
			// is set when this runs.
			checkList = avaFragment.getCheckList();
			Intent intent = new Intent(this,AssetVariationAcceptanceActivity.class);
			Bundle bundle = new Bundle();
			// The cast is needed because List is not declared Serializable; the acceptance
			// screen's result comes back under REQUEST_ACCEPTANCE (0x103 = 259).
			bundle.putSerializable("CHECKLIST", (Serializable)checkList);
			bundle.putSerializable("SALEPOINT",myCust);
			bundle.putString("VISIT_TASK_ID", visitTaskId);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_ACCEPTANCE);
			break;
		}
	}
	
	private void initViewPager() {
		Bundle bundle = new Bundle();
		// Both fragments share this argument Bundle, but only avaFragment is added to
		// mFragmentList, so the adapter reports a count of 1.
		bundle.putSerializable("CUSTINFO", myCust);
		
		avFragment = new AssetVariatioFragment();
		avFragment.setArguments(bundle);
		
		avaFragment = new AssetVariationAcceptanceFragment();
		avaFragment.setArguments(bundle);

		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(avaFragment);
		mFragmentAdapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragmentList.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragmentList.get(position);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// super.instantiateItem may return a fragment the FragmentManager already holds,
				// for example after recreation, so avaFragment is repointed to that instance;
				// position 0 is the only page.
				Object item = super.instantiateItem(container, position);
				if (position == 0) {
					avaFragment = (AssetVariationAcceptanceFragment) item;
				}
				return item;
			}
		};
		viewpagerDelivery.setAdapter(mFragmentAdapter);
		
		// The listener is registered before the starting-page calls below, so any page change they
		// cause reaches changePageUi.
		viewpagerDelivery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {// 页面选择响应函数
				changePageUi(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {// 滑动中。。。
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {// 滑动状态改变
			}
		});
		//有visitTaskId时，则不允许切换。
		if (visitTaskId!=null && !visitTaskId.isEmpty()) {
			viewpagerDelivery.setCurrentItem(1);
			((NoScrollViewPager)viewpagerDelivery).setNoScroll(true);
			this.layoutDeliveryTab.setVisibility(View.GONE);
		}
		if (flagid == 1) {
			viewpagerDelivery.setCurrentItem(1);
		}
		
	}
	
	/**
	 * With a single page, position 0 is the one normally selected, and it leaves the header as
	 * initView set it; any other position hides the scan icon and shows the acceptance button.
	 */
	private void changePageUi(int arg0) {
		switch (arg0) {
		case 0:
			break;

		default:
			imgvScanning.setVisibility(View.GONE);
			textvRight.setVisibility(View.VISIBLE);
			break;
		}

	}
	

	/**
	 * Opens the scanner; its result returns to this activity under REQUEST_ASSETVARIATION (0x102 =
	 * 258).
	 */
	private void startQRCodeActivity() {
		Intent intent = new Intent(this,CaptureActivity.class);
		startActivityForResult(intent, REQUEST_ASSETVARIATION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (avaFragment != null && avFragment != null) {
			avaFragment.onActivityResult(requestCode, resultCode, data);
			avFragment.onActivityResult(requestCode, resultCode, data);
			
		}
	}
}
