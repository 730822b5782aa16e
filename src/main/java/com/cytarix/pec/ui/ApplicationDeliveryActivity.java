/*
 * Hosts two pages in a NoScrollViewPager: the delivery-apply fragment at index 0 and the
 * acceptance-list fragment at index 1. Both fragments get the same sale point argument, taken from
 * the launching intent. Header taps switch pages, and the page-change listener records the index
 * in mCurrent and restyles the two tab labels, showing the right-hand action only on page 1. That
 * action collects the acceptance fragment's check list and opens TraffickingAcceptanceActivity.
 * Returned results are routed by result code to the fragment that owns that code, but only while
 * its page is showing.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytarix.pec.fragment.ApplicationDeliveryFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.CheckEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.util.ActivityCollector;
import com.cytarix.pec.view.NoScrollViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *投放申请     验收
 */
public class ApplicationDeliveryActivity extends FragmentActivity implements View.OnClickListener{
	
	/**
	 * Result code checked in onActivityResult; this one and CHOOSE_CUS_RESULT are forwarded to the
	 * delivery fragment.
	 */
	public static final int RESULT_CHOOSETYPE = 512;

	public static final int CHOOSE_CUS_RESULT = 0x300;
	
	private TextView textvDelivery;
	private TextView textvTrafficking;
	private TextView tabBarTitle;
	public static final int REQUEST_APPLICATIONDELIVERY = 0x101;
	/**
	 * Result code forwarded to the acceptance fragment, and only when page 1 is current.
	 */
	public static final int RESULT_TRAFFICKINGACCEPTANCE = 0x120;
	private TextView textvRight;
	private TextView textv_left;
	
	private ApplicationDeliveryFragment adFragment;
	private TraffickingAcceptanceListFragment taFragment;
	private NoScrollViewPager viewpagerDelivery;
	private List<Fragment> mFragmentList;
	private FragmentPagerAdapter mFragmentAdapter;
	private List<CheckEntity> checkList;
	/**
	 * Index of the selected page, changed only by onPageSelected; it starts at 0 to match the
	 * pager's first page.
	 */
	private int mCurrent = 0;
	/**
	 * A non-empty value puts the screen in a single-page mode that shows the acceptance list; it
	 * is also passed on to TraffickingAcceptanceActivity.
	 */
	private String visitTaskId = "";
	private LinearLayout layoutDeliveryTab;

	private SalePointEntity myCust;
	/**
	 * Read from the flagid extra with a default of 0; 1 selects page 0, 2 selects page 1, and
	 * other values leave the selection alone.
	 */
	private int flagid;


	public static void actionStart(Context context, SalePointEntity SalePoint){
		Intent intent = new Intent(context, ApplicationDeliveryActivity.class);
		intent.putExtra("SALEPOINT", SalePoint);
		context.startActivity(intent);
	}

	/**
	 * Adds a visit task id, which initViewPager uses to open the acceptance page and hide the tab
	 * bar.
	 */
	public static void actionStart(Context context, SalePointEntity SalePoint, String VISIT_TASK_ID){
		Intent intent = new Intent(context, ApplicationDeliveryActivity.class);
		intent.putExtra("SALEPOINT", SalePoint);
		intent.putExtra("VISIT_TASK_ID", VISIT_TASK_ID);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);

		setContentView(R.layout.activity_application_delivery);
		// The extras are read before the pager is built, because initViewPager hands myCust to the
		// fragments and branches on visitTaskId and flagid.
		myCust = (SalePointEntity) getIntent().getSerializableExtra("SALEPOINT");
		visitTaskId = getIntent().getStringExtra("VISIT_TASK_ID");
		flagid = getIntent().getIntExtra("flagid",0);
		initView();
		initViewPager();
	}
	
	private void initView(){
		textvDelivery = (TextView)findViewById(R.id.textv_delivery);
		layoutDeliveryTab = (LinearLayout) findViewById(R.id.layout_delivery_tab);
		textvTrafficking = (TextView)findViewById(R.id.textv_trafficking);
		tabBarTitle = (TextView)findViewById(R.id.tab_bar_title);
		textvRight = (TextView)findViewById(R.id.textv_right);
		viewpagerDelivery = (NoScrollViewPager)findViewById(R.id.viewpager_delivery);
		tabBarTitle.setText("资产投放及验收");
		textv_left = (TextView)findViewById(R.id.textv_left);
		textv_left.setVisibility(View.VISIBLE);
		this.bindListener();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.textv_delivery:
			viewpagerDelivery.setCurrentItem(0);
			break;
		case R.id.textv_trafficking:
			viewpagerDelivery.setCurrentItem(1);
			break;
			case R.id.textv_left:
				finish();
				break;
		case R.id.textv_right:
			startTraffickingAcceptanceActivity();
			break;

		}
	}
	
	private void initViewPager(){

		// One Bundle serves as the arguments of both fragments, so each receives the same
		// SALEPOINT entry.
		Bundle bundle = new Bundle();
		bundle.putSerializable("SALEPOINT", myCust);

		adFragment = new ApplicationDeliveryFragment();
		taFragment = new TraffickingAcceptanceListFragment();

		adFragment.setArguments(bundle);
		taFragment.setArguments(bundle);

		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(adFragment);
		mFragmentList.add(taFragment);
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
		// The listener is set before the setCurrentItem calls below, so a jump to page 1 also
		// updates mCurrent and the tab styling.
		viewpagerDelivery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				mCurrent = position;
				changePageUi(position);
			}
			
			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		if (visitTaskId != null && !visitTaskId.isEmpty()) {
			viewpagerDelivery.setCurrentItem(1);
			viewpagerDelivery.setNoScroll(true);
			layoutDeliveryTab.setVisibility(View.GONE);
		}
		// This runs after the visit-task branch, so flagid wins: with a visit task id and flagid
		// 1, the pager goes back to page 0 while the tab bar stays hidden.
		if(flagid==1){
			viewpagerDelivery.setCurrentItem(0);
		}else if(flagid==2){
			viewpagerDelivery.setCurrentItem(1);
		}
	}
	
	/**
	 * Position 0 highlights the delivery label and hides textvRight; any other position highlights
	 * the acceptance label and shows textvRight.
	 */
	private void changePageUi(int position){
		if(position==0){
			textvDelivery.setTextColor(Color.parseColor("#FFFFFF"));
			textvDelivery.setBackgroundColor(Color.parseColor("#4C9DF8"));
			textvTrafficking.setTextColor(Color.parseColor("#4C9DF8"));
			textvTrafficking.setBackgroundColor(Color.parseColor("#FFFFFF"));
			textvRight.setVisibility(View.GONE);
		}else{
			textvDelivery.setTextColor(Color.parseColor("#4C9DF8"));
			textvDelivery.setBackgroundColor(Color.parseColor("#FFFFFF"));
			textvTrafficking.setTextColor(Color.parseColor("#FFFFFF"));
			textvTrafficking.setBackgroundColor(Color.parseColor("#4C9DF8"));
			textvRight.setVisibility(View.VISIBLE);
		}
	}
	
	private void startTraffickingAcceptanceActivity(){
		// The list is fetched at tap time, so the fragment's current list is the one sent; the
		// cast requires that list to be Serializable.
		checkList = taFragment.getCheckList();
		Intent intent = new Intent(ApplicationDeliveryActivity.this, TraffickingAcceptanceActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("CHECKLIST", (Serializable) checkList);
		bundle.putSerializable("SALEPOINT", myCust);
		bundle.putString("VISIT_TASK_ID", visitTaskId);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch keys on resultCode, not requestCode, and drops a result whose fragment's page
		// is not current; for example, RESULT_CHOOSETYPE while mCurrent is 1 reaches neither
		// fragment.
		switch (resultCode){
			case RESULT_TRAFFICKINGACCEPTANCE:
				if (null != taFragment && mCurrent == 1){
					taFragment.onActivityResult(requestCode, resultCode, data);
				}
				break;
			case RESULT_CHOOSETYPE:
				if (null != adFragment && mCurrent == 0) {
					adFragment.onActivityResult(requestCode, resultCode, data);
				}
				break;
			case CHOOSE_CUS_RESULT:
				if (null != adFragment && mCurrent == 0) {
					adFragment.onActivityResult(requestCode, resultCode, data);
				}
				break;
		}
	}

	protected void bindListener() {
		textvDelivery.setOnClickListener(this);
		textvRight.setOnClickListener(this);
		textvTrafficking.setOnClickListener(this);
		textv_left.setOnClickListener(this);
	}

	protected void unbindListener() {
		textvDelivery.setOnClickListener(null);
		textvRight.setOnClickListener(null);
		textvTrafficking.setOnClickListener(null);
	}

	@Override
	protected void onDestroy() {
		// Listeners are cleared before teardown; the activity is removed from ActivityCollector
		// after super.onDestroy.
		this.unbindListener();
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}
}
