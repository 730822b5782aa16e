/*
 * Opens a detail screen for one sale point passed in the launching Intent, showing it either in a
 * review form or in a read-only view, chosen by a flag also passed in the Intent. onCreate reads
 * both extras, then builds the title badge, a one-page fragment list and the ViewPager in that
 * order, because the pager adapter reads the list. The page's fragment gets the entity through
 * showInfo: first from onPageScrolled while no page has been selected yet, then from
 * onPageSelected.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.cytarix.pec.fragment.ModifyCollSalepointFragment;
import com.cytarix.pec.fragment.ShowSalepointFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.util.ActivityCollector;

import java.util.ArrayList;
import java.util.List;

public class CollSalepointActivity extends FragmentActivity {

	private Context mContext;

	private SalePointEntity mSalePointEntity;
	// "1": review mode, "0": view only
	private String mCheckFlag = "0";

	private ShowSalepointFragment mShowSalepoint;
	private ModifyCollSalepointFragment mModifyCollSalepoint;

	private ViewPager mViewPager;
	private FragmentPagerAdapter mFragmentAdapter;

	private List<Fragment> mFragmentList;

	private BadgeView badge;

	private int mCurrentPager;

	/**
	 * Always launches in view-only mode by passing "0" as the flag.
	 */
	public static void actionStart(Context context, SalePointEntity entity) {
		Intent intent = new Intent(context, CollSalepointActivity.class);
		intent.putExtra("SALEPOINT", entity);
		intent.putExtra("CHECKFLAG", "0");
		context.startActivity(intent);
	}

	/**
	 * checkFlag is compared with "1" later; any other non-null value behaves as view-only.
	 */
	public static void actionStart(Context context, SalePointEntity entity,
			String checkFlag) {
		Intent intent = new Intent(context, CollSalepointActivity.class);
		intent.putExtra("SALEPOINT", entity);
		intent.putExtra("CHECKFLAG", checkFlag);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		setContentView(R.layout.activity_main_sale_point);

		this.mContext = this;
		this.mSalePointEntity = (SalePointEntity) getIntent()
				.getSerializableExtra("SALEPOINT");
		// The flag must be present, because later code calls equals on it directly.
		this.mCheckFlag = (String) getIntent().getSerializableExtra(
				"CHECKFLAG");

		initTitleBar();
		initFragment();
		initViewPager();
	}

	private void initTitleBar() {
		// title
		TextView titleText = new TextView(mContext);
		titleText.setText(R.string.label_coll_detail);
		titleText.setTextSize(18);

		FrameLayout titleLeft = (FrameLayout) findViewById(R.id.title_bar_left);
		FrameLayout titleRight = (FrameLayout) findViewById(R.id.title_bar_right);

		titleLeft.addView(titleText);

		// Badge text comes from ACTIVE: "0" gives the delete-review label, and "1" gives the
		// new-review label when CUST_CODE is empty or the modify-review label otherwise. Any other
		// ACTIVE value leaves the badge without text.
		badge = new BadgeView(mContext, titleRight);
		if (TextUtils.equals(mSalePointEntity.getACTIVE(), "0")) {
			badge.setText("审核删除售点");
		} else if (TextUtils.equals(mSalePointEntity.getACTIVE(), "1")) {
			if (TextUtils.isEmpty(mSalePointEntity.getCUST_CODE()))
				badge.setText("审核新增售点");
			else
				badge.setText("审核修改售点");
		}
		badge.setTextColor(Color.BLUE);
		badge.setBadgeBackgroundColor(Color.YELLOW);
		badge.setTextSize(15);
		// The badge is styled in every mode but is displayed only in review mode.
		if(mCheckFlag.equals("1")) {
			badge.show();
		}
	}

	private void initFragment() {
		mFragmentList = new ArrayList<Fragment>();

		mShowSalepoint = new ShowSalepointFragment();

		mModifyCollSalepoint = new ModifyCollSalepointFragment();

		// The list holds exactly one fragment, so the pager has a single page at position 0.
		if (mCheckFlag.equals("1")) {
			mFragmentList.add(mModifyCollSalepoint);
		} else {
			mFragmentList.add(mShowSalepoint);
		}
	}

	/**
	 * Drops the fragment references and empties the list; onDestroy calls it after
	 * super.onDestroy.
	 */
	private void clearFragment() {
		mShowSalepoint = null;
		mModifyCollSalepoint = null;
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
		};

		// -1 marks that no page has been selected yet; onPageScrolled uses it to fill the first
		// page.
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

			// Position 0 is the only page, holding whichever fragment initFragment chose for the
			// flag.
			switch (arg0) {
			case 0:
				if (mCheckFlag.equals("1")) {
					mModifyCollSalepoint.showInfo(mSalePointEntity);
				} else {
					mShowSalepoint.showInfo(mSalePointEntity);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

			// first scroll after setup: show the initial page
			if (mCurrentPager == -1) {
				// While mCurrentPager is still -1, every scroll callback repeats showInfo; the
				// first onPageSelected stops this.
				if (mCheckFlag.equals("1")) {
					mModifyCollSalepoint.showInfo(mSalePointEntity);
				} else {
					mShowSalepoint.showInfo(mSalePointEntity);
				}
			}

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearFragment();
		ActivityCollector.removeActivity(this);
	}
}
