/*
 * Shows a sale point's details as a read-only page and, unless its customer code starts with "A",
 * an edit page, in a ViewPager switched by two title-bar tabs. onCreate reads the entity and an
 * optional extra Bundle from the Intent and caches the customer code. It then builds the title bar
 * with a confirmation badge, the fragment list and the pager. The adapter swaps the list entries
 * and the typed fields for whatever fragment instance the FragmentManager actually attaches, so
 * the listener's showInfo calls reach the fragments on screen. The edit page receives the extra
 * Bundle along with the entity.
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
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.cytarix.pec.fragment.ModifySalepointFragment;
import com.cytarix.pec.fragment.ShowSalepointFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.util.ActivityCollector;
import com.cytarix.pec.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ConSalepointActivity extends FragmentActivity implements
		View.OnClickListener {

	private Context mContext;

	private SalePointEntity mSalePointEntity;

	private ShowSalepointFragment mShowSalepoint;
	private ModifySalepointFragment mModifySalepoint;

	private ViewPager mViewPager;
	private FragmentPagerAdapter mFragmentAdapter;
	private List<Fragment> mFragmentList;

	/* 标题栏相关组件 */
	private TextView mSelectScan;
	private TextView mSelectModify;
	private int mCurrentPager;

	private Bundle mInfoBundle;
	private String custCode;

	public static void actionStart(Context context, SalePointEntity entity) {
		Intent intent = new Intent(context, ConSalepointActivity.class);
		intent.putExtra("SALEPOINT", entity);
		context.startActivity(intent);
	}

	/**
	 * bundle is handed unchanged to the edit page's showInfo; the one-argument overload omits it.
	 */
	public static void actionStart(Context context, SalePointEntity entity,
			Bundle bundle) {
		Intent intent = new Intent(context, ConSalepointActivity.class);
		intent.putExtra("SALEPOINT", entity);
		intent.putExtra("info_bundle", bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		setContentView(R.layout.activity_scan_salepoint);

		this.mContext = this;
		this.mSalePointEntity = (SalePointEntity) getIntent()
				.getSerializableExtra("SALEPOINT");
		// getBundleExtra returns null when the activity was started through the single-argument
		// actionStart, so the edit page may receive null.
		this.mInfoBundle = getIntent().getBundleExtra("info_bundle");
		// Cached before initTitleBar and initFragment, because both initFragment and onClick test
		// its first character.
		this.custCode = this.mSalePointEntity.getCUST_CODE();
		
		initTitleBar();
		initFragment();
		initViewPager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSelectScan.setOnClickListener(this);
		mSelectModify.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSelectScan.setOnClickListener(null);
		mSelectModify.setOnClickListener(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_select_first:
			mViewPager.setCurrentItem(0);
			switchBackgroundForButton(true);
			break;
		case R.id.text_select_next:
			// customer codes starting with "A" are direct-sale customers
			if (custCode.substring(0, 1).equals("A")) {
				// This is the same test as in initFragment, so the toast appears exactly when the
				// list has no page 1.
				ToastUtils.showCenterToast(mContext, "直营客户,无法修改！");
			} else {
				mViewPager.setCurrentItem(1);
				switchBackgroundForButton(false);
			}
			break;
		default:
			break;
		}
	}

	private void initTitleBar() {
		// title
		TextView titleText = (TextView) findViewById(R.id.text_title);
		titleText.setText(R.string.label_con_detail);

		mSelectScan = (TextView) findViewById(R.id.text_select_first);
		mSelectScan.setText(R.string.label_sale_scan);

		mSelectModify = (TextView) findViewById(R.id.text_select_next);
		mSelectModify.setText(R.string.label_sale_modify);

		showConfirmStatus();
	}
	
	/**
	 * Attaches a badge to the title view showing whether CONFIRM_STATUS equals "1"; any other
	 * value, including null, gets the unconfirmed text.
	 */
	private void showConfirmStatus() {
		View viewTitle = findViewById(R.id.view_title);
		final BadgeView badge = new BadgeView(this, viewTitle);
		if(TextUtils.equals("1", mSalePointEntity.getCONFIRM_STATUS())) {
			badge.setText("已确认!");
		} else {
			badge.setText("未确认!");
		}
		badge.setTextColor(Color.BLUE);
		badge.setBadgeBackgroundColor(Color.YELLOW);
		badge.setTextSize(12);
		badge.show();
		
		// Tapping the title toggles the badge, which slides in from 100 pixels to the left over
		// 1000 ms with a bounce. badge is final so this listener can capture it.
		viewTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TranslateAnimation anim = new TranslateAnimation(-100, 0, 0, 0);
				anim.setInterpolator(new BounceInterpolator());
				anim.setDuration(1000);
				badge.toggle(anim, null);
			}
		});
	}

	private void initFragment() {
		mFragmentList = new ArrayList<Fragment>();

		mShowSalepoint = new ShowSalepointFragment();

		mModifySalepoint = new ModifySalepointFragment();

		mFragmentList.add(mShowSalepoint);
		// Only the first character is tested. For example, "A123" gives one page and "B123" gives
		// two; the code must be non-empty for substring(0, 1).
		if (!custCode.substring(0, 1).equals("A")) {
			mFragmentList.add(mModifySalepoint);
		}
	}

	private void clearFragment() {
		mShowSalepoint = null;
		mModifySalepoint = null;
		mFragmentList.clear();
	}

	private void initViewPager() {
		// Fragment适配器
		mFragmentAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragmentList.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return mFragmentList.get(arg0);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// may return a fragment restored by the FragmentManager instead of getItem's
				Fragment fragment = (Fragment) super.instantiateItem(container, position);
				// Writing the returned instance back keeps the list and the typed fields pointing
				// at the attached fragment. Position 0 is always the read-only page and any other
				// position is the edit page, matching the list order.
				mFragmentList.set(position, fragment);
				if (position == 0) {
					mShowSalepoint = (ShowSalepointFragment) fragment;
				} else {
					mModifySalepoint = (ModifySalepointFragment) fragment;
				}
				return fragment;
			}
		};

		// -1 until the first onPageSelected; onPageScrolled fills page 0 meanwhile.
		mCurrentPager = -1;
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mFragmentAdapter);
		mViewPager.setOnPageChangeListener(onPageChangeListener);
	}

	/*
	 * 页面切换监听器
	 */
	public ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			mCurrentPager = arg0;

			switch (arg0) {
			case 0:
				mShowSalepoint.showInfo(mSalePointEntity);
				switchBackgroundForButton(true);
				break;
			case 1:
				// The edit page also receives the extra Bundle, which is null when none was
				// passed.
				mModifySalepoint.showInfo(mSalePointEntity, mInfoBundle);
				switchBackgroundForButton(false);
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

			// first scroll after setup: show the initial page
			if (mCurrentPager == -1) {
				// Repeats on every scroll callback while no page has been selected, highlighting
				// the view tab.
				mShowSalepoint.showInfo(mSalePointEntity);
				switchBackgroundForButton(true);
			}

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * true gives only the view tab its drawable and false gives only the edit tab its drawable, so
	 * the highlight follows the current page.
	 */
	private void switchBackgroundForButton(boolean isScan) {
		if (isScan) {
			mSelectScan.setBackgroundResource(R.drawable.press_left_text_bg);
			mSelectModify.setBackgroundColor(Color.TRANSPARENT);
		} else {
			mSelectScan.setBackgroundColor(Color.TRANSPARENT);
			mSelectModify.setBackgroundResource(R.drawable.press_right_text_bg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the fragment references and the list after teardown, then unregisters the
		// activity.
		clearFragment();
		ActivityCollector.removeActivity(this);
	}
}
