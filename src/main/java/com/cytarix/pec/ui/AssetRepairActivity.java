/*
 * Hosts two swipe-disabled pages for asset repair, a request page and a list page, under a two-tab
 * header, for the sale point passed in the starting Intent. onCreate reads the extras, then
 * initView binds the header views and initViewPager builds the pager. Tab taps, page changes and
 * changePageUi keep the tab colours and the right-hand header control in step with the shown page.
 * Results from the scanner and the acceptance screen arrive in onActivityResult, which passes them
 * on to both page fragments. When a visit task id is supplied, the screen is locked to the list
 * page.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.karics.library.zxing.android.CaptureActivity;
import com.cytarix.pec.fragment.AssetRepairListFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.util.ActivityCollector;
import com.cytarix.pec.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class AssetRepairActivity extends FragmentActivity implements View.OnClickListener {

	private TextView tabBarTitle;

	private LinearLayout layoutDeliveryTab;
	private ImageView imgvScanning;
	private TextView textvRight;

	private TextView textvDelivery;
	private TextView textvTrafficking;

	private NoScrollViewPager viewpagerDelivery;

	/**
	 * Both fragment fields are set in initViewPager, to the instances the pager actually shows, so
	 * that onActivityResult reaches the fragments on screen.
	 */
	private AssetRepairFragment arFragment; // 申请
	private AssetRepairListFragment arlFragment; // 验收
	private List<Fragment> mFragmentList; // Fragment容器
	private FragmentPagerAdapter mFragmentAdapter; // Adapter
	private TextView textv_left;

	private SalePointEntity myCust;

	/**
	 * Request code for the QR scanner started from the request page; the fragments receive it
	 * through onActivityResult.
	 */
	public static final int REQUEST_REPAIR = 4353;
	public static final int REQUEST_REPAIR_LIST = 4354;
	/**
	 * Starts as "", but onCreate replaces it with getStringExtra, which is null when the
	 * one-argument actionStart was used.
	 */
	private String visitTaskId = "";
	/**
	 * Starts the screen without a visit task, so both pages stay reachable.
	 */
	public static void actionStart(Context context, SalePointEntity SalePoint) {
		Intent intent = new Intent(context,
				AssetRepairActivity.class);
		intent.putExtra("SALEPOINT", SalePoint);
		context.startActivity(intent);
	}

	/**
	 * Same as the plain start, but a non-empty VISIT_TASK_ID locks the screen on the list page and
	 * hides the tab bar.
	 */
	public static void actionStart(Context context, SalePointEntity SalePoint, String VISIT_TASK_ID) {
		Intent intent = new Intent(context,
				AssetRepairActivity.class);
		intent.putExtra("SALEPOINT", SalePoint);
		intent.putExtra("VISIT_TASK_ID", VISIT_TASK_ID);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		// The layout must be set before initView looks up views, and initView must run before
		// initViewPager, which needs viewpagerDelivery.
		setContentView(R.layout.activity_application_delivery);
		myCust = (SalePointEntity) getIntent().getSerializableExtra("SALEPOINT");
		visitTaskId =  getIntent().getStringExtra("VISIT_TASK_ID");
		initView();
		initViewPager();
	}

	private void initView() {
		textvDelivery = (TextView) findViewById(R.id.textv_delivery);
		layoutDeliveryTab = (LinearLayout) findViewById(R.id.layout_delivery_tab);
		textvTrafficking = (TextView) findViewById(R.id.textv_trafficking);

		tabBarTitle = (TextView) findViewById(R.id.tab_bar_title);

		textvRight = (TextView) findViewById(R.id.textv_right);
		imgvScanning = (ImageView) findViewById(R.id.imgv_scanning);

		viewpagerDelivery = (NoScrollViewPager) findViewById(R.id.viewpager_delivery);

		
		tabBarTitle.setText("资产报修及验收");
		textvDelivery.setText("报修申请");
		textvTrafficking.setText("报修验收");

		// Page 0 is shown first and changePageUi only runs on a page change, so the scanner button
		// is made visible here for the starting page.
		imgvScanning.setVisibility(View.VISIBLE);

		// The back control is a header view that finishes the activity in onClick.
		textv_left = (TextView) findViewById(R.id.textv_left);
		textv_left.setVisibility(View.VISIBLE);
		textv_left.setOnClickListener(this);
		
		bindListener();
	}

	private void bindListener() {
		textvDelivery.setOnClickListener(this);
		textvTrafficking.setOnClickListener(this);
		imgvScanning.setOnClickListener(this);
		textvRight.setOnClickListener(this);
		textv_left.setOnClickListener(this);
	}

	private void unBindListener() {
		textvDelivery.setOnClickListener(null);
		textvTrafficking.setOnClickListener(null);
		imgvScanning.setOnClickListener(null);
		textvRight.setOnClickListener(null);
	}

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
		// The back control closes this screen and returns to the one that started it.
		case R.id.textv_left:
			finish();
			break;
		case R.id.imgv_scanning:
			startQRCodeActivity();
			break;

		// The right control is shown only on page 1; it opens the acceptance screen with the same
		// sale point and visit task id.
		case R.id.textv_right:
			Intent intent = new Intent(AssetRepairActivity.this, AssetRepairAcceptanceActivity.class);
			intent.putExtra("SALEPOINT", myCust);
			intent.putExtra("VISIT_TASK_ID", visitTaskId);
			startActivityForResult(intent, REQUEST_REPAIR_LIST);
			break;

		default:
			break;
		}
	}

	private void initViewPager() {
		// FragmentPagerAdapter tags the fragments it adds as "android:switcher:<pager
		// id>:<position>". After recreation this lookup finds the restored instances, so they are
		// reused instead of keeping references to new fragments that are never attached.
		Fragment restored0 = getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + viewpagerDelivery.getId() + ":0");
		Fragment restored1 = getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + viewpagerDelivery.getId() + ":1");
		arFragment = restored0 instanceof AssetRepairFragment
				? (AssetRepairFragment) restored0 : new AssetRepairFragment();
		arlFragment = restored1 instanceof AssetRepairListFragment
				? (AssetRepairListFragment) restored1 : new AssetRepairListFragment();

		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(arFragment);
		mFragmentList.add(arlFragment);

		// getItem is only called when the manager has no fragment under the position's tag, so the
		// list order fixes page 0 as the request page and page 1 as the list page.
		mFragmentAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragmentList.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragmentList.get(position);
			}
		};

		viewpagerDelivery.setAdapter(mFragmentAdapter);
		// The listener is registered before the forced setCurrentItem(1) below, so that switch
		// also runs changePageUi(1), which hides the scanner and shows the right control.
		viewpagerDelivery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changePageUi(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		if (visitTaskId != null && !visitTaskId.isEmpty() ){
			// 有拜访任务时固定在验收页并隐藏切换栏
			viewpagerDelivery.setCurrentItem(1);
			// With no scrolling and the tab bar gone, nothing on screen can move the pager away
			// from page 1.
			viewpagerDelivery.setNoScroll(true);
			layoutDeliveryTab.setVisibility(View.GONE);
		}


	}

	/**
	 * Position 0 gives the request tab the filled colours and shows the scanner; any other
	 * position gives the list tab the filled colours and shows the right control instead.
	 */
	private void changePageUi(int position) {

		if (position == 0) {
			textvDelivery.setTextColor(Color.parseColor("#FFFFFF"));
			textvDelivery.setBackgroundColor(Color.parseColor("#4C9DF8"));

			textvTrafficking.setTextColor(Color.parseColor("#4C9DF8"));
			textvTrafficking.setBackgroundColor(Color.parseColor("#FFFFFF"));

			imgvScanning.setVisibility(View.VISIBLE);
			textvRight.setVisibility(View.GONE);
		} else {
			textvDelivery.setTextColor(Color.parseColor("#4C9DF8"));
			textvDelivery.setBackgroundColor(Color.parseColor("#FFFFFF"));

			textvTrafficking.setTextColor(Color.parseColor("#FFFFFF"));
			textvTrafficking.setBackgroundColor(Color.parseColor("#4C9DF8"));

			imgvScanning.setVisibility(View.GONE);
			textvRight.setVisibility(View.VISIBLE);
		}
	}

	private void startQRCodeActivity() {
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, REQUEST_REPAIR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for requests started by this activity are passed on by hand to both fragments
		// with the unchanged request code, so each fragment must check the code itself; nothing is
		// passed on until both fields are set.
		if (arFragment != null && arlFragment != null) {
			arFragment.onActivityResult(requestCode, resultCode, data);
			arlFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Returns the sale point read from the "SALEPOINT" extra in onCreate; it may be null if the
	 * extra was not supplied.
	 */
	public SalePointEntity getCust() {
		return myCust;
	}

	/**
	 * May return null or "" when no visit task was passed.
	 */
	public String getVisitTaskId(){
		return visitTaskId;
	}


}
