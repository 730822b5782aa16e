/*
 * Hosts a two-page pager for one sale point: page 0 is an asset-variation request page and page 1
 * is an acceptance page, switched by two tab labels or by swiping. onCreate reads the sale point,
 * an optional visit task id and an int flag from the launching intent, then builds the views and
 * then the pager, which uses those values. Results from the scanner and from the acceptance screen
 * come back to the activity and are passed on to both fragments. The right-hand button collects
 * the acceptance page's check list and opens the acceptance screen with it.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

public class AssetVariationActivity extends FragmentActivity implements View.OnClickListener{

	public static final int CHOOSE_CUS_RESULT = 0x300;
	/**
	 * The scanner and the acceptance screen use distinct request codes, 0x102 = 258 and 0x103 =
	 * 259, so their results can be told apart in onActivityResult.
	 */
	public static final int REQUEST_ASSETVARIATION = 0x102;
	public static final int REQUEST_ACCEPTANCE = 0x103;
	
	private TextView textvDelivery;
	private LinearLayout layoutDeliveryTab;
	private TextView textvTrafficking;
	private ImageView imgvScanning;
	private TextView tabBarTitle;
	private TextView textvRight;
	private TextView textvLeft;
	private ViewPager viewpagerDelivery;
	private FragmentPagerAdapter mFragmentAdapter;
	private List<Fragment> mFragmentList;
	/**
	 * These hold the fragment instances the pager actually shows; instantiateItem overwrites them,
	 * so they can differ from the ones created in initViewPager.
	 */
	private AssetVariatioFragment avFragment;
	private AssetVariationAcceptanceFragment avaFragment;
	
	private SalePointEntity myCust;
	private List<CheckEntity> checkList;
	private String visitTaskId;
	private int flagid;

	/**
	 * Neither overload adds a flagid extra, so screens opened through them start with flagid 0;
	 * the two-argument form leaves visitTaskId null, which keeps the tabs usable.
	 */
	public static void actionStart(Context context,SalePointEntity SalePoint){
		Intent intent = new Intent(context,AssetVariationActivity.class);
		intent.putExtra("SALEPOINT", SalePoint);
		context.startActivity(intent);
	}
	
	public static void actionStart(Context context,SalePointEntity SalePoint,String VISIT_TASK_ID){
		Intent intent = new Intent(context,AssetVariationActivity.class);
		intent.putExtra("SALEPOINT", SalePoint);
		intent.putExtra("VISIT_TASK_ID", VISIT_TASK_ID);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		setContentView(R.layout.activity_application_delivery);
		// The extras must be read before initViewPager, which puts myCust into the fragments'
		// arguments and uses visitTaskId and flagid to pick the starting page; getIntExtra yields
		// 0 when flagid is absent.
		myCust = (SalePointEntity) getIntent().getSerializableExtra("SALEPOINT");
		visitTaskId = getIntent().getStringExtra("VISIT_TASK_ID");
		flagid = getIntent().getIntExtra("flagid",0);
		initView();
		initViewPager();
	}
	
	private void initView() {
		textvDelivery = (TextView) findViewById(R.id.textv_delivery);
		this.layoutDeliveryTab=(LinearLayout) findViewById(R.id.layout_delivery_tab);
		textvTrafficking = (TextView) findViewById(R.id.textv_trafficking);
		tabBarTitle = (TextView) findViewById(R.id.tab_bar_title);
		textvRight=(TextView) findViewById(R.id.textv_right);
		textvLeft=(TextView) findViewById(R.id.textv_left);
		textvLeft.setVisibility(View.VISIBLE);
		textvLeft.setOnClickListener(this);
		imgvScanning = (ImageView) findViewById(R.id.imgv_scanning);
		// The cast requires the layout's view to be a NoScrollViewPager; initViewPager relies on
		// that to call setNoScroll.
		viewpagerDelivery = (NoScrollViewPager) findViewById(R.id.viewpager_delivery);
		tabBarTitle.setText("资产异动及验收");
		textvDelivery.setText("异动申请");
		textvTrafficking.setText("异动验收");
		imgvScanning.setVisibility(View.VISIBLE);
		bindListener();
	}

	private void bindListener() {
		textvDelivery.setOnClickListener(this);
		textvTrafficking.setOnClickListener(this);
		imgvScanning.setOnClickListener(this);
		textvRight.setOnClickListener(this);
	}

	private void unBindListener(){
		textvDelivery.setOnClickListener(null);
		textvTrafficking.setOnClickListener(null);
		imgvScanning.setOnClickListener(null);
		textvRight.setOnClickListener(null);
	}
	
	/**
	 * Detaches the click listeners before the base teardown, and removes this activity from
	 * ActivityCollector last, pairing the addActivity call in onCreate.
	 */
	@Override
	protected void onDestroy() {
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
			// Pulls the current checks from the acceptance page and passes them, with the sale
			// point and task id, to AssetVariationAcceptanceActivity; its result returns under
			// REQUEST_ACCEPTANCE.
			checkList = avaFragment.getCheckList();
			Intent intent = new Intent(this,AssetVariationAcceptanceActivity.class);
			Bundle bundle = new Bundle();
			// The cast is needed because List itself is not declared Serializable.
			bundle.putSerializable("CHECKLIST", (Serializable)checkList);
			bundle.putSerializable("SALEPOINT",myCust);
			bundle.putString("VISIT_TASK_ID", visitTaskId);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_ACCEPTANCE);
			break;
		}
	}
	
	private void initViewPager() {
		// Both fragments receive this same Bundle instance, holding the sale point under CUSTINFO.
		Bundle bundle = new Bundle();
		bundle.putSerializable("CUSTINFO", myCust);
		
		avFragment = new AssetVariatioFragment();
		avFragment.setArguments(bundle);
		
		avaFragment = new AssetVariationAcceptanceFragment();
		avaFragment.setArguments(bundle);

		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(avFragment);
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
				// super.instantiateItem returns a fragment the FragmentManager already holds when
				// one exists, for example after the activity is recreated, so the list entry and
				// the matching field are repointed to it; position 0 is the request fragment and
				// any other position the acceptance fragment.
				Fragment fragment = (Fragment) super.instantiateItem(container, position);
				mFragmentList.set(position, fragment);
				if (position == 0) {
					avFragment = (AssetVariatioFragment) fragment;
				} else {
					avaFragment = (AssetVariationAcceptanceFragment) fragment;
				}
				return fragment;
			}
		};
		viewpagerDelivery.setAdapter(mFragmentAdapter);
		
		// The listener is registered before the starting-page switches below, so moving to page 1
		// reaches changePageUi and restyles the tabs.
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
			// Page 1 is the acceptance fragment; the swipe lock and the hidden tab row together
			// leave no way back to page 0.
			viewpagerDelivery.setCurrentItem(1);
			((NoScrollViewPager)viewpagerDelivery).setNoScroll(true);
			this.layoutDeliveryTab.setVisibility(View.GONE);
		}
		// flagid 1 only selects the acceptance page; unlike the task-id case, swiping and the tabs
		// stay available.
		if (flagid == 1) {
			viewpagerDelivery.setCurrentItem(1);
		}
		
	}
	
	/**
	 * Page 0 gives the request tab white text on blue, shows the scan icon and hides the right
	 * button; any other position inverts the colours and swaps those two controls, so the scan
	 * icon is shown only on page 0 and the acceptance button only on other pages.
	 */
	private void changePageUi(int arg0) {
		switch (arg0) {
		case 0:
			textvDelivery.setTextColor(Color.parseColor("#FFFFFF"));
			textvDelivery.setBackgroundColor(Color.parseColor("#4C9DF8"));
			textvTrafficking.setTextColor(Color.parseColor("#4C9DF8"));
			textvTrafficking.setBackgroundColor(Color.parseColor("#FFFFFF"));
			imgvScanning.setVisibility(View.VISIBLE);
			textvRight.setVisibility(View.GONE);
			break;

		default:
			textvDelivery.setTextColor(Color.parseColor("#4C9DF8"));
			textvDelivery.setBackgroundColor(Color.parseColor("#FFFFFF"));
			textvTrafficking.setTextColor(Color.parseColor("#FFFFFF"));
			textvTrafficking.setBackgroundColor(Color.parseColor("#4C9DF8"));
			imgvScanning.setVisibility(View.GONE);
			textvRight.setVisibility(View.VISIBLE);
			break;
		}

	}
	

	private void startQRCodeActivity() {
		Intent intent = new Intent(this,CaptureActivity.class);
		startActivityForResult(intent, REQUEST_ASSETVARIATION);
	}

	/**
	 * Results of startActivityForResult called on the activity arrive here rather than in the
	 * fragments, so they are forwarded to both fragments whatever the request code; nothing is
	 * forwarded unless both fields are non-null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (avaFragment != null && avFragment != null) {
			avaFragment.onActivityResult(requestCode, resultCode, data);
			avFragment.onActivityResult(requestCode, resultCode, data);
			
		}
	}
}
