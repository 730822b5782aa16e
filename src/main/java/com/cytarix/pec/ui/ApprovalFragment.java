/*
 * Shows an employee's apply records from the local database in three swipeable list pages,
 * filtered by a type picked in a spinner and grouped by status. initialization builds the tab
 * labels, then the pager with its three lists and adapters, then the spinner. Every reload,
 * whether from a type change or a returning result, refills the same three list objects in place
 * and notifies their adapters. Tapping a label moves the pager, and each page change recolours the
 * labels. Tapping a status "1" row on the first page opens a detail or variation screen for a
 * result, and an ApprovalResultCode reply triggers a reload.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cytarix.pec.adapter.ApplyEntityListAdapter;
import com.cytarix.pec.adapter.ViewPagerAdapter;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.ApplyEntity;
import com.cytarix.pec.model.DeptEmpEntity;

import java.util.ArrayList;
import java.util.List;

public class ApprovalFragment extends AbstractBaseFragment implements
		View.OnClickListener {

	/**
	 * Request code used for every launch from doItemClick; onActivityResult reloads only when it
	 * comes back paired with ApprovalResultCode, which the launched screen has to set.
	 */
	public static final int ApprovalRequestCode = 0x1000;
	public static final int ApprovalResultCode = 0x1001;

	private Spinner spinner_type;
	private ViewPager viewPagerApprovalList;
	private TextView textv_finished;
	private TextView textv_unfinished;
	private TextView textv_reject;

	private ListView listV_approval_main1;
	private ListView listV_approval_main2;
	private ListView listV_approval_main3;

	/**
	 * The hosting activity, set in onAttach and reused for the database helper, the inflater and
	 * the adapters.
	 */
	private Context mContext;
	private ManagerDB mDB;
	private ViewPagerAdapter listAdapter;
	private List<View> listViewList;
	/**
	 * Backing lists owned by the fragment: page 0 holds status "1" then "2" rows, page 1 holds
	 * status "4" then "5" rows, and page 2 holds status "3" rows. They are cleared and refilled
	 * rather than replaced, because each adapter keeps a reference to its list object.
	 */
	private List<ApplyEntity> applyEntityList1;
	private List<ApplyEntity> applyEntityList2;
	private List<ApplyEntity> applyEntityList3;
	private ApplyEntityListAdapter adapter1;
	private ApplyEntityListAdapter adapter2;
	private ApplyEntityListAdapter adapter3;

	/**
	 * Current employee, taken from ApprovalActivity; its EMP_CODE keys every query.
	 */
	private DeptEmpEntity entity;

	/**
	 * Apply type passed to every query and to launched screens; it stays "1" until the spinner
	 * reports a selection.
	 */
	private String type = "1";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = this.getActivity();
		mDB = new ManagerDB(mContext);
	}

	@Override
	protected void initialization() {
		super.initialization();

		// initView finds the labels that page changes recolour. initData's spinner listener uses
		// entity, the lists and the adapters that initViewPager creates, so initData has to run
		// last.
		initView();
		initViewPager();
		initData();
	}

	private void initView() {
		spinner_type = (Spinner) mBaseView.findViewById(R.id.spinner_type);
		viewPagerApprovalList = (ViewPager) mBaseView
				.findViewById(R.id.viewpager_approval_list);
		textv_finished = (TextView) mBaseView
				.findViewById(R.id.textv_finished);
		textv_unfinished = (TextView) mBaseView
				.findViewById(R.id.textv_unfinished);
		textv_reject = (TextView) mBaseView.findViewById(R.id.textv_reject);
		// All three labels share this fragment's onClick, which switches on the view id.
		textv_finished.setOnClickListener(this);
		textv_unfinished.setOnClickListener(this);
		textv_reject.setOnClickListener(this);
	}

	@SuppressLint("CutPasteId")
	private void initViewPager() {
		listViewList = new ArrayList<View>();
		LayoutInflater lf = LayoutInflater.from(mContext);
		View view1 = lf.inflate(R.layout.layout_listview_item, null);
		View view2 = lf.inflate(R.layout.layout_listview_item_x, null);
		View view3 = lf.inflate(R.layout.layout_listview_item_y, null);
		listV_approval_main1 = (ListView) view1.findViewById(R.id.listV_item);
		listV_approval_main2 = (ListView) view2.findViewById(R.id.listV_item_x);
		listV_approval_main3 = (ListView) view3.findViewById(R.id.listV_item_y);
		// The cast requires ApprovalActivity as the host; any other host throws ClassCastException
		// here.
		ApprovalActivity act = (ApprovalActivity) getActivity();
		entity = act.getDeptEmpEntity();
		applyEntityList1 = new ArrayList<ApplyEntity>();
		// Rows keep query order, with status "1" rows before status "2" rows, and doItemClick
		// indexes this combined list by position.
		applyEntityList1.addAll(mDB.getApplyInfoList(entity.getEMP_CODE(),
				type, "1"));
		applyEntityList1.addAll(mDB.getApplyInfoList(entity.getEMP_CODE(),
				type, "2"));
		applyEntityList2 = new ArrayList<ApplyEntity>();
		applyEntityList2.addAll(mDB.getApplyInfoList(entity.getEMP_CODE(),
				type, "4"));
		applyEntityList2.addAll(mDB.getApplyInfoList(entity.getEMP_CODE(),
				type, "5"));
		applyEntityList3 = new ArrayList<ApplyEntity>();
		applyEntityList3.addAll(mDB.getApplyInfoList(entity.getEMP_CODE(),
				type, "3"));
		adapter1 = new ApplyEntityListAdapter(applyEntityList1, mContext);
		adapter2 = new ApplyEntityListAdapter(applyEntityList2, mContext);
		adapter3 = new ApplyEntityListAdapter(applyEntityList3, mContext);
		listV_approval_main1.setAdapter(adapter1);
		listV_approval_main2.setAdapter(adapter2);
		listV_approval_main3.setAdapter(adapter3);
		listV_approval_main1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only status "1" rows open a screen; taps on other rows of this page do nothing.
				if ("1".equals(applyEntityList1.get(position).getSTATUS())) {
					doItemClick(position, applyEntityList1);
				}
			}
		});
		listViewList.add(view1);
		listViewList.add(view2);
		listViewList.add(view3);
		listAdapter = new ViewPagerAdapter(listViewList);
		viewPagerApprovalList.setAdapter(listAdapter);
		// With three pages, this limit keeps every page attached, so no list is rebuilt while
		// swiping.
		viewPagerApprovalList.setOffscreenPageLimit(3); // 设定预加载界面列表的数量
		// The pager drives the label colours; label clicks only move the pager, so colours change
		// through this listener alone.
		viewPagerApprovalList.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				changePageUi(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Picks the target screen by type: "2" opens ApprovalVariationActivity and also sends EMPNAME,
	 * while any other type opens ApprovalDetialActivity. Both branches send the row's apply id and
	 * code, customer id, position, current type and employee code.
	 */
	private void doItemClick(int position, List<ApplyEntity> applyEntityList) {
		if ("2".equals(type)) {
			Intent intent = new Intent(getActivity(),
					ApprovalVariationActivity.class);
			intent.putExtra("ApplyID", applyEntityList.get(position)
					.getASSETS_APPLY_ID());
			intent.putExtra("ApplyCODE", applyEntityList.get(position)
					.getASSETS_APPLY_CODE());
			intent.putExtra("POSITION", position);
			intent.putExtra("TYPE", type);
			intent.putExtra("CUSTID", applyEntityList.get(position)
					.getTARGET_CUST_ID());
			intent.putExtra("EMPCODE", entity.getEMP_CODE());
			intent.putExtra("EMPNAME", entity.getEMP_NAME());
			// AMT is omitted rather than sent as null, so the receiver finds no such extra when
			// the row has no amount.
			if (applyEntityList.get(position).getAMT() != null) {
				intent.putExtra("AMT", applyEntityList.get(position).getAMT());
			}
			startActivityForResult(intent, ApprovalRequestCode);
		} else {
			Intent intent = new Intent(getActivity(),
					ApprovalDetialActivity.class);
			intent.putExtra("ApplyID", applyEntityList.get(position)
					.getASSETS_APPLY_ID());
			intent.putExtra("ApplyCODE", applyEntityList.get(position)
					.getASSETS_APPLY_CODE());
			intent.putExtra("POSITION", position);
			intent.putExtra("TYPE", type);
			intent.putExtra("CUSTID", applyEntityList.get(position)
					.getTARGET_CUST_ID());
			intent.putExtra("EMPCODE", entity.getEMP_CODE());
			if (applyEntityList.get(position).getAMT() != null) {
				intent.putExtra("AMT", applyEntityList.get(position).getAMT());
			}
			startActivityForResult(intent, ApprovalRequestCode);
		}
	}

	private void initData() {
		// Spinner entries come from the types string array; the listener turns the chosen position
		// into a type code.
		String[] mItems = getResources().getStringArray(R.array.types);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, mItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_type.setAdapter(adapter);
		spinner_type
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						// Positions 0 to 6 map to the same number and later positions skip one:
						// position 6 gives "6" and position 7 gives "8", so "7" is never produced.
						if (pos < 7) {
							type = String.valueOf(pos);
						} else {
							type = String.valueOf(pos + 1);
						}

						// Same grouping as initViewPager. A Spinner normally reports its first
						// selection after layout, so this also runs once at start with position 0,
						// giving type "0".
						applyEntityList1.clear();
						applyEntityList1.addAll(mDB.getApplyInfoList(
								entity.getEMP_CODE(), type, "1"));
						applyEntityList1.addAll(mDB.getApplyInfoList(
								entity.getEMP_CODE(), type, "2"));
						applyEntityList2.clear();
						applyEntityList2.addAll(mDB.getApplyInfoList(
								entity.getEMP_CODE(), type, "4"));
						applyEntityList2.addAll(mDB.getApplyInfoList(
								entity.getEMP_CODE(), type, "5"));
						applyEntityList3.clear();
						applyEntityList3.addAll(mDB.getApplyInfoList(
								entity.getEMP_CODE(), type, "3"));
						adapter1.notifyDataSetChanged();
						adapter2.notifyDataSetChanged();
						adapter3.notifyDataSetChanged();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_approval;
	}

	@Override
	protected void bindListener() {
	}

	@Override
	protected void unbindListener() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other reply, such as a cancel, leaves the lists unchanged.
		if (requestCode == ApprovalRequestCode && resultCode == ApprovalResultCode) {
			applyEntityList1.clear();
			applyEntityList1.addAll(mDB.getApplyInfoList(entity.getEMP_CODE(),
					type, "1"));
			applyEntityList1.addAll(mDB.getApplyInfoList(entity.getEMP_CODE(),
					type, "2"));
			applyEntityList2.clear();
			applyEntityList2.addAll(mDB.getApplyInfoList(entity.getEMP_CODE(),
					type, "4"));
			applyEntityList2.addAll(mDB.getApplyInfoList(entity.getEMP_CODE(),
					type, "5"));
			applyEntityList3.clear();
			applyEntityList3.addAll(mDB.getApplyInfoList(entity.getEMP_CODE(),
					type, "3"));
			adapter1.notifyDataSetChanged();
			adapter2.notifyDataSetChanged();
			adapter3.notifyDataSetChanged();
		}
	}

	/**
	 * The selected page's label gets light text on red and the other two get red text on light.
	 * Positions outside 0 to 2 leave the colours unchanged.
	 */
	private void changePageUi(int position) {
		if (position == 0) {
			textv_finished.setTextColor(Color.parseColor("#FF0000")); // 字体红色
			textv_finished.setBackgroundColor(Color.parseColor("#EBEBEB")); // 底色白色
			textv_unfinished.setTextColor(Color.parseColor("#EBEBEB")); // 字体白色
			textv_unfinished.setBackgroundColor(Color.parseColor("#FF0000")); // 底色红色
			textv_reject.setTextColor(Color.parseColor("#FF0000")); // 字体红色
			textv_reject.setBackgroundColor(Color.parseColor("#EBEBEB")); // 底色白色
		} else if (position == 1) {
			textv_finished.setTextColor(Color.parseColor("#EBEBEB")); // 字体白色
			textv_finished.setBackgroundColor(Color.parseColor("#FF0000")); // 底色红色
			textv_unfinished.setTextColor(Color.parseColor("#FF0000")); // 字体红色
			textv_unfinished.setBackgroundColor(Color.parseColor("#EBEBEB")); // 底色白色
			textv_reject.setTextColor(Color.parseColor("#FF0000")); // 字体红色
			textv_reject.setBackgroundColor(Color.parseColor("#EBEBEB")); // 底色白色
		} else if (position == 2) {
			textv_finished.setTextColor(Color.parseColor("#FF0000")); // 字体红色
			textv_finished.setBackgroundColor(Color.parseColor("#EBEBEB")); // 底色白色
			textv_unfinished.setTextColor(Color.parseColor("#FF0000")); // 字体红色
			textv_unfinished.setBackgroundColor(Color.parseColor("#EBEBEB")); // 底色白色
			textv_reject.setTextColor(Color.parseColor("#EBEBEB")); // 字体白色
			textv_reject.setBackgroundColor(Color.parseColor("#FF0000")); // 底色红色
		}
	}

	@Override
	public void onClick(View v) {
		// Labels map to pages out of declaration order: unfinished is page 0, finished is page 1
		// and reject is page 2, matching changePageUi.
		switch (v.getId()) {
		case R.id.textv_finished:
			viewPagerApprovalList.setCurrentItem(1);
			break;
		case R.id.textv_unfinished:
			viewPagerApprovalList.setCurrentItem(0);
			break;
		case R.id.textv_reject:
			viewPagerApprovalList.setCurrentItem(2);
			break;
		default:
			break;
		}

	}
}
