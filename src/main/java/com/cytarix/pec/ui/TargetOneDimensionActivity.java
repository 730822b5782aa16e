/*
 * Builds one editable row per collection item for a visit target and saves changed values to the
 * current visit task's collection results. initialization reads the customer, visit and target
 * from the intent extras, then calls addKPIContentView, which subclasses override to lay out rows
 * differently. Every row goes through addKPIRow, which tags its input view with a result object
 * holding the originally saved value. handleSaveAction later walks mInputs, compares each view's
 * current value with that tag, and writes only the differences through ManagerDB, which is closed
 * in onDestroy.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.CollResultCurrEntity;
import com.cytarix.pec.model.KPIEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.TargetEntity;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一维指标采集：每个采集项一行（名称 | 输入），保存到当前拜访任务的采集结果。
 * 输入按INPUT_TYPE：2单选、4下拉为选项（"|"分隔），14为当前日期/时间，其他为文本（VALUE_TYPE 3整数、5小数）。
 */
public class TargetOneDimensionActivity extends AbstractBaseActivity {

	protected Context mContext;
	protected ManagerDB mDB;
	protected SalePointEntity mCustInfo;
	protected VisitDetailEntity mVisitDetail;
	protected TargetEntity mTargetEntity;
	protected DisplayMetrics mDisplayMetrics;
	// 已提交且未同步的拜访只能查看
	protected boolean mIsOnlyScan;
	// 所有输入控件，tag为对应的采集结果
	protected final List<View> mInputs = new ArrayList<View>();

	public static void actionStart(Context context, SalePointEntity custInfo, VisitDetailEntity visitDetail,
			TargetEntity targetEntity, List<KPIEntity> kpiList) {
		Intent intent = new Intent(context, TargetOneDimensionActivity.class);
		intent.putExtra("CustInfo", custInfo);
		intent.putExtra("VisitDetail", visitDetail);
		intent.putExtra("Target", targetEntity);
		intent.putExtra("KPIList", (Serializable) kpiList);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_visit_target;
	}

	@Override
	protected void initialization() {
		super.initialization();
		mContext = this;
		mDB = new ManagerDB(mContext);
		Intent data = getIntent();
		mCustInfo = (SalePointEntity) data.getSerializableExtra("CustInfo");
		mVisitDetail = (VisitDetailEntity) data.getSerializableExtra("VisitDetail");
		mTargetEntity = (TargetEntity) data.getSerializableExtra("Target");
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// The screen is read-only when the visit has SYNC_FLAG "0" and STATUS "2"; this flag
		// disables every input and hides the save menu item.
		mIsOnlyScan = TextUtils.equals("0", mVisitDetail.getSYNC_FLAG()) && TextUtils.equals("2", mVisitDetail.getSTATUS());

		TextView title = (TextView) findViewById(R.id.textView_title_center);
		title.setText(mTargetEntity.getTARGET_NAME());
		// addKPIContentView runs last because it needs mDisplayMetrics, mTargetEntity and
		// mIsOnlyScan set above; the override in the three-dimension screen also relies on mDB and
		// mCustInfo.
		addKPIContentView((LinearLayout) findViewById(R.id.LinearLayout_kpi));
	}

	@SuppressWarnings("unchecked")
	protected void addKPIContentView(LinearLayout viewParent) {
		List<KPIEntity> kpiList = (List<KPIEntity>) getIntent().getSerializableExtra("KPIList");
		for (KPIEntity kpi : kpiList) {
			// Each KPI's existing result value becomes the row's starting value and the baseline
			// that handleSaveAction compares against.
			addKPIRow(viewParent, kpi, null, kpi.getCollResultCurr().getInputValue());
		}
	}

	/**
	 * 一行采集项：名称和输入控件；groupId为空时是一维指标
	 */
	protected void addKPIRow(LinearLayout viewParent, KPIEntity kpi, String groupId, String savedValue) {
		// The result object carries the baseline value. In the one-dimension case groupId is null,
		// so both the group ID and the import-detail ID are null. A null savedValue becomes "" so
		// later equals checks never compare against null.
		CollResultCurrEntity crc = new CollResultCurrEntity();
		crc.setTargetID(mTargetEntity.getTARGET_ID());
		crc.setKpiId(kpi.getKPI_ID());
		crc.setKpi(kpi);
		crc.setGroupID(groupId);
		crc.setImportDetailID(groupId);
		crc.setInputValue(savedValue == null ? "" : savedValue);

		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		TextView name = new TextView(this);
		// The name label takes half the screen width, and the input takes at least the other half.
		name.setWidth(mDisplayMetrics.widthPixels / 2);
		name.setTextColor(Color.BLACK);
		name.setTextSize(14f);
		name.setText(kpi.getKPI_NAME().trim());
		row.addView(name);

		View input;
		String inputType = kpi.getINPUT_TYPE();
		if ("2".equals(inputType) || "4".equals(inputType)) {
			// 选项，第0项为提示
			List<String> options = new ArrayList<String>();
			options.add("-请选择-");
			// OPTION_VALUE is split on a literal "|" (escaped, since split takes a regex) and
			// empty pieces are dropped; for example "A|B|" yields "-请选择-", "A", "B".
			for (String option : kpi.getOPTION_VALUE().split("\\|")) {
				if (option.length() > 0) {
					options.add(option);
				}
			}
			Spinner sp = new Spinner(this);
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options);
			aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp.setAdapter(aa);
			// A saved value not found among the options gives indexOf -1, so the prompt at
			// position 0 is selected; an empty saved value likewise selects the prompt.
			sp.setSelection(Math.max(0, options.indexOf(crc.getInputValue())));
			input = sp;
		} else {
			EditText et = new EditText(this);
			et.setTextColor(Color.BLACK);
			et.setText(crc.getInputValue());
			if ("14".equals(inputType)) {
				// 当前日期（VALUE_TYPE 6）或时间（7），自动填写
				String now = DateTimeUtils.GenerateDate();
				// The generated timestamp overwrites any saved value. VALUE_TYPE "6" keeps its
				// first eight characters, and any other type keeps the remainder from index 8. The
				// field is then disabled so the value can't be edited.
				et.setText("6".equals(kpi.getVALUE_TYPE()) ? now.substring(0, 8) : now.substring(8));
				et.setEnabled(false);
			} else if ("3".equals(kpi.getVALUE_TYPE())) {
				et.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if ("5".equals(kpi.getVALUE_TYPE())) {
				et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
			input = et;
		}
		input.setMinimumWidth(mDisplayMetrics.widthPixels / 2);
		// The tag links the view back to its result object, and handleSaveAction depends on it.
		input.setTag(crc);
		if (mIsOnlyScan) {
			input.setEnabled(false);
		}
		row.addView(input);
		mInputs.add(input);
		viewParent.addView(row);
	}

	private String getInputValue(View input) {
		if (input instanceof Spinner) {
			Spinner sp = (Spinner) input;
			// Position 0 is the prompt, so it reads as "". An untouched spinner therefore matches
			// an empty baseline and triggers no save.
			return sp.getSelectedItemPosition() == 0 ? "" : sp.getSelectedItem().toString();
		}
		// Text is trimmed, so a whitespace-only edit compares as unchanged against an empty
		// baseline.
		return ((EditText) input).getText().toString().trim();
	}

	/**
	 * 保存有改动的采集项；没有改动时提示保存失败（与二维指标一致）
	 */
	protected void handleSaveAction() {
		// result holds only the outcome of the last save call, while failed accumulates any
		// failure; both stay false when no input differs from its baseline.
		boolean result = false;
		boolean failed = false;
		for (View input : mInputs) {
			CollResultCurrEntity crc = (CollResultCurrEntity) input.getTag();
			String value = getInputValue(input);
			// The baseline is updated before the write, so a second save only writes values edited
			// since the first.
			if (!value.equals(crc.getInputValue())) {
				crc.setInputValue(value);
				// The KPI's own result object also gets the new value, keeping it in step with
				// what was written.
				crc.getKpi().getCollResultCurr().setInputValue(value);
				result = mDB.saveTwoDimenCollResult(mVisitDetail.getVISIT_TASK_ID(), mCustInfo.getCUST_ID(),
						mCustInfo.getCustTypeID(), mTargetEntity.getTARGET_ID(), crc, mVisitDetail.getSALESMAN_EMP_CODE(),
						mVisitDetail.getSTATUS(), mVisitDetail.getSYNC_FLAG());
				failed |= !result;
			}
		}
		// Success needs at least one write and no failed write. For example, if three rows changed
		// and the first write fails while the other two succeed, result ends true but failed is
		// true, so the failure toast shows and the screen stays open.
		if (result && !failed) {
			ToastUtils.showToast(mContext, "保存成功");
			finish();
		} else {
			ToastUtils.showCenterToast(mContext, "保存失败！");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!mIsOnlyScan) {
			// Item ID 2 is the one onOptionsItemSelected treats as save; in read-only mode it is
			// never added.
			menu.add(Menu.NONE, 2, 1, "保存").setIcon(R.drawable.save);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 2) {
			handleSaveAction();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void bindListener() {
	}

	@Override
	protected void unbindListener() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database helper opened in initialization is closed here, after the base-class
		// teardown.
		mDB.closeDB();
	}

	@Override
	public void releaseMemory() {
	}
}
