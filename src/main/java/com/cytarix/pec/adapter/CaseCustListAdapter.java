/*
 * Binds one list row per case-customer entity: it shows the entity's fields and works out how much
 * is deducted and what is left to pay, using the entity's flags, the shared mark list, its photos
 * and its products. getView fills a cached ViewHolder, then sets visibility and click listeners by
 * unqualified mode, ANKJ, ZFZT, PBAN and Costgive, and later branches overwrite the listeners and
 * visibility set by earlier ones. A click does one of three things: it hands the changed entity to
 * the CaseReportInterface callback, calls a method on the CaseCustListActivity context, or opens
 * PayProductWebView. For rows with Costgive 1 or 2, getView also records one result object per
 * mpId in a shared JSONArray, which getFinal returns. For Costgive other than 1 it writes
 * finalNums into the row's product objects, so later calls for the same row take a different path.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ParseException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.cytarix.pec.fragment.CaseCustUnqualifiedFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.CaseCustEntity;
import com.cytarix.pec.model.MarkEntity;
import com.cytarix.pec.ui.CaseCustListActivity;
import com.cytarix.pec.util.CaseReportInterface;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.webview.PayProductWebView;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backs a ListView with case-customer rows and keeps the passed lists themselves, so changes made
 * to the entities here are visible to whoever passed them in.
 */
public class CaseCustListAdapter extends BaseAdapter {

	/**
	 * Row entities; the report click handlers fill in Fpayamount and Edeductionamount on these
	 * objects before reporting them, so the list is changed in place.
	 */
	private List<CaseCustEntity> caseList;
	/**
	 * Read on every getView; only marks 35 to 39 are used, and when a mark appears twice the later
	 * entry wins.
	 */
	private List<MarkEntity> markList;
	private LayoutInflater mLayoutInflater;

	private RequestQueue mQueue;
	// 上报或者不合格中调用报告
	private CaseReportInterface reportCallBack;
	/**
	 * True when the callback is a CaseCustUnqualifiedFragment; it selects the unqualified layout
	 * and the clickable red HGPD text in getView.
	 */
	private boolean isUnqualified = false;
	/**
	 * Set to mark 39's value times the product count in the product branches, so it holds the
	 * figure of whichever row was bound last; listeners use the per-row copy rowPassCount instead.
	 */
	private float passCount = 0f;
	/**
	 * One result object per mpId, built for rows with Costgive 1 or 2 and kept across getView
	 * calls; putFinal replaces an entry with the same mpId rather than adding a second.
	 */
	private JSONArray array = new JSONArray();

	/**
	 * The context must be a CaseCustListActivity for the HGPD and access-nature clicks, which cast
	 * it; it is also used for the inflater, the toasts and starting PayProductWebView.
	 */
	public CaseCustListAdapter(List<CaseCustEntity> List, Context context,
			CaseReportInterface callBack, List<MarkEntity> markList) {
		this.caseList = List;
		this.markList = markList;
		this.reportCallBack = callBack;
		if (reportCallBack instanceof CaseCustUnqualifiedFragment) {
			isUnqualified = true;
		}
		mLayoutInflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return caseList.size();
	}

	@Override
	public Object getItem(int position) {
		return caseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so ids shift when the list changes.
		return position;
	}

	private Context mContext;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// 下面这段代码表示的是复用convertView以节省内存开支
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent, so the list does not apply its layout parameters during
			// inflation.
			convertView = mLayoutInflater.inflate(
					R.layout.layout_case_cust_item, null);

			viewHolder.txtCaseCustTab = (TextView) convertView
					.findViewById(R.id.txt_case_cust_tab);
			viewHolder.txtCaseCustCode = (TextView) convertView
					.findViewById(R.id.txt_case_cust_code);
			viewHolder.txtCaseCustName = (TextView) convertView
					.findViewById(R.id.txt_case_cust_name);
			viewHolder.txtCaseCustAddress = (TextView) convertView
					.findViewById(R.id.txt_case_cust_address);
			viewHolder.txtCaseCustAttribute = (TextView) convertView
					.findViewById(R.id.txt_case_cust_attribute);
			viewHolder.txtCaseRunStatus = (TextView) convertView
					.findViewById(R.id.txt_case_run_status);
			viewHolder.txtCaseBeginDate = (TextView) convertView
					.findViewById(R.id.txt_case_begin_date);
			viewHolder.txtCaseEndDate = (TextView) convertView
					.findViewById(R.id.txt_case_end_date);
			viewHolder.txtCaseAmount = (TextView) convertView
					.findViewById(R.id.txt_case_amount);
			viewHolder.txtCaseLowest = (TextView) convertView
					.findViewById(R.id.txt_case_lowest);
			viewHolder.txtCasePass = (TextView) convertView
					.findViewById(R.id.txt_case_pass);
			viewHolder.txtCasePassNo = (TextView) convertView
					.findViewById(R.id.txt_case_pass_no);
			viewHolder.llCasePass = (LinearLayout) convertView
					.findViewById(R.id.ll_case_pass);
			viewHolder.llCasePassNo = (LinearLayout) convertView
					.findViewById(R.id.ll_case_pass_no);

			viewHolder.txtZxfy = (TextView) convertView
					.findViewById(R.id.txt_case_zx_fy);
			viewHolder.txtHgpd = (TextView) convertView
					.findViewById(R.id.txt_case_hgpd);
			viewHolder.txtZkqbh = (TextView) convertView
					.findViewById(R.id.txt_case_zkqbh);
			viewHolder.txtReason = (TextView) convertView
					.findViewById(R.id.txt_case_reason);

			viewHolder.viewReason = (LinearLayout) convertView
					.findViewById(R.id.view_reason);
			viewHolder.txtStatus = (TextView) convertView
					.findViewById(R.id.txt_case_zfzt);
			viewHolder.txtStatusNo = (TextView) convertView
					.findViewById(R.id.txt_case_zfzt_no);
			viewHolder.viewZkqbh = (LinearLayout) convertView
					.findViewById(R.id.view_zkqbh);
			viewHolder.viewZfzt = (LinearLayout) convertView
					.findViewById(R.id.view_zfzt);
			viewHolder.viewZfztNo = (LinearLayout) convertView
					.findViewById(R.id.view_zfzt_no);
			viewHolder.accessNature = (TextView) convertView
					.findViewById(R.id.sp_access_nature);
			viewHolder.accessNatureId = (LinearLayout) convertView
					.findViewById(R.id.sp_access_nature_id);

			viewHolder.payProduct = (TextView) convertView
					.findViewById(R.id.txt_pay_product);
			viewHolder.pay = (LinearLayout) convertView.findViewById(R.id.pay);
			viewHolder.product = (LinearLayout) convertView
					.findViewById(R.id.product);
			viewHolder.txtpaymoney = (TextView) convertView
					.findViewById(R.id.txt_pay_money);
			viewHolder.lastpay = (TextView) convertView
					.findViewById(R.id.txt_final_pay_money);
			viewHolder.txtLastPayProduct = (TextView) convertView
					.findViewById(R.id.txt_last_pay_product);
			viewHolder.lastProduct = (LinearLayout) convertView
					.findViewById(R.id.lastProduct);

			viewHolder.epay = (LinearLayout) convertView
					.findViewById(R.id.epay);

			viewHolder.ePay4Product = (LinearLayout) convertView
					.findViewById(R.id.ePay4Product);
			viewHolder.txt_epay_4_product = (TextView) convertView
					.findViewById(R.id.txt_epay_4_product);
			viewHolder.lastProductLL = (LinearLayout) convertView
					.findViewById(R.id.lastProductLL);

			// The holder is stored as the tag, so a recycled row skips the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every field is set again on each call because a recycled view still shows the previous
		// row's values.
		viewHolder.txtCaseCustTab.setText(caseList.get(position).getCUSTNAME());
		viewHolder.txtCaseCustCode.setText(caseList.get(position).getCUSTCODE());
		viewHolder.txtCaseCustName.setText(caseList.get(position).getCUSTNAME());
		viewHolder.txtCaseCustAddress.setText(caseList.get(position)
				.getCUSTADDR());
		viewHolder.txtCaseCustAttribute.setText(caseList.get(position)
				.getATTRIBUTE());
		viewHolder.txtCaseRunStatus.setText(caseList.get(position).getISIMP());
		viewHolder.txtCaseBeginDate
				.setText(caseList.get(position).getBEGINSDT());
		viewHolder.txtCaseEndDate.setText(caseList.get(position).getBEGINEDT());
		viewHolder.txtCaseAmount.setText(caseList.get(position).getLOWEST());
		viewHolder.txtCaseLowest.setText(caseList.get(position).getRATE());

		// Only the exact PAYMENT value 支付 shows the pass view; any other value, null included,
		// shows the pass-no view, and clicking it reports the row.
		if ("支付".equals(caseList.get(position).getPAYMENT())) {
			viewHolder.llCasePass.setVisibility(View.VISIBLE);
			viewHolder.llCasePassNo.setVisibility(View.GONE);
			viewHolder.txtCasePass.setText(caseList.get(position).getPAYMENT());
		} else {
			viewHolder.llCasePass.setVisibility(View.GONE);
			viewHolder.llCasePassNo.setVisibility(View.VISIBLE);
			viewHolder.txtCasePassNo.setText(caseList.get(position)
					.getPAYMENT());
			final ViewHolder holder = viewHolder;
			viewHolder.txtCasePassNo.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					CaseCustEntity mEntity = caseList.get(position);
					// When Fpayamount or Edeductionamount is null or empty, the final-pay and
					// deduction texts currently shown are copied into the entity before the
					// report. The callback therefore gets the figures on screen, and values
					// already stored are left as they are.
					if (mEntity.getFpayamount() == null
							|| mEntity.getFpayamount().length() < 1)
						mEntity.setFpayamount(holder.lastpay.getText()
								.toString());
					if (mEntity.getEdeductionamount() == null
							|| mEntity.getEdeductionamount().length() < 1)
						mEntity.setEdeductionamount(holder.txtpaymoney
								.getText().toString());
					reportCallBack.report(mEntity);
				}
			});
		}

		// Written whichever branch ran above, so the pass view always holds PAYMENT even while it
		// is hidden.
		viewHolder.txtCasePass.setText(caseList.get(position).getPAYMENT());

		viewHolder.txtZxfy.setText(caseList.get(position).getZXFY());
		viewHolder.txtHgpd.setText(caseList.get(position).getHGPD());
		viewHolder.txtZkqbh.setText(caseList.get(position).getZKQBH());
		viewHolder.txtReason.setText(caseList.get(position).getYY());
		viewHolder.txtStatus.setText(caseList.get(position).getZFZT());
		viewHolder.txtStatusNo.setText(caseList.get(position).getZFZT());

		// 根据是合格还是不合格而分级显示
		if (isUnqualified) {

			// All four optional sections start hidden; the ANKJ check below shows them again.
			viewHolder.viewReason.setVisibility(View.GONE);
			viewHolder.viewZkqbh.setVisibility(View.GONE);
			viewHolder.viewZfzt.setVisibility(View.GONE);
			viewHolder.viewZfztNo.setVisibility(View.GONE);

			// Only rows whose ANKJ is PAY show the pay-status views; ZFZT then decides which of
			// the two stays visible.
			if ("PAY".equals(caseList.get(position).getANKJ())) {
				viewHolder.viewZkqbh.setVisibility(View.VISIBLE);
				viewHolder.viewReason.setVisibility(View.VISIBLE);
				viewHolder.viewZfzt.setVisibility(View.VISIBLE);
				viewHolder.viewZfztNo.setVisibility(View.VISIBLE);

				// For ZFZT 未支付 the unpaid view is shown, and clicking it reports the row through
				// the same copy-then-report steps as the pass-no view.
				if ("未支付".equals(caseList.get(position).getZFZT())) {
					viewHolder.viewZfztNo.setVisibility(View.VISIBLE);
					viewHolder.viewZfzt.setVisibility(View.GONE);

					final ViewHolder holder = viewHolder;
					viewHolder.viewZfztNo
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									CaseCustEntity mEntity = caseList
											.get(position);
									if (mEntity.getFpayamount() == null
											|| mEntity.getFpayamount().length() < 1)
										mEntity.setFpayamount(holder.lastpay
												.getText().toString());
									if (mEntity.getEdeductionamount() == null
											|| mEntity.getEdeductionamount()
													.length() < 1)
										mEntity.setEdeductionamount(holder.txtpaymoney
												.getText().toString());
									reportCallBack.report(mEntity);
								}
							});

				} else {
					viewHolder.viewZfztNo.setVisibility(View.GONE);
					viewHolder.viewZfzt.setVisibility(View.VISIBLE);
				}

			} else {
				// Rows whose ANKJ is not PAY report from the pass view instead.
				final ViewHolder holder = viewHolder;
				viewHolder.txtCasePass.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CaseCustEntity mEntity = caseList.get(position);
						// 修改签约金额
						if (mEntity.getFpayamount() == null
								|| mEntity.getFpayamount().length() < 1)
							mEntity.setFpayamount(holder.lastpay.getText()
									.toString());
						if (mEntity.getEdeductionamount() == null
								|| mEntity.getEdeductionamount().length() < 1)
							mEntity.setEdeductionamount(holder.txtpaymoney
									.getText().toString());
						reportCallBack.report(mEntity);
					}
				});
			}

			viewHolder.txtHgpd.setTextColor(Color.RED);
			// Clicking asks the activity for the row's unqualified details by MPID; the cast
			// throws ClassCastException if the context is some other kind of Context.
			viewHolder.txtHgpd.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					((CaseCustListActivity) mContext)
							.getUnqualified(caseList.get(position).getMPID());

				}
			});

		} else {

			// The qualified layout never shows the reason view, not even for PAY rows; HGPD is
			// shown black and disabled further down.
			viewHolder.viewReason.setVisibility(View.GONE);
			viewHolder.viewZfzt.setVisibility(View.GONE);
			viewHolder.viewZfztNo.setVisibility(View.GONE);

			if ("PAY".equals(caseList.get(position).getANKJ())) {
				viewHolder.viewZkqbh.setVisibility(View.VISIBLE);
				viewHolder.viewReason.setVisibility(View.GONE);
				viewHolder.viewZfzt.setVisibility(View.VISIBLE);
				viewHolder.viewZfztNo.setVisibility(View.VISIBLE);

				if ("未支付".equals(caseList.get(position).getZFZT())) {
					viewHolder.viewZfztNo.setVisibility(View.VISIBLE);
					viewHolder.viewZfzt.setVisibility(View.GONE);

					final ViewHolder holder = viewHolder;
					viewHolder.viewZfztNo
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									CaseCustEntity mEntity = caseList
											.get(position);
									if (mEntity.getFpayamount() == null
											|| mEntity.getFpayamount().length() < 1)
										mEntity.setFpayamount(holder.lastpay
												.getText().toString());
									if (mEntity.getEdeductionamount() == null
											|| mEntity.getEdeductionamount()
													.length() < 1)
										mEntity.setEdeductionamount(holder.txtpaymoney
												.getText().toString());
									reportCallBack.report(mEntity);
								}
							});

				} else {
					viewHolder.viewZfztNo.setVisibility(View.GONE);
					viewHolder.viewZfzt.setVisibility(View.VISIBLE);
				}

			} else {
				final ViewHolder holder = viewHolder;
				viewHolder.txtCasePass.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CaseCustEntity mEntity = caseList.get(position);
						// 修改签约金额
						if (mEntity.getFpayamount() == null
								|| mEntity.getFpayamount().length() < 1)
							mEntity.setFpayamount(holder.lastpay.getText()
									.toString());
						if (mEntity.getEdeductionamount() == null
								|| mEntity.getEdeductionamount().length() < 1)
							mEntity.setEdeductionamount(holder.txtpaymoney
									.getText().toString());
						reportCallBack.report(mEntity);
					}
				});
			}

			viewHolder.txtHgpd.setTextColor(Color.BLACK);
			viewHolder.txtHgpd.setEnabled(false);
		}

		// PBAN 1 marks a submitted row. Both pay texts are disabled, and their clicks now only
		// show a toast, replacing any listener set in the branches above.
		if (1 == caseList.get(position).getPBAN()) {
			viewHolder.txtStatus.setEnabled(false);
			viewHolder.txtStatusNo.setEnabled(false);
			viewHolder.txtCasePass.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ToastUtils.showCenterToast(mContext, "已提报，请勿修改支付状态！");
				}
			});

			viewHolder.txtCasePassNo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ToastUtils.showCenterToast(mContext, "已提报，请勿修改支付状态！");
				}
			});

			// Submitted rows whose ANKJ is not PAY still show DIRECTSALES, but the access-nature
			// text is disabled.
			if (!"PAY".equals(caseList.get(position).getANKJ())) {
				viewHolder.accessNature.setEnabled(false);
				viewHolder.accessNature.setText(caseList.get(position)
						.getDIRECTSALES());
			}
		} else {
			// For unsubmitted rows the pass-no click is set again to the report steps, so it wins
			// over any listener the mode branches set on that view.
			final ViewHolder holder = viewHolder;
			viewHolder.txtCasePassNo
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							CaseCustEntity mEntity = caseList.get(position);
							// 修改签约金额
							if (mEntity.getFpayamount() == null
									|| mEntity.getFpayamount().length() < 1)
								mEntity.setFpayamount(holder.lastpay.getText()
										.toString());
							if (mEntity.getEdeductionamount() == null
									|| mEntity.getEdeductionamount().length() < 1)
								mEntity.setEdeductionamount(holder.txtpaymoney
										.getText().toString());
							reportCallBack.report(mEntity);
						}
					});

			// Rows whose ANKJ is not PAY also report from the pass view, and the enabled
			// access-nature text asks the activity for customer info by CUSTID.
			if (!"PAY".equals(caseList.get(position).getANKJ())) {
				 viewHolder.txtCasePass.setOnClickListener(new OnClickListener(){
					 @Override
					public void onClick(View v) {
						CaseCustEntity mEntity = caseList
								.get(position);
						// 修改签约金额
						if (mEntity.getFpayamount() == null
								|| mEntity.getFpayamount()
										.length() < 1)
							mEntity.setFpayamount(holder.lastpay
									.getText().toString());
						if (mEntity.getEdeductionamount() == null
								|| mEntity
										.getEdeductionamount()
										.length() < 1)
							mEntity.setEdeductionamount(holder.txtpaymoney
									.getText().toString());
						reportCallBack.report(mEntity);
					}
				});
				viewHolder.accessNature.setEnabled(true);
				viewHolder.accessNature.setText(caseList.get(position)
						.getDIRECTSALES());
				viewHolder.accessNature.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((CaseCustListActivity) mContext)
								.getCaseCustInfo3(caseList.get(position)
										.getCUSTID());
					}
				});
			}
		}

		if (!"PAY".equals(caseList.get(position).getANKJ())) {
			viewHolder.accessNatureId.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the space of the access-nature area for PAY rows.
			viewHolder.accessNatureId.setVisibility(View.INVISIBLE);
		}
		int nums = 0;
		try {
			// Each mark and its value start at -1 and stay -1 when the mark is missing from
			// markList; later checks on these decide which calculation runs.
			Integer markValue35 = -1;
			Integer markValue36 = -1;
			Integer markValue37 = -1;
			Integer markValue38 = -1;
			Integer markValue39 = -1;
			float markValue35Value = -1;
			float markValue36Value = -1;
			int markValue37Value = -1;
			int markValue38Value = -1;
			Integer markValue39Value = -1;
			// Values must parse as numbers; a non-numeric value throws NumberFormatException,
			// which none of the catch clauses at the end of this block handles.
			for (int i = 0; i < markList.size(); i++) {
				MarkEntity markEntity = markList.get(i);
				if ("35".equals(markEntity.getMark())) {
					markValue35 = Integer.valueOf(markEntity.getMark());
					markValue35Value = Float.valueOf(markEntity.getValue());
				}
				if ("36".equals(markEntity.getMark())) {
					markValue36 = Integer.valueOf(markEntity.getMark());
					// Mark 36 is stored as a fraction: a value of 10 becomes 0.1.
					markValue36Value = Float.valueOf(markEntity.getValue())
							/ 100;
				}
				if ("37".equals(markEntity.getMark())) {
					markValue37 = Integer.valueOf(markEntity.getMark());
					markValue37Value = Integer.valueOf(markEntity.getValue());
				}
				if ("38".equals(markEntity.getMark())) {
					markValue38 = Integer.valueOf(markEntity.getMark());
					markValue38Value = Integer.valueOf(markEntity.getValue());
				}
				if ("39".equals(markEntity.getMark())) {

					markValue39 = Integer.valueOf(markEntity.getMark());
					markValue39Value = Integer.valueOf(markEntity.getValue());
				}
			}
			Log.i("markValue35,固定金额：", markValue35Value + "");
			Log.i("markValue36，百分比：", markValue36Value + "");
			Log.i("markValue37，频次", markValue37Value + "");
			Log.i("markValue38，总数：", markValue38Value + "");
			Log.i("markValue39：箱数", markValue39Value + "");
			// Each photo is a JSONObject whose createDt is read as a yyyy-MM-dd day; any time of
			// day in it is not used.
			JSONArray photos = caseList.get(position).getPhotos();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// BEGINSDT and BEGINEDT must parse as yyyy-MM-dd; if they don't,
			// java.text.ParseException skips the rest of this block and the remaining views keep
			// whatever they showed before.
			String start = caseList.get(position).getBEGINSDT().toString();
			String end = caseList.get(position).getBEGINEDT().toString();
			// Whole days between start and end: dates ten days apart give 10 here and 11 after the
			// increment, since both end days count.
			long dayCount = (int) ((sdf.parse(end).getTime() - sdf.parse(start)
					.getTime()) / 24 / 3600 / 1000);
			dayCount++;
			// 最后一天也需要算上，所以向上取整
			int windowCount = (int) Math.ceil((float) dayCount / markValue37Value);
			// 根据图片上传的已经满足全额支付的条件的天数
			int periodsWithPhoto = 0;
			// Window count example: 11 days with a mark 37 value of 3 gives ceil(11/3) = 4
			// windows. If mark 37 is missing, its value stays -1, the quotient is negative and no
			// window is checked.
			for (int i = 0; i < windowCount; i++) {

				for (int j = 0; j < photos.length(); j++) {
					JSONObject obj = (JSONObject) photos.get(j);
					String createDt = (String) obj.opt("createDt");

					// Window i runs from start + i*markValue37Value days to start +
					// (i+1)*markValue37Value days, both at midnight.
					Date before = addDate(sdf.parse(start.toString()), i
							* markValue37Value);
					Date next = addDate(sdf.parse(start.toString()), (i + 1)
							* markValue37Value);
					// A photo date is read as 00:00:01 of that day. A photo on a boundary day is
					// therefore after the earlier window's end and falls only in the later window.
					// A photo without a readable date falls in no window.
					Date processingTime = sdf1.parse(createDt + " "
							+ "00:00:01", new ParsePosition(0));
					if (processingTime == null) {
						continue;
					}

					// 与before做比较，数值大的日期排在后面
					if (before.compareTo(processingTime) <= 0
							&& next.compareTo(processingTime) >= 0) {
						// Because of the break, each window adds at most one however many photos
						// fall in it, so periodsWithPhoto never exceeds windowCount.
						periodsWithPhoto++;
						break;
					}

				}

			}

			int diff35 = 0;
			// Periods still missing a photo: a mark 38 value of 4 with 1 window covered gives 3.
			// productSum feeds the mark 35 and 36 deductions, and productCount feeds the box
			// quota.
			float productSum = markValue38Value - periodsWithPhoto;
			int productCount = markValue38Value - periodsWithPhoto;
			// Price of the boxes beyond the quota; the Costgive 2 block also writes it out as
			// fPayAmount.
			float totoalprice = 0;

			// Any Costgive other than 1 takes this product path, 2 included; the Costgive 2 block
			// further down then changes visibility again and reuses totoalprice from here.
			if (!"1".equals(caseList.get(position).getCostgive())) {
				viewHolder.product.setVisibility(View.VISIBLE);
				viewHolder.pay.setVisibility(View.GONE);
				viewHolder.llCasePass.setVisibility(View.GONE);
				viewHolder.llCasePassNo.setVisibility(View.GONE);
				viewHolder.epay.setVisibility(View.GONE);
				viewHolder.lastProduct.setVisibility(View.VISIBLE);

				// Each product is a JSONObject with productName, price, nums and, once bound,
				// finalNums; the text null in price or nums counts as 0.
				JSONArray resarray = caseList.get(position).getProduct();

				float count = 0;
				String res = "";
				String lastres = "";
				// Box quota: periods without a photo times mark 39's value, for example 3 times 2
				// gives 6. With mark 39 missing it is negative, so no box is covered and every
				// product is priced in full.
				int remainingQuota = productCount * markValue39Value;
				passCount = markValue39Value * productCount;
				// count and res cover every product's full nums for the payProduct text;
				// totoalprice, lastres and diff35 cover only the boxes outside the quota.
				for (int i = 0; i < resarray.length(); i++) {
					try {
						JSONObject object = (JSONObject) resarray.get(i);

						float productprice = Float.valueOf("null".equals(object
								.optString("price")) ? "0" : object
								.optString("price"));
						count = count
								+ (productprice * Integer.valueOf("null"
										.equals(object.optString("nums")) ? "0"
										: object.optString("nums")));
						res += object.optString("productName") + "*"
								+ object.optString("nums") + "箱\r\n";
						// Snapshot taken so that diff35 - diff35Before below is this product's own
						// share of the priced boxes.
						int diff35Before = diff35;
						// "".endsWith(s) holds only for an empty s, so the quota walk runs when
						// finalNums is empty or reads null, as on a row's first binding.
						if ("".endsWith(object.optString("finalNums"))
								|| object.optString("finalNums") == null
								|| "null".endsWith(object
										.optString("finalNums"))) {
							int productnums = Integer.valueOf("null".equals(object
									.optString("nums")) ? "0" : object
									.optString("nums"));
							// Greedy walk over products. remainingQuota is the box quota; each product's nums
							// is taken off it, and only boxes beyond the quota are priced into
							// totoalprice and listed in lastres. Example: remainingQuota 6, product A nums 4
							// leaves 2, so nothing is priced yet. Product B nums 5 gives -3, so 3
							// boxes of B are priced and remainingQuota becomes 0. Any later product is priced
							// in full.
							if (remainingQuota > 0) {
								remainingQuota = remainingQuota - productnums;
								// Quota still left after this product: none of its boxes are
								// priced, and the running totals are reset to 0.
								if (remainingQuota > 0) {
									totoalprice = 0;
									diff35 = 0;
								} else if (remainingQuota == 0) {

								} else if (remainingQuota < 0) {
									if (remainingQuota != 0) {
										lastres += object
												.optString("productName")
												+ "*" + Math.abs(remainingQuota) + "箱\r\n";
									}
									totoalprice += Float.valueOf("null"
											.equals(object.optString("price")) ? "0"
											: object.optString("price"))
											* Math.abs(remainingQuota);

									// diff35 counts priced boxes; in the example above only the
									// overflow of 3 is added.
									diff35 += Math.abs(remainingQuota);
									remainingQuota = 0;
								}
							} else {
								// Quota already used up: the product's whole nums is priced and
								// listed.
								float price = Float.valueOf("null"
										.equals(object.optString("price")) ? "0"
										: object.optString("price"));
								totoalprice += price
										* Integer
												.valueOf("null".equals(object
														.optString("nums")) ? "0"
														: object
																.optString("nums"));
								diff35 += Integer.valueOf("null".equals(object
										.optString("nums")) ? "0" : object
										.optString("nums"));
								if (productnums != 0) {

									lastres += object
											.optString("productName")
											+ "*"
											+ productnums + "箱\r\n";
								}

							}

						} else {
							// Stored branch: the finalNums from an earlier binding is priced
							// directly, and the quota is not reduced at all.
							float finalPrice = Float
									.valueOf("null".equals(object
											.optString("price")) ? "0" : object
											.optString("price"));
							totoalprice += finalPrice
									* Integer.valueOf(object
											.optString("finalNums") == null ? "0"
											: object.optString("finalNums"));

							if (!object.optString("finalNums").equalsIgnoreCase(
									"0")) {
								lastres += object
										.optString("productName")
										+ "*"
										+ object.optString("finalNums")
										+ "箱\r\n";
							}
							diff35 += Integer.valueOf(object
									.optString("finalNums") == null ? "0"
									: object.optString("finalNums"));
						}
						// Writes this product's part of diff35 back into the shared product object
						// as finalNums. The next getView for this row then finds finalNums set and
						// takes the stored-value branch instead of the greedy walk.
						if ((JSONObject) resarray.get(i) != null) {
							((JSONObject) resarray.get(i)).put("finalNums",
									diff35 - diff35Before);
						}
						nums += Integer.valueOf("null".equals(object
								.optString("nums")) ? "0" : object.optString("nums"));

					} catch (JSONException e) {
						// A JSONException skips only this product, so its finalNums is not
						// written, and the loop goes on to the next one.
						e.printStackTrace();
						Log.e("CaseCustListActivity", e.getMessage());
					}
				}

				// Runs only when mark 39 was found: the final-product text and lastpay show the
				// overflow price, and when that price is 0 the product list is left off.
				if (39 == markValue39) {
					viewHolder.txtLastPayProduct.setText("总金额：" + totoalprice
							+ "\r\n" + lastres);
					viewHolder.lastpay.setText(totoalprice + "");
					if (totoalprice == 0)
						viewHolder.txtLastPayProduct.setText("总金额：" + totoalprice
								+ "\r\n");

				}
				// Lists every product with its full nums priced, whatever the quota.
				viewHolder.payProduct.setText("总金额：" + count + "\r\n" + res);
			} else {
				/*
				 * 以下是没有使用赠橙折的效果
				 */
				viewHolder.product.setVisibility(View.GONE);
				// Costgive 1 path: the deduction comes from marks 35 and 36 rather than from
				// products.
				viewHolder.pay.setVisibility(View.VISIBLE);
				viewHolder.epay.setVisibility(View.VISIBLE);
				viewHolder.lastProduct.setVisibility(View.GONE);

				// A stored Edeductionamount, such as one copied in by a report click, is shown as
				// it is with the stored Fpayamount; otherwise both figures are worked out.
				if (caseList.get(position).getEdeductionamount() == null
						|| "".equals(caseList.get(position)
								.getEdeductionamount())) {
					if (35 == markValue35 && markValue35Value != -1) {
						// Mark 35 example: productSum 3 times a value of 20 gives a deduction of
						// 60.00, and with ZXFY 100 lastpay is 40.0. lastpay is 0 when the
						// deduction reaches or passes ZXFY, which is read back from txtZxfy as a
						// number.
						viewHolder.txtpaymoney.setText(String.format("%.2f",
								productSum * markValue35Value));
						if ((Float.valueOf(viewHolder.txtZxfy.getText()
								.toString()) - productSum * markValue35Value) <= 0) {
							viewHolder.lastpay.setText("0");

						} else {
							viewHolder.lastpay
									.setText((Float.valueOf(viewHolder.txtZxfy
											.getText().toString()) - productSum
											* markValue35Value)
											+ "");
						}

					}
					if (36 == markValue36 && markValue36Value != -1) {

						// Mark 36 example: ZXFY 100 times 0.1 times productSum 3 gives a deduction
						// of 30.00 and lastpay 70.0. When both marks are present this branch runs
						// second, and its texts replace those of mark 35.
						viewHolder.txtpaymoney
								.setText(String.format(
										"%.2f",
										Float.valueOf(viewHolder.txtZxfy
												.getText().toString())
												* markValue36Value
												* productSum));
						if (Float.valueOf(viewHolder.txtZxfy.getText()
								.toString())
								- productSum
								* markValue36Value
								* Float.valueOf(viewHolder.txtZxfy.getText()
										.toString()) <= 0) {
							viewHolder.lastpay.setText("0");

						} else {
							viewHolder.lastpay.setText((Float
									.valueOf(viewHolder.txtZxfy.getText()
											.toString())
									- productSum
									* markValue36Value
									* Float.valueOf(viewHolder.txtZxfy.getText()
											.toString()).floatValue())
									+ "");
						}
					}

				} else {
					viewHolder.txtpaymoney.setText(caseList.get(position)
							.getEdeductionamount()
							+ "");
					viewHolder.lastpay.setText(caseList.get(position)
							.getFpayamount() + "");
				}
			}
			// A fixed per-row copy of the quota for the listeners, since passCount changes with
			// every row bound.
			final float rowPassCount = markValue39Value * productCount;
			// Unsubmitted rows open PayProductWebView for this MPID: type 2 from the product list,
			// and type 3 with the quota count from the final list. Submitted rows clear both
			// listeners, so a recycled view cannot open it.
			if (caseList.get(position).getPBAN() == 0) {
				viewHolder.payProduct
						.setOnClickListener(new OnClickListener() {
							public void onClick(View arg0) {
								Intent intent = new Intent(mContext,
										PayProductWebView.class);
								intent.putExtra("mpid",
										caseList.get(position).getMPID());
								intent.putExtra("type", 2);
								mContext.startActivity(intent);
							}
						});
				viewHolder.lastProduct
						.setOnClickListener(new OnClickListener() {
							public void onClick(View arg0) {
								Intent intent = new Intent(mContext,
										PayProductWebView.class);
								intent.putExtra("mpid",
										caseList.get(position).getMPID());
								intent.putExtra("count", rowPassCount);
								intent.putExtra("type", 3);
								mContext.startActivity(intent);
							}
						});
			} else {
				viewHolder.payProduct.setOnClickListener(null);
				viewHolder.lastProduct.setOnClickListener(null);
			}

			// Defaults for every row; the Costgive 2 block swaps them.
			viewHolder.ePay4Product.setVisibility(View.GONE);
			viewHolder.lastProductLL.setVisibility(View.VISIBLE);
			// From here on, non-B2B rows behave as if marks 35 and 36 were missing; the deduction
			// texts worked out above are not recomputed.
			if (!caseList.get(position).isB2BCustomer()) {
				markValue36Value = -1;
				markValue35Value = -1;
			}
			// For Costgive 1 the shown deduction is capped at ZXFY: 120 against a ZXFY of 100
			// shows 100.0.
			if ("1".equals(caseList.get(position).getCostgive())) {
				float zxfy = Float.parseFloat(viewHolder.txtZxfy.getText()
						.toString());
				if (Float.parseFloat(viewHolder.txtpaymoney.getText()
						.toString()) >= zxfy) {
					viewHolder.txtpaymoney.setText(zxfy + "");
				}
				// Without marks 35 and 36 nothing is deducted, and unless a final amount is
				// stored, the full ZXFY is left to pay.
				if (markValue35Value < 0 && markValue36Value < 0) {
					viewHolder.txtpaymoney.setText("0");
					if (caseList.get(position).getFpayamount() == null
							|| "".equals(caseList.get(position).getFpayamount()))
						viewHolder.lastpay.setText(viewHolder.txtZxfy.getText());
				} else {
					if (caseList.get(position).getFpayamount() != null
							&& !"".equals(caseList.get(position)
									.getFpayamount())) {
						viewHolder.lastpay.setText(caseList.get(position)
								.getFpayamount());
					} else {
						// The remainder is AMOUNT minus the shown deduction, for example 100 -
						// 30.00 gives 70.00; the BigDecimals are built from floats, so they carry
						// float rounding.
						BigDecimal b1 = new BigDecimal(Float.valueOf(
								caseList.get(position).getAMOUNT())
								.floatValue());
						BigDecimal b2 = new BigDecimal(Float.valueOf(
								viewHolder.txtpaymoney.getText().toString())
								.floatValue());
						float res = b1.subtract(b2).floatValue();
						viewHolder.lastpay.setText(String.format("%.2f", res));
					}
				}

				// Stored amounts win over the values on screen. getFinal keeps one object for
				// each row, replaced on each getView call on such a row.
				JSONObject json = new JSONObject();
				json.put("mpId", caseList.get(position).getMPID());
				json.put("costGive", 1);
				if (!"".equals(caseList.get(position).getEdeductionamount())
						&& caseList.get(position).getEdeductionamount() != null)
					json.put("eDeductionAmount", caseList.get(position)
							.getEdeductionamount());
				else
					json.put("eDeductionAmount", viewHolder.txtpaymoney
							.getText().toString());
				if (caseList.get(position).getFpayamount() != null
						&& !"".equals(caseList.get(position).getFpayamount()))
					json.put("fPayAmount", caseList.get(position)
							.getFpayamount());
				else
					json.put("fPayAmount", viewHolder.lastpay.getText()
							.toString());
				putFinal(json);

			}

			// Costgive 2 rows have already gone through the product path above, so their products
			// carry finalNums and totoalprice is already set.
			if ("2".equals(caseList.get(position).getCostgive())) {

				viewHolder.llCasePass.setVisibility(View.GONE);
				viewHolder.llCasePassNo.setVisibility(View.GONE);
				viewHolder.lastProductLL.setVisibility(View.GONE);
				viewHolder.ePay4Product.setVisibility(View.VISIBLE);
				// 赠橙折 计算整箱的逻辑
				JSONArray resarray = caseList.get(position).getProduct();
				// The same quota as in the product path, worked out again from the same inputs.
				int remainingQuota = productCount * markValue39Value;
				passCount = markValue39Value * productCount;
				float eCount = 0;
				String eRes = "";
				float finalCount = 0;
				String finalRes = "";
				// Set once any product has a stored finalNums; the product loop above writes
				// finalNums for each product it finished in this same call, so here it is true for
				// any row with at least one such product.
				boolean modifiedCharge = false;
				for (int i = 0; i < resarray.length(); i++) {
					try {
						JSONObject object = (JSONObject) resarray.get(i);
						
						if (!"".endsWith(object.optString("finalNums"))
								&& object.optString("finalNums") != null
								&& !"null".endsWith(object
										.optString("finalNums"))) {
							modifiedCharge = true;
							if (!object.optString("finalNums").equalsIgnoreCase(
									"0")) {
								finalRes += object.optString("productName")
										+ "*"
										+ object.optString("finalNums")
										+ "箱\r\n";
							}
							float productprice = Float.valueOf("null"
									.equals(object.optString("price")) ? "0"
									: object.optString("price"));
							// finalCount prices the stored finalNums the same way the stored
							// branch of the product path does.
							finalCount += productprice
									* Integer.valueOf(object
											.optString("finalNums") == null ? "0"
											: object.optString("finalNums"));

						}

						int productnums = Integer.valueOf("null".equals(object
								.optString("nums")) ? "0" : object
								.optString("nums"));

						// Same quota walk, but it lists the boxes covered by the quota rather than
						// the excess. Example: remainingQuota 6, A nums 4 lists A*4 and leaves remainingQuota 2. B nums
						// 5 lists B*2 and sets remainingQuota to 0. Later products are not listed.
						if (remainingQuota > 0) {
							remainingQuota = remainingQuota - productnums;
							if (remainingQuota > 0) {
								eRes += object.optString("productName") + "*"
										+ productnums + "箱\r\n";
								eCount += Float.valueOf("null".equals(object
										.optString("price")) ? "0" : object
										.optString("price"))
										* Math.abs(productnums);
							} else {

								eRes += object.optString("productName") + "*"
										+ Math.abs(remainingQuota + productnums) + "箱\r\n";
								eCount += Float.valueOf("null".equals(object
										.optString("price")) ? "0" : object
										.optString("price"))
										* Math.abs(remainingQuota + productnums);

								remainingQuota = 0;
							}
						}

						// 记录总箱数
						nums += Integer.valueOf("null".equals(object
								.optString("nums")) ? "0" : object.optString("nums"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// eCount prices only the boxes covered by the quota, which eRes lists.
				viewHolder.txt_epay_4_product.setText("总金额：" + eCount + "\r\n"
						+ eRes);
				
				// Without marks 35 and 36 the covered total shows 0. The final text shows the full
				// product list, or the priced list of stored finalNums when any are stored.
				if (markValue35Value < 0 && markValue36Value < 0) {
					viewHolder.txt_epay_4_product.setText("总金额：" + "0" + "\r\n");
					if (!modifiedCharge){
						viewHolder.txtLastPayProduct.setText(viewHolder.payProduct.getText());
					} else {
						viewHolder.txtLastPayProduct.setText("总金额：" + finalCount + "\r\n"
								+ finalRes);
					}
					
				}

				// Here both pay views open PayProductWebView type 3 instead of reporting; for
				// submitted rows, the PBAN check below replaces these listeners with the toast.
				if ("支付".equals(caseList.get(position).getPAYMENT())) {
					viewHolder.llCasePass.setVisibility(View.VISIBLE);
					viewHolder.txtCasePass.setText(caseList.get(position)
							.getPAYMENT());
					viewHolder.txtCasePass
							.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent(mContext,
											PayProductWebView.class);
									intent.putExtra("mpid",
											caseList.get(position).getMPID());
									intent.putExtra("count", rowPassCount);
									intent.putExtra("type", 3);
									mContext.startActivity(intent);
								}
							});
				} else {
					viewHolder.llCasePassNo.setVisibility(View.VISIBLE);
					viewHolder.txtCasePassNo.setText(caseList.get(position)
							.getPAYMENT());

					viewHolder.txtCasePassNo
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext,
											PayProductWebView.class);
									intent.putExtra("mpid",
											caseList.get(position).getMPID());
									intent.putExtra("count", rowPassCount);
									intent.putExtra("type", 3);
									mContext.startActivity(intent);
								}
							});
				}

				if (1 == caseList.get(position).getPBAN()) {
					viewHolder.txtStatus.setEnabled(false);
					viewHolder.txtStatusNo.setEnabled(false);
					viewHolder.txtCasePass
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									ToastUtils.showCenterToast(mContext,
											"已提报，请勿修改支付状态！");
								}
							});

					viewHolder.txtCasePassNo
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									ToastUtils.showCenterToast(mContext,
											"已提报，请勿修改支付状态！");
								}
							});

					if (!"PAY".equals(caseList.get(position).getANKJ())) {
						viewHolder.accessNature.setEnabled(false);
						viewHolder.accessNature.setText(caseList.get(position)
								.getDIRECTSALES());
					}
				}

				// The result holds the row's product array itself, finalNums included, and the
				// overflow price from the product path as fPayAmount.
				JSONObject json = new JSONObject();
				json.put("mpId", caseList.get(position).getMPID());
				json.put("costGive", 2);
				json.put("products", caseList.get(position).getProduct());
				json.put("fPayAmount", totoalprice);
				putFinal(json);

			}

		} catch (ParseException e) {
			// Any of these exceptions ends the binding for this row early; the row is still
			// returned with whatever was set up to that point.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Returns the same array that getView writes to, not a copy.
	 */
	public JSONArray getFinal() {

		// Empty until a row with Costgive 1 or 2 has been bound; rows that getView has never been
		// called for have no entry.
		return array;
	}

	/**
	 * Keyed by mpId compared as text, so an Integer 7 and the string 7 count as the same row. A
	 * match is replaced in place, keeping the array's order; otherwise the object is appended.
	 */
	private void putFinal(JSONObject json) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject old = array.optJSONObject(i);
			if (old != null
					&& String.valueOf(old.opt("mpId")).equals(
							String.valueOf(json.opt("mpId")))) {
				array.put(i, json);
				return;
			}
		}
		array.put(json);
	}

	/**
	 * Views of one inflated row, looked up once and kept in the row's tag.
	 */
	static class ViewHolder {
		TextView txtCaseCustTab;
		TextView txtCaseCustCode;
		TextView txtCaseCustName;
		TextView txtCaseCustAddress;
		TextView txtCaseCustAttribute;
		TextView txtCaseRunStatus;
		TextView txtCaseBeginDate;
		TextView txtCaseEndDate;
		TextView txtCaseAmount;
		TextView txtCaseLowest;
		TextView txtCasePass;
		LinearLayout llCasePass;
		TextView txtCasePassNo;
		LinearLayout llCasePassNo;

		TextView txtZxfy;
		TextView txtHgpd;
		TextView txtZkqbh;
		TextView txtReason;

		TextView txtStatus;
		LinearLayout viewReason;
		LinearLayout viewZkqbh;
		LinearLayout viewZfzt;

		TextView txtStatusNo;
		LinearLayout viewZfztNo;
		TextView accessNature;
		LinearLayout accessNatureId;

		TextView payProduct;
		LinearLayout pay;
		LinearLayout product;
		TextView txtpaymoney;
		TextView lastpay;

		TextView txtLastPayProduct;
		LinearLayout lastProduct;
		LinearLayout epay;

		LinearLayout ePay4Product;
		TextView txt_epay_4_product;
		LinearLayout lastProductLL;

	}

	/**
	 * Adds whole days at 86,400,000 ms each, so a day of 3 adds 259,200,000 ms to the given time.
	 * The declared ParseException is android.net.ParseException from the imports, an unchecked
	 * exception that nothing in the body throws.
	 */
	public static Date addDate(Date date, long day) throws ParseException

	{
		long time = date.getTime(); // 得到指定日期的毫秒数
		day = day * 24 * 60 * 60 * 1000; // 要加上的天数转换成毫秒数
		time += day; // 相加得到新的毫秒数
		return new Date(time); // 将毫秒数转换成日期
	}

}
