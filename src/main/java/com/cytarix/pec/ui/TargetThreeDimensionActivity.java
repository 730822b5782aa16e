/*
 * Lays out the three-dimension form: one red header per import detail, then one row per collection
 * item under it, then a one-pixel gray separator. It reuses the parent's row building, saving and
 * read-only handling. Each import detail ID is passed as the group ID, so results for the same
 * item stay separate per detail. Starting values come from the nested result lists passed in the
 * intent, matched by import detail ID and KPI ID, while the item list itself is queried from the
 * database.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.CollResultCurrEntity;
import com.cytarix.pec.model.ImportDetailEntity;
import com.cytarix.pec.model.KPIEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.TargetEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.util.AppUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 三维指标采集：每条导入明细（本客户的导入数据）一组，组内每个采集项一行；
 * 结果按导入明细区分（组ID即导入明细ID）。标题为指标类型名称。
 */
public class TargetThreeDimensionActivity extends TargetOneDimensionActivity {

	public static void actionStart(Context context, SalePointEntity custInfo, VisitDetailEntity visitDetail,
			TargetEntity targetEntity, String targetTypeName, List<ImportDetailEntity> importDetailList,
			List<List<CollResultCurrEntity>> collResultCurrListList) {
		Intent intent = new Intent(context, TargetThreeDimensionActivity.class);
		intent.putExtra("CustInfo", custInfo);
		intent.putExtra("VisitDetail", visitDetail);
		intent.putExtra("Target", targetEntity);
		intent.putExtra("TargetTypeName", targetTypeName);
		intent.putExtra("ImportDetailList", (Serializable) importDetailList);
		intent.putExtra("CollResultCurrListList", (Serializable) collResultCurrListList);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_visit_target_three_dimen;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void addKPIContentView(LinearLayout viewParent) {
		((TextView) findViewById(R.id.textView_title_center)).setText(getIntent().getStringExtra("TargetTypeName"));
		((TextView) findViewById(R.id.target_name)).setText(mTargetEntity.getTARGET_NAME());

		List<ImportDetailEntity> importDetailList = (List<ImportDetailEntity>) getIntent().getSerializableExtra(
				"ImportDetailList");
		List<List<CollResultCurrEntity>> collResultCurrListList = (List<List<CollResultCurrEntity>>) getIntent()
				.getSerializableExtra("CollResultCurrListList");
		// Items are queried from the database instead of taken from an intent extra; the
		// department code passed in comes from getCustDeptCode.
		List<KPIEntity> kpiList = mDB.getTargetKPIList(mTargetEntity.getTARGET_ID(), mCustInfo.getCUST_ID(),
				mVisitDetail.getVISIT_TASK_ID(), mCustInfo.getCustTypeID(), getCustDeptCode());

		for (ImportDetailEntity detail : importDetailList) {
			TextView detailName = new TextView(this);
			detailName.setTextColor(0xffff0000);
			detailName.setTextSize(16f);
			detailName.setText(getDetailName(detail));
			viewParent.addView(detailName);
			for (KPIEntity kpi : kpiList) {
				// Rows for all details share the same KPI objects; only the group ID and the
				// starting value differ.
				addKPIRow(viewParent, kpi, detail.getIMPORT_DETAIL_ID(),
						getSavedValue(collResultCurrListList, detail.getIMPORT_DETAIL_ID(), kpi.getKPI_ID()));
			}
			LinearLayout line = new LinearLayout(this);
			line.setBackgroundColor(Color.GRAY);
			// A full-width gray view, 1 pixel tall, separates one detail group from the next.
			viewParent.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
	}

	// 导入明细的显示名称：非空的FILTER1~FILTER10依次以空格连接
	private String getDetailName(ImportDetailEntity d) {
		StringBuilder name = new StringBuilder();
		for (String filter : new String[] { d.getFILTER1(), d.getFILTER2(), d.getFILTER3(), d.getFILTER4(),
				d.getFILTER5(), d.getFILTER6(), d.getFILTER7(), d.getFILTER8(), d.getFILTER9(), d.getFILTER10() }) {
			if (filter != null && filter.length() > 0) {
				// A space is added only between non-empty parts, so there is no leading or
				// trailing space. Example: FILTER1 "A", FILTER2 null, FILTER3 "B" and the rest
				// empty gives "A B".
				name.append(name.length() > 0 ? " " : "").append(filter);
			}
		}
		return name.toString();
	}

	private String getSavedValue(List<List<CollResultCurrEntity>> collResultCurrListList, String importDetailId,
			String kpiId) {
		// Searches every inner list and returns the first match. Returns null when nothing
		// matches, which addKPIRow turns into an empty value.
		for (List<CollResultCurrEntity> row : collResultCurrListList) {
			for (CollResultCurrEntity crc : row) {
				if (importDetailId.equals(crc.getImportDetailID()) && kpiId.equals(crc.getKpiId())) {
					return crc.getInputValue();
				}
			}
		}
		return null;
	}

	/**
	 * 取指标采集项用的部门编号，与拜访指标列表（VisitManagerActivity）相同的规则
	 */
	private String getCustDeptCode() {
		UserInfoEntity userInfo = AppUtils.getUserInfo(mContext);
		// When the self relation holds, the user's full department code is used unchanged.
		String cust_dept_code = userInfo.getDeptCode();
		if (!mDB.isSelfRelation()) {
			// Otherwise only the first 12 characters are kept, which requires a stored department
			// code at least 12 characters long.
			cust_dept_code = userInfo.getDeptCode().substring(0, 12);
			if (!mDB.isCompanyRelation()) {
				// When the company relation also does not hold, the series code (leading zeros
				// dropped, e.g. "05" to "5") selects a fixed code for series 1, 2, 5 and 6. Any
				// other series keeps the 12-character prefix.
				String series = AppUtils.switchSeriesToCheck(userInfo.getSeries());
				if ("1".equals(series)) {
					cust_dept_code = "0003";
				} else if ("2".equals(series)) {
					cust_dept_code = "0002";
				} else if ("5".equals(series)) {
					cust_dept_code = "0006";
				} else if ("6".equals(series)) {
					cust_dept_code = "0007";
				}
			}
		}
		return cust_dept_code;
	}
}
