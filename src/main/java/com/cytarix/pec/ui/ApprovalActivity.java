/*
 * Pages between a purchase fragment at index 0 and an approval fragment at index 1 in a ViewPager.
 * Two header labels select a page when tapped, and the page-change listener recolours them. A
 * DeptEmpEntity from the launching intent is kept and exposed through getDeptEmpEntity. Every
 * activity result is passed on to the approval fragment.
 */
package com.cytarix.pec.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.DeptEmpEntity;
import com.cytarix.pec.util.ActivityCollector;

import java.util.ArrayList;
import java.util.List;

/**
 * 审核
 */
public class ApprovalActivity extends FragmentActivity implements View.OnClickListener{

	private PurchaseFragment purchaseFragment;
	private ApprovalFragment approvalFragment;
	private List<Fragment> mFragmentList;
	private FragmentPagerAdapter mFragmentAdapter;
	private TextView textv_purchase,textv_application;
	private ViewPager viewpager_approval;
	/**
	 * Null if the intent has no DeptEmpEntity extra; it is set only after the views and the pager
	 * are built in onCreate.
	 */
	private DeptEmpEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with ActivityCollector here and removed again in onDestroy.
		ActivityCollector.addActivity(this);
		setContentView(R.layout.activity_approval);
		initView();
		initViewPager();
		entity = (DeptEmpEntity) getIntent().getSerializableExtra("DeptEmpEntity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

	private void initView(){
		textv_purchase = (TextView)findViewById(R.id.textv_purchase);
		textv_application = (TextView)findViewById(R.id.textv_application);
		viewpager_approval = (ViewPager)findViewById(R.id.viewpager_approval);
		textv_purchase.setOnClickListener(this);
		textv_application.setOnClickListener(this);
	}
	
	private void initViewPager(){
		purchaseFragment = new PurchaseFragment();
		approvalFragment = new ApprovalFragment();

		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(purchaseFragment);
		mFragmentList.add(approvalFragment);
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
		viewpager_approval.setAdapter(mFragmentAdapter);
		// Only onPageSelected acts, so both swipes and label taps reach changePageUi through it.
		viewpager_approval.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				changePageUi(position);
			}
			
			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	/**
	 * Swaps the two labels' colours so the selected page's label gets the red background; position
	 * 0 means purchase and any other value means application.
	 */
	private void changePageUi(int position){
		if(position==0){
			textv_purchase.setTextColor(Color.parseColor("#EBEBEB"));
			textv_purchase.setBackgroundColor(Color.parseColor("#FF0000"));
			textv_application.setTextColor(Color.parseColor("#FF0000"));
			textv_application.setBackgroundColor(Color.parseColor("#EBEBEB"));
		}else{
			textv_purchase.setTextColor(Color.parseColor("#FF0000"));
			textv_purchase.setBackgroundColor(Color.parseColor("#EBEBEB"));
			textv_application.setTextColor(Color.parseColor("#EBEBEB"));
			textv_application.setBackgroundColor(Color.parseColor("#FF0000"));
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.textv_purchase:
			viewpager_approval.setCurrentItem(0);
			break;
		case R.id.textv_application:
			viewpager_approval.setCurrentItem(1);
			break;
		}
	}
	/**
	 * Gives callers the employee entity from the intent, which may be null.
	 */
	public DeptEmpEntity getDeptEmpEntity(){
		return entity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			// Forwards regardless of request code, result code or visible page; the fragment is
			// non-null once onCreate has run initViewPager.
			if (null != approvalFragment ){
				approvalFragment.onActivityResult(requestCode, resultCode, data);
			}
	}
}
