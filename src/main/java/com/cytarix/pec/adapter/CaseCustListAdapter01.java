/*
 * Fills list rows from a list of case-customer entities: customer details, qualification and
 * payment state, and the deductions or reward products that follow from a list of mark settings.
 * getView reuses each row's cached ViewHolder, chooses visibility and listeners from HGPD, PAYMENT
 * and PBAN, then counts the promotion periods that have a photo to get the number of unqualified
 * periods. That number drives three results. It sets product quotas when Costgive is not "1", a
 * cash deduction from marks 35 or 36 when Costgive is "1", and an ePay product list when Costgive
 * is "2". Rows with Costgive "1" or "2" store a record keyed by mpId in a shared JSONArray through
 * putRecord, and getFinal returns that array. Click handlers pass changes to the callback or the
 * host activity, or open PayProductWebView.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cytarix.pec.fragment.CaseCustUnqualifiedFragment01;
import com.cytarix.pec.fragment.QualifiedUnpayFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.CaseCustEntity;
import com.cytarix.pec.model.MarkEntity;
import com.cytarix.pec.ui.CaseCustListActivity01;
import com.cytarix.pec.util.CaseReportInterface;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.webview.PayProductWebView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the case list and mark list exactly as passed in. getCount and getItem index straight into
 * caseList, so both lists must be non-null before the first bind.
 */
public class CaseCustListAdapter01 extends BaseAdapter {

	private List<CaseCustEntity> caseList;
	private Context mContext;// 上下文
	private LayoutInflater mLayoutInflater;
	private CaseReportInterface reportCallBack;
	/**
	 * True only when the callback passed in is a CaseCustUnqualifiedFragment01.
	 */
	private boolean isUnqualified = false;
	/**
	 * Settings read on every bind. Only the mark strings "35" to "39" are used, and each bind
	 * scans the whole list again.
	 */
	private List<MarkEntity> markList;
	 /**
	  * Overwritten on each bind with unqualifiedPeriods times the mark-39 value, so it holds the
	  * figure for whichever row was bound last.
	  */
	 private float passCount = 0.0f;

	public CaseCustListAdapter01(List<CaseCustEntity> List, Context context,
			CaseReportInterface callBack, List<MarkEntity> markList) {
		this.caseList = List;
		this.markList = markList;
		this.reportCallBack = callBack;
		if (this.reportCallBack instanceof CaseCustUnqualifiedFragment01) {
			isUnqualified = true;
		}
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mContext = context;
	}
	
	/**
	 * Records gathered across all binds. putRecord replaces an entry with the same mpId and never
	 * removes one, so rows scrolled off screen keep their last record.
	 */
	private JSONArray array = new JSONArray();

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
		// Uses the position as the id, so ids follow list order and not the entity.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// A new row inflates the item layout and caches every child view in a ViewHolder stored as
		// the view's tag. A recycled row reuses that holder, so each visibility, text and listener
		// below must be set again on every call, or the previous row's state shows through.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView =  mLayoutInflater.inflate(R.layout.layout_case_cust_item01, null);

			viewHolder.txt_case_cust_tab = (TextView) convertView
					.findViewById(R.id.txt_case_cust_tab);
			viewHolder.txt_case_cust_code = (TextView) convertView
					.findViewById(R.id.txt_case_cust_code);
			viewHolder.txt_case_cust_name = (TextView) convertView
					.findViewById(R.id.txt_case_cust_name);
			viewHolder.txt_case_cust_address = (TextView) convertView
					.findViewById(R.id.txt_case_cust_address);
			viewHolder.txt_case_cust_attribute = (TextView) convertView
					.findViewById(R.id.txt_case_cust_attribute);
			viewHolder.txt_case_run_status = (TextView) convertView
					.findViewById(R.id.txt_case_run_status);
			viewHolder.txt_case_begin_date = (TextView) convertView
					.findViewById(R.id.txt_case_begin_date);
			viewHolder.txt_case_end_date = (TextView) convertView
					.findViewById(R.id.txt_case_end_date);

			viewHolder.txt_case_amount = (TextView) convertView
					.findViewById(R.id.txt_case_amount);

			viewHolder.txt_case_lowest = (TextView) convertView
					.findViewById(R.id.txt_case_lowest);

			viewHolder.txt_case_pass = (TextView) convertView
					.findViewById(R.id.txt_case_pass);
			viewHolder.cb_case_agree = (CheckBox) convertView
					.findViewById(R.id.cb_case_agree);
			viewHolder.ll_case_pass = (LinearLayout) convertView
					.findViewById(R.id.ll_case_pass);
			viewHolder.ll_case_pass_no = (LinearLayout) convertView
					.findViewById(R.id.ll_case_pass_no);

			viewHolder.txtZxfy = (TextView) convertView
					.findViewById(R.id.txt_case_zx_fy);
			viewHolder.txtHgpd = (TextView) convertView
					.findViewById(R.id.txt_case_hgpd);
			viewHolder.txtZkqbh = (TextView) convertView
					.findViewById(R.id.txt_case_zkqbh);

			viewHolder.rg_for_agree = (RadioGroup) convertView
					.findViewById(R.id.rg_for_agree);

			viewHolder.rb_agree = (RadioButton) convertView
					.findViewById(R.id.rb_agree);

			viewHolder.rb_disagree = (RadioButton) convertView
					.findViewById(R.id.rb_disagree);

			viewHolder.ly_chk_agree = (LinearLayout) convertView
					.findViewById(R.id.ly_chk_agree);

			viewHolder.view_reason = (LinearLayout) convertView
					.findViewById(R.id.view_reason);
			viewHolder.view_zkqbh = (LinearLayout) convertView
					.findViewById(R.id.view_zkqbh);

			viewHolder.txtReason = (TextView) convertView
					.findViewById(R.id.txt_case_reason);
			viewHolder.accessNature = (TextView) convertView
					.findViewById(R.id.sp_access_nature);
			viewHolder.accessNatureId = (LinearLayout) convertView
					.findViewById(R.id.sp_access_nature_id);
			viewHolder.payProduct = (TextView) convertView.findViewById(R.id.txt_pay_product);
			viewHolder.pay = (LinearLayout) convertView.findViewById(R.id.pay);
			viewHolder.product = (LinearLayout) convertView.findViewById(R.id.product);
			viewHolder.txtpaymoney = (TextView) convertView.findViewById(R.id.txt_pay_money);
			viewHolder.lastpay = (TextView) convertView.findViewById(R.id.txt_final_pay_money);
			viewHolder.txtLastPayProduct = (TextView) convertView.findViewById(R.id.txt_last_pay_product);
			viewHolder.lastProduct = (LinearLayout) convertView.findViewById(R.id.lastProduct);
			viewHolder.epay = (LinearLayout) convertView.findViewById(R.id.epay);
			viewHolder.ePay4Product = (LinearLayout) convertView.findViewById(R.id.ePay4Product);
			viewHolder.txt_epay_4_product =(TextView) convertView.findViewById(R.id.txt_epay_4_product);
			viewHolder.lastProductLL = (LinearLayout) convertView.findViewById(R.id.lastProductLL);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The tab and the name field both show CUSTNAME.
		viewHolder.txt_case_cust_tab.setText(caseList.get(position)
				.getCUSTNAME());

		viewHolder.txt_case_cust_code.setText(caseList.get(position)
				.getCUSTCODE());
		viewHolder.txt_case_cust_name.setText(caseList.get(position)
				.getCUSTNAME());
		viewHolder.txt_case_cust_address.setText(caseList.get(position)
				.getCUSTADDR());
		viewHolder.txt_case_cust_attribute.setText(caseList.get(position)
				.getATTRIBUTE());
		viewHolder.txt_case_run_status.setText(caseList.get(position)
				.getISIMP());
		viewHolder.txt_case_begin_date.setText(caseList.get(position)
				.getBEGINSDT());
		// The end-date view shows BEGINEDT, and BEGINEDT is also the end of the span used for the
		// day count further down.
		viewHolder.txt_case_end_date.setText(caseList.get(position).getBEGINEDT());
		// txt_case_amount shows LOWEST and txt_case_lowest shows RATE, as the code pairs them.
		viewHolder.txt_case_amount.setText(caseList.get(position)
				.getLOWEST());
		viewHolder.txt_case_lowest.setText(caseList.get(position).getRATE());
		viewHolder.txt_case_pass.setText(caseList.get(position).getPAYMENT());

		viewHolder.txtZxfy.setText(caseList.get(position).getZXFY());
		viewHolder.txtHgpd.setText(caseList.get(position).getHGPD());
		viewHolder.txtZkqbh.setText(caseList.get(position).getZKQBH());

		viewHolder.txtReason.setText(caseList.get(position).getYY());

		// HGPD "不合格" with PAYMENT "支付" shows the reason and the agree controls. Checking
		// rb_disagree casts the callback to CaseCustUnqualifiedFragment01 and calls
		// submitDisagree(position, true) on its activity. That cast requires the adapter to have
		// been built with that fragment.
		if (caseList.get(position).getHGPD().equals("不合格")
				&& caseList.get(position).getPAYMENT().equals("支付")) {
			viewHolder.view_reason.setVisibility(View.VISIBLE);
			viewHolder.ly_chk_agree.setVisibility(View.VISIBLE);
			viewHolder.rb_disagree
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								CaseCustUnqualifiedFragment01 fragment = (CaseCustUnqualifiedFragment01) reportCallBack;
								((CaseCustListActivity01) fragment.getActivity())
										.submitDisagree(position, true);
							}
						}
					});
			// Runs after the listener is attached. Checking rb_agree unchecks rb_disagree, which
			// fires the listener with false, and the listener ignores false. This resets a
			// recycled row to agree.
			viewHolder.rg_for_agree.check(viewHolder.rb_agree.getId());
			viewHolder.ll_case_pass.setVisibility(View.VISIBLE);
			viewHolder.ll_case_pass_no.setVisibility(View.GONE);
		} else if (caseList.get(position).getHGPD().equals("合格")
				&& caseList.get(position).getPAYMENT().equals("不支付")) {
			viewHolder.view_reason.setVisibility(View.VISIBLE);
			viewHolder.ly_chk_agree.setVisibility(View.VISIBLE);
			viewHolder.rb_disagree
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								QualifiedUnpayFragment fragment = (QualifiedUnpayFragment) reportCallBack;
								((CaseCustListActivity01) fragment.getActivity())
										.submitDisagree(position, false);
							}
						}
					});
			viewHolder.rg_for_agree.check(viewHolder.rb_agree.getId());
			viewHolder.ll_case_pass.setVisibility(View.VISIBLE);
			viewHolder.ll_case_pass_no.setVisibility(View.GONE);
		} else {
			viewHolder.view_reason.setVisibility(View.GONE);
			viewHolder.ly_chk_agree.setVisibility(View.GONE);
			viewHolder.rg_for_agree.check(viewHolder.rb_agree.getId());
			// view_zkqbh is made visible only in this branch. The two branches above leave it as
			// the recycled row had it.
			viewHolder.view_zkqbh.setVisibility(View.VISIBLE);
			viewHolder.ll_case_pass.setVisibility(View.VISIBLE);
			viewHolder.ll_case_pass_no.setVisibility(View.GONE);
			viewHolder.txt_case_pass.setText(caseList.get(position).getPAYMENT());
		}
		// Only an unqualified HGPD is red and enabled. Clicking it asks the host activity, which
		// mContext must be, for getUnqualified with the row's MPID. A disabled TextView does not
		// run its click listener, so the black case needs no listener reset.
		if (caseList.get(position).getHGPD().equals("不合格")) {
			viewHolder.txtHgpd.setTextColor(Color.RED);
			viewHolder.txtHgpd.setEnabled(true);

			viewHolder.txtHgpd.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((CaseCustListActivity01) mContext)
							.getUnqualified(caseList.get(position).getMPID());

				}
			});
		} else {
			viewHolder.txtHgpd.setTextColor(Color.BLACK);
			viewHolder.txtHgpd.setEnabled(false);
		}
		 final ViewHolder holder  = viewHolder;
		 
		// Reads the displayed amounts when clicked, not when bound. It fills an empty Fpayamount
		// from lastpay and an empty Edeductionamount from txtpaymoney directly on the entity, then
		// passes it to modifyStatus. For Costgive "2" this listener is replaced further down.
		viewHolder.txt_case_pass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CaseCustEntity mEntity = caseList.get(position);
				if(mEntity.getFpayamount() == null || mEntity.getFpayamount().length() < 1) {
					mEntity.setFpayamount(holder.lastpay.getText().toString());
				}
				if(mEntity.getEdeductionamount() == null || mEntity.getEdeductionamount().length() < 1) {
					mEntity.setEdeductionamount(holder.txtpaymoney.getText().toString());
				}
				reportCallBack.modifyStatus(mEntity);
			}
		});
		 
		// PBAN 1 locks the row. It removes the check-box listener and disables the radios, the
		// pass text and the access-nature view, so clicks on them do nothing.
		if (1 == caseList.get(position).getPBAN()) {
			viewHolder.cb_case_agree.setOnClickListener(null);
			viewHolder.rb_agree.setEnabled(false);
			viewHolder.rb_disagree.setEnabled(false);
			viewHolder.txt_case_pass.setEnabled(false);
			viewHolder.accessNature.setEnabled(false);
			viewHolder.accessNature.setText(caseList.get(position)
					.getDIRECTSALES());
		} else {
			// onClick runs after the box has toggled, so report runs only when the click leaves
			// the box unchecked.
			viewHolder.cb_case_agree.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (viewHolder.cb_case_agree.isChecked()) {
						return;
					} else {
						reportCallBack.report(caseList.get(position));
					}
				}
			});
			viewHolder.rb_agree.setEnabled(true);
			viewHolder.rb_disagree.setEnabled(true);
			viewHolder.txt_case_pass.setEnabled(true);
			viewHolder.accessNature.setEnabled(true);
			viewHolder.accessNature.setText(caseList.get(position)
					.getDIRECTSALES());
			// Opens customer info through the host activity using CUSTID. This requires mContext
			// to be a CaseCustListActivity01.
			viewHolder.accessNature.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					((CaseCustListActivity01) mContext)
							.getCaseCustInfo3(caseList.get(position)
									.getCUSTID());
				}
			});

		}
		// Sums the nums field of every product handled in the product loops below.
		int nums = 0;
		
		// A date or photo string that does not parse, or a JSONException, ends the bind for this
		// row at that point and leaves the later views as the recycled row had them. Mark values
		// and product fields must parse as numbers, because NumberFormatException is not caught
		// here.
		try {
			// -1 means a mark was not found. markValue35Value starts at 0 and not -1.
			Integer markValue35=-1,markValue36=-1,markValue37=-1,markValue38=-1,markValue39=-1;
			float markValue35Value = 0;
			float markValue36Value = -1;
			Integer markValue37Value = -1;
			Integer markValue38Value = -1;
			Integer markValue39Value = -1;
			// If the same mark appears more than once, the last entry wins. Mark 36 is scaled by
			// 0.01, so a stored 5 becomes 0.05.
			for (int i = 0; i < markList.size(); i++) {
				MarkEntity markEntity = markList.get(i);
				if ("35".equals(markEntity.getMark())) {
					markValue35 = Integer.valueOf(markEntity.getMark());
					markValue35Value = Float.valueOf(markEntity.getValue());
				}
				if ("36".equals(markEntity.getMark())) {
					markValue36 = Integer.valueOf(markEntity.getMark());
					markValue36Value = (float) (Float.valueOf(markEntity.getValue())*0.01);
				}
				if ("37".equals(markEntity.getMark())) {
					markValue37 = Integer.valueOf(markEntity.getMark());
					markValue37Value = Integer.valueOf(markEntity.getValue());//一次促销的天数
				}
				if ("38".equals(markEntity.getMark())) {
					markValue38 = Integer.valueOf(markEntity.getMark());
					markValue38Value = Integer.valueOf(markEntity.getValue());//一次促销总天数
				}
				
				if ("39".equals(markEntity.getMark())) {
					markValue39 = Integer.valueOf(markEntity.getMark());
					markValue39Value = Integer.valueOf(markEntity.getValue());//奖励箱数
				}
			}
			Log.i("markValue35,固定金额：",markValue35Value+"");
			Log.i("markValue36，百分比：",markValue36Value+"");
			Log.i("markValue37，频次", markValue37Value+"");
			Log.i("markValue38，总数：", markValue38Value+"");
			Log.i("markValue39：箱数", markValue39Value+"");
			
			
			// Each photo object must carry createDt in yyyy-MM-dd form, because it is parsed below
			// with a time appended.
			JSONArray photos = caseList.get(position).getPhotos();
			
			SimpleDateFormat simpleDateFormat   =   new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat simpleDateFormat1  =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String d1 = caseList.get(position).getBEGINSDT().toString();
			String d2 = caseList.get(position).getBEGINEDT().toString();
			long c = simpleDateFormat.parse(d2).getTime() -simpleDateFormat.parse(d1).getTime(); //得到两个时间差距；
			// The difference in milliseconds is cut down to whole days and 1 is added, so the
			// count includes both ends. Equal start and end gives 1, and one day apart gives 2.
			int days = (int) ((((c)/24)/3600)/1000)+1;//获取相差天数
			
			// The division is done in floating point, so a partial last period counts. 10 days
			// with a period of 3 gives 4 periods. If mark 37 is absent the divisor is -1, the
			// result is not positive, and the loop counts nothing.
			int periodCount = (int) Math.ceil((double) days/markValue37Value);
			int periodsWithPhoto = 0;//有照片的期数
			// Period i runs from start plus i times the period length to start plus (i+1) times
			// the period length, both at midnight. A photo is timed at 00:00:01 of its day, so a
			// photo on the boundary day falls into the later period. With a period length of 3,
			// period 0 covers day offsets 0, 1 and 2.
			for (int i = 0; i < periodCount; i++) {
				//比较每天拍照
				//获取下一个拍照时间,
				//判断拍照时间是否存在
				
				for (int j = 0; j < photos.length(); j++) {
					
					JSONObject ob = (JSONObject) photos.get(j);
					String d = (String)ob.opt("createDt");
					Date date1 = addDate(simpleDateFormat.parse(d1.toString()), markValue37Value*i);
					Date date2 = addDate(simpleDateFormat.parse(d1.toString()), (i+1)*markValue37Value);
					//看拍照时间是否在date1和date2之间
					Date date  = simpleDateFormat1.parse(d+" 00:00:01");
					if (date1.compareTo(date)<=0 && date2.compareTo(date)>=0) {
						periodsWithPhoto++;
						// Counts at most one photo per period, so periodsWithPhoto is a count of periods,
						// not of photos.
						break;
					}
				}
				
			}
			
			// The mark-38 total minus the periods that have a photo. With a total of 10 and 7
			// covered periods this gives 3. If mark 38 is absent, markValue38Value stays -1 and
			// the result is negative.
			int unqualifiedPeriods = markValue38Value - periodsWithPhoto;//不合格天数
			
			float lastCountMoney = 0;
			// This branch also runs for Costgive "2" and for a null Costgive. The Costgive "2"
			// block further down relies on the lastCountMoney and finalNums it leaves behind.
			if (!"1".equals(caseList.get(position).getCostgive())) {
				viewHolder.product.setVisibility(View.VISIBLE);
				viewHolder.pay.setVisibility(View.GONE);
				viewHolder.ll_case_pass.setVisibility(View.GONE);
				
				viewHolder.epay.setVisibility(View.GONE);
				
				viewHolder.lastProduct.setVisibility(View.VISIBLE);
				float count = 0;
				JSONArray resarray = caseList.get(position).getProduct();
				String res = "";
				String lastres = "";
				
				// Reward boxes to take from products. Two unqualified periods at 3 boxes each give
				// 6.
				int remainingQuota = unqualifiedPeriods*markValue39Value;
				
				
				passCount = unqualifiedPeriods*markValue39Value;
				
				Log.i("****passCount:", passCount+";"+caseList.get(position).getCUSTNAME());
				
				for (int i = 0; i < resarray.length(); i++) {
					try {
						JSONObject object = (JSONObject) resarray.get(i);
						// The text "null" counts as 0. A missing key gives an empty string from
						// optString, and Float.valueOf cannot parse that.
						float unitPrice = Float.valueOf("null".equals(object.optString("price"))? "0":object.optString("price"));
						
						// count is the original total of nums times price over every product, and
						// res lists every product with its nums.
						count = count+ Integer.valueOf("null".equals(object.optString("nums"))? "0": object.optString("nums")) *(unitPrice);
						res = res + object.optString("productName") + "*" + object.optString("nums") + "箱\r\n";
						
						
						int lastcount=0,productnums=0;
						// The test passes for an empty value or the text null, and never for a
						// digit string. Only products without a stored finalNums take the quota
						// path.
						if ("".endsWith(object.optString("finalNums")) || object.optString("finalNums")==null || "null".endsWith(object.optString("finalNums"))) {
							// Reward boxes (remainingQuota) are used up from each product's nums in list
							// order. With remainingQuota 5 and nums 3 then 4, the first product gets 0 and
							// the second gets 2. Once remainingQuota is 0, later products keep their full
							// nums through the else branch.
							productnums = Integer.valueOf(("null".equals(object.optString("nums"))?"0":object.optString("nums")));
							if(remainingQuota > 0) {
								remainingQuota = remainingQuota - productnums;
								if(remainingQuota>0) {
									lastCountMoney = 0;
									lastcount = 0;
								}else {
									// A quota that ends exactly at 0 means this product was fully
									// used up, so nothing is listed and no money is added.
									if(remainingQuota!=0) {
										lastres = lastres + object.optString("productName") + "*" +  Math.abs(remainingQuota)+ "箱\r\n";
									}
									
									lastCountMoney = lastCountMoney+ Float.valueOf("null".equals(object.optString("price"))? "0":object.optString("price")) *Math.abs(remainingQuota);
									lastcount = Math.abs(remainingQuota);
									remainingQuota = 0;
								}
							}else {//进入行数值和列表金额特殊情况
								float price = Float.valueOf("null".equals(object.optString("price"))?"0":object.optString("price"));
								lastCountMoney = lastCountMoney+ price*Integer.valueOf("null".equals(object.optString("nums"))? "0":object.optString("nums"));
								lastcount = Integer.valueOf("null".equals(object.optString("nums"))? "0":object.optString("nums"));
								
								if(productnums !=0) {
									lastres = lastres + object.optString("productName") + "*" +  productnums+ "箱\r\n";
								}
								
							}
						}else {
							// A stored finalNums is used as it is. A value of 0 is left out of the
							// list but still adds 0 to the total.
							if(!object.optString("finalNums").equalsIgnoreCase("0")) {
								lastres = lastres + object.optString("productName") + "*" +  object.optString("finalNums")+ "箱\r\n";
							}
							
							float price = Float.valueOf("null".equals(object.optString("price"))?"0":object.optString("price"));
							lastCountMoney = lastCountMoney+ price*Integer.valueOf(object.optString("finalNums")==null?"0":object.optString("finalNums"));
							
							lastcount = Integer.valueOf((object.optString("finalNums")== null?"0":object.optString("finalNums")));
						}
						
						// Stores lastcount as finalNums on the product object. If getProduct
						// returns the same objects on the next bind, the stored-value branch is
						// taken then and the quota is not applied a second time.
						if ((JSONObject) resarray.get(i)!=null) {
							((JSONObject) resarray.get(i)).put("finalNums", lastcount);//存值
						}
						
						nums += Integer.valueOf("null".equals(object.optString("nums"))? "0":object.optString("nums"));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The remaining products and their total are shown only when mark 39 was found.
				// When that total is 0 the product list is dropped.
				if (39 == markValue39) {
					viewHolder.txtLastPayProduct.setText("总金额：" + lastCountMoney+ "\r\n"+lastres);
					viewHolder.lastpay.setText(String.valueOf(lastCountMoney));
					if(lastCountMoney==0) {
						viewHolder.txtLastPayProduct.setText("总金额：" + lastCountMoney+ "\r\n");
					}
				}
				viewHolder.payProduct.setText("总金额：" + count+"\r\n"+res);
				
			}else {
				viewHolder.product.setVisibility(View.GONE);
				viewHolder.pay.setVisibility(View.VISIBLE);
				
				
				
				viewHolder.epay.setVisibility(View.VISIBLE);
				
				viewHolder.lastProduct.setVisibility(View.GONE);
				
				// A stored deduction is shown together with the stored Fpayamount, and no
				// recalculation happens.
				if (caseList.get(position).getEdeductionamount() !=null && !"".equals(caseList.get(position).getEdeductionamount())) {
					viewHolder.txtpaymoney.setText(String.valueOf(caseList.get(position).getEdeductionamount()));
					viewHolder.lastpay.setText(String.valueOf(caseList.get(position).getFpayamount()));
				}else{
					viewHolder.txtpaymoney.setText("0");
					// Fixed amount per unqualified period. With ZXFY 100, unqualifiedPeriods 3 and a value
					// of 10, this shows 30.00 and pays 70.0. The paid amount never goes below 0.
					if (35 == markValue35 && markValue35Value != -1) {
						viewHolder.txtpaymoney.setText(String.format("%.2f", (unqualifiedPeriods)*markValue35Value)); 
						if((Float.valueOf(viewHolder.txtZxfy.getText().toString()) - (unqualifiedPeriods)*markValue35Value)<=0) {
							viewHolder.lastpay.setText("0");
						}else {
							viewHolder.lastpay.setText(String.valueOf(Float.valueOf(viewHolder.txtZxfy.getText().toString()) - (unqualifiedPeriods)*markValue35Value));
						}
						
					}
					// Percentage per unqualified period of ZXFY. With ZXFY 200, unqualifiedPeriods 2 and
					// 0.05, this shows 20.00 and pays 180.0. When both marks exist this runs
					// second and overwrites the fixed-amount results.
					if (36 == markValue36 && markValue36!=-1) {
						viewHolder.txtpaymoney.setText(String.format("%.2f", Float.valueOf(viewHolder.txtZxfy.getText().toString())*(unqualifiedPeriods)*markValue36Value)); 
						if((Float.valueOf(viewHolder.txtZxfy.getText().toString()) - (unqualifiedPeriods)*markValue36Value*Float.valueOf(viewHolder.txtZxfy.getText().toString()))<=0) {
							viewHolder.lastpay.setText("0");
						}else {
							viewHolder.lastpay.setText(String.valueOf(Float.valueOf(viewHolder.txtZxfy.getText().toString()) - (unqualifiedPeriods)*markValue36Value* Float.valueOf(viewHolder.txtZxfy.getText().toString()) ));
						}
					}
				}
			}
			
			// Fixed per row when bound, unlike passCount. It is the count handed to the type-3 web
			// view.
			final float rowPassCount = unqualifiedPeriods*markValue39Value;
			// Clears both listeners first, so a recycled view taken from a PBAN 0 row stays inert
			// for a PBAN 1 row.
			viewHolder.payProduct.setOnClickListener(null);
			viewHolder.lastProduct.setOnClickListener(null);
			if (caseList.get(position).getPBAN() == 0) {
				viewHolder.payProduct.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext,PayProductWebView.class);
						intent.putExtra("mpid", caseList.get(position).getMPID());
						intent.putExtra("type", 2);
						mContext.startActivity(intent);
					}
				});
				
				viewHolder.lastProduct.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext,PayProductWebView.class);
						intent.putExtra("mpid", caseList.get(position).getMPID());
						intent.putExtra("count", rowPassCount);
						intent.putExtra("type", 3);
						mContext.startActivity(intent);
					}
				});
			}
			
			// Defaults for every row. The Costgive "2" block reverses them.
			viewHolder.ePay4Product.setVisibility(View.GONE);
			viewHolder.lastProductLL.setVisibility(View.VISIBLE);
			// For a non-B2B customer both values are set to -1, so the checks below treat marks 35
			// and 36 as unset.
			if (!caseList.get(position).isB2BCustomer()) {
				markValue35Value = -1;
				markValue36Value = -1;
			}
			if ("1".equals(caseList.get(position).getCostgive())) {
				// Caps the deduction at ZXFY. With ZXFY 100 and a deduction of 120, it shows
				// 100.0.
				float origPay = Float.parseFloat(viewHolder.txtZxfy.getText().toString());
				if (Float.parseFloat(viewHolder.txtpaymoney.getText().toString())>origPay) {
					viewHolder.txtpaymoney.setText(origPay+"");
				}
				// The paid amount is the stored Fpayamount if there is one. Otherwise it is
				// AMOUNT, not ZXFY, minus the shown deduction, rounded to two places. AMOUNT 500
				// minus 30 shows 470.00.
				if (markValue35Value >=0 || markValue36Value >= 0) {
					//EDC设置了每箱ePay奖励，实发金额显示数据库取得值
					if (caseList.get(position).getFpayamount() != null && !"".equals(caseList.get(position).getFpayamount())){
						viewHolder.lastpay.setText(caseList.get(position).getFpayamount());
					}else {
						float res = 0;
						BigDecimal b1 = new BigDecimal(Double.valueOf(caseList.get(position).getAMOUNT()));
						BigDecimal b2 = new BigDecimal(Double.valueOf(viewHolder.txtpaymoney.getText().toString()));
						res = b1.subtract(b2).floatValue();
						viewHolder.lastpay.setText(String.format("%.2f", res));
					}
				}else {
					// With neither mark active the deduction is 0. The paid amount becomes ZXFY
					// only when nothing is stored, and otherwise keeps the stored value set
					// earlier.
					viewHolder.txtpaymoney.setText("0");
					if (caseList.get(position).getFpayamount() == null || "".equals(caseList.get(position).getFpayamount())) {
						viewHolder.lastpay.setText(viewHolder.txtZxfy.getText());
					}
				}
				// Keeps one entry per mpId. Scrolling a row back into view replaces the entry
				// with the same mpId.
				JSONObject json = new JSONObject();
				json.put("mpId", caseList.get(position).getMPID());
				json.put("costGive", 1);
				// Stored entity values win over the values computed for display, for both the
				// deduction and the paid amount.
				if (!"".equals(caseList.get(position).getEdeductionamount()) && caseList.get(position).getEdeductionamount()!=null) {
					json.put("eDeductionAmount", caseList.get(position).getEdeductionamount());
				}else {
					json.put("eDeductionAmount", viewHolder.txtpaymoney.getText().toString());
				}
				
				if (caseList.get(position).getFpayamount() != null && !"".equals(caseList.get(position).getFpayamount())) {
					json.put("fPayAmount", caseList.get(position).getFpayamount());
				}else {
					json.put("fPayAmount", viewHolder.lastpay.getText().toString());
				}
				putRecord(json);
			}
			// Costgive "2" shows ll_case_pass and the ePay product list in place of the
			// remaining-products panel.
			if ("2".equals(caseList.get(position).getCostgive())) {
				viewHolder.ll_case_pass.setVisibility(View.VISIBLE);
				viewHolder.lastProductLL.setVisibility(View.GONE);
				viewHolder.ePay4Product.setVisibility(View.VISIBLE);
				JSONArray resarray = caseList.get(position).getProduct();
				// The quota is worked out again from the start, so this list does not depend on
				// the quota used up in the earlier loop.
				int remainingQuota = unqualifiedPeriods*markValue39Value;
				passCount = unqualifiedPeriods*markValue39Value;
				String eRes = "";
				float eCount = 0;
				float finalCount = 0;
				String finalRes = "";
				boolean modifiedCharge = false;
				for (int i = 0; i < resarray.length(); i++) {
					try {
						JSONObject object = (JSONObject) resarray.get(i);
						int productnums=0;
						
						// Products given a finalNums by the earlier branch in this same bind pass
						// this test too. They mark the charge as modified and add to finalRes and
						// finalCount.
						if (!"".endsWith(object.optString("finalNums")) && object.optString("finalNums")!=null && !"null".endsWith(object.optString("finalNums"))) {
							modifiedCharge = true;
							if(!object.optString("finalNums").equalsIgnoreCase("0")) {
								finalRes = finalRes + object.optString("productName") + "*" +  object.optString("finalNums")+ "箱\r\n";
							}
							
							float price = Float.valueOf("null".equals(object.optString("price"))?"0":object.optString("price"));
							finalCount = finalCount+ price*Integer.valueOf(object.optString("finalNums")==null?"0":object.optString("finalNums"));
						}
						
						
						// Lists the products that cover the first remainingQuota reward boxes in list order.
						// With remainingQuota 5 and nums 3 then 4, this gives 3 and 2. productnums+remainingQuota is the
						// part of this product still needed, for example 4 + (-2) = 2.
						productnums = Integer.valueOf(("null".equals(object.optString("nums"))?"0":object.optString("nums")));
						if(remainingQuota > 0) {
							remainingQuota = remainingQuota - productnums;
							if(remainingQuota>0) {
								
								eRes = eRes + object.optString("productName") + "*" +  productnums+ "箱\r\n";
								eCount =eCount+ Float.valueOf("null".equals(object.optString("price"))? "0":object.optString("price")) *Math.abs(productnums);
								
							}else {
								eRes = eRes + object.optString("productName") + "*" +  Math.abs(productnums+remainingQuota)+ "箱\r\n";
								eCount =eCount+ Float.valueOf("null".equals(object.optString("price"))? "0":object.optString("price")) *Math.abs(productnums+remainingQuota);
								remainingQuota = 0;
							}
						}
						
						nums += Integer.valueOf("null".equals(object.optString("nums"))? "0":object.optString("nums"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				viewHolder.txt_epay_4_product.setText("总金额：" + eCount + "\r\n" + eRes);
				// When either mark 35 or 36 is active, the ePay list stays as built. Otherwise it
				// shows 0, and the remaining-products text is copied from payProduct or rebuilt
				// from finalNums.
				if (markValue35Value >= 0 || markValue36Value >= 0) {
					
				}else {
					viewHolder.txt_epay_4_product.setText("总金额：" + 0 + "\r\n" );
					if (!modifiedCharge) {//未经过修改，lastProduct与product相同，直接赋值前面控件
						viewHolder.txtLastPayProduct.setText(viewHolder.payProduct.getText());
					}else {//修改后的值finalNums有效，累加
						viewHolder.txtLastPayProduct.setText("总金额：" + finalCount + "\r\n" + finalRes);
					}
					
				}
				//原实发金额显示框
				viewHolder.txt_case_pass.setText(caseList.get(position).getPAYMENT());
				// Replaces the earlier modifyStatus listener for this row. A submitted row, PBAN
				// 1, only shows a toast. Any other row opens the type-3 web view with
				// rowPassCount.
				viewHolder.txt_case_pass.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (1 == caseList.get(position).getPBAN()) {
							ToastUtils.showCenterToast(mContext, "已提报，请勿修改支付状态！");
						}else {
							Intent intent = new Intent(mContext,PayProductWebView.class);
							intent.putExtra("mpid", caseList.get(position).getMPID());
							intent.putExtra("count", rowPassCount);
							intent.putExtra("type", 3);
							mContext.startActivity(intent);
						}
					}
				});
				// Records the product array, including the finalNums written above, and the
				// remaining-products money from the earlier branch as fPayAmount.
				JSONObject json = new JSONObject();
				json.put("mpId", caseList.get(position).getMPID());
				json.put("costGive", 2);
				json.put("products", caseList.get(position).getProduct());
				json.put("fPayAmount", lastCountMoney);
				putRecord(json);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/**
	 * Returns the records collected while rows were bound, one per mpId of a cost-give "1" or "2"
	 * row.
	 */
	public JSONArray getFinal() {
		// Returns the adapter's own array, so later binds keep changing what the caller holds.
		return array;
	}
	
	/**
	 * Finds an existing record by comparing mpId values as strings and replaces it in place.
	 * Otherwise the record is appended. Each call scans the whole array.
	 */
	private void putRecord(JSONObject json) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject old = array.optJSONObject(i);
			if (old != null && old.optString("mpId").equals(json.optString("mpId"))) {
				array.put(i, json);
				return;
			}
		}
		array.put(json);
	}
	
	/**
	 * Adds whole days as fixed 24-hour blocks of milliseconds. A day value of 3 adds 259,200,000
	 * ms.
	 */
	public static Date addDate(Date date,long day) throws ParseException {
		   long time = date.getTime(); // 得到指定日期的毫秒数
		   day = day*24*60*60*1000; // 要加上的天数转换成毫秒数
		   time+=day; // 相加得到新的毫秒数
		   return new Date(time); // 将毫秒数转换成日期
		}

	/**
	 * Cached child views of one inflated row, found once and reused each time the row is recycled.
	 */
	static class ViewHolder {

		TextView txt_case_cust_tab;
		TextView txt_case_cust_code;
		TextView txt_case_cust_name;
		TextView txt_case_cust_address;
		TextView txt_case_cust_attribute;
		TextView txt_case_run_status;
		TextView txt_case_begin_date;
		TextView txt_case_end_date;
		TextView txt_case_amount;
		TextView txt_case_lowest;
		TextView txt_case_pass;
		CheckBox cb_case_agree;
		LinearLayout ll_case_pass;
		LinearLayout ll_case_pass_no;

		TextView txtZxfy;
		TextView txtHgpd;
		TextView txtZkqbh;
		LinearLayout view_reason;
		LinearLayout view_zkqbh;
		TextView txtReason;

		RadioGroup rg_for_agree;
		RadioButton rb_agree;
		
		RadioButton rb_disagree;
		LinearLayout ly_chk_agree;

		TextView accessNature;

		LinearLayout accessNatureId;
		TextView payProduct ;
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
	
}
