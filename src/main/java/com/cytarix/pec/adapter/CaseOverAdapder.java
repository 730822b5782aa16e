/*
 * Fills a list widget from CaseEntity rows, putting seven string fields of each row into seven
 * text views of one row layout. getView follows the view-holder pattern. A new row is inflated and
 * its views cached in a ViewHolder stored as the view's tag. A recycled row gets its holder back
 * from that tag, and then every field is rebound.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.CaseEntity;

import java.util.List;

public class CaseOverAdapder extends BaseAdapter {

	private List<CaseEntity> caseOverList;
	private LayoutInflater mLayoutInflater;

	public CaseOverAdapder(List<CaseEntity> caseOverList, Context context) {

		this.caseOverList = caseOverList;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return caseOverList.size();
	}

	public Object getItem(int position) {
		return caseOverList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View contentView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		// Only fresh rows pay for inflation and the seven findViewById lookups; rows passed back
		// for reuse go straight to rebinding.
		if (contentView == null) {
			viewHolder = new ViewHolder();
			contentView = mLayoutInflater.inflate(R.layout.layout_case_over_item, null);

			viewHolder.txtCaseMemo = (TextView) contentView.findViewById(R.id.txt_case_memo);
			viewHolder.txtCaseBdate = (TextView) contentView.findViewById(R.id.txt_case_bdate);
			viewHolder.txtCaseEdate = (TextView) contentView.findViewById(R.id.txt_case_edate);
			viewHolder.txtCaseApplyProgress = (TextView) contentView.findViewById(R.id.txt_case_apply_progress);

			viewHolder.txtCaseStatus = (TextView) contentView.findViewById(R.id.txt_case_status);
			viewHolder.txtCaseUnqualified = (TextView) contentView.findViewById(R.id.txt_case_unqualified);
			viewHolder.txtCasePayProgress = (TextView) contentView.findViewById(R.id.txt_case_pay_progress);

			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		// Every field is set on each call, recycled rows included, so no text from a row's
		// previous position can linger.
		viewHolder.txtCaseMemo.setText(caseOverList.get(position).getMEMO());
		viewHolder.txtCaseBdate.setText(caseOverList.get(position).getBDATE());
		viewHolder.txtCaseEdate.setText(caseOverList.get(position).getEDATE());
		// The apply-progress view shows getAMT and the unqualified view shows getPASS; each view
		// is paired with its field here, not by matching names.
		viewHolder.txtCaseApplyProgress.setText(caseOverList.get(position).getAMT());
		viewHolder.txtCasePayProgress.setText(caseOverList.get(position).getPAYMENT());

		viewHolder.txtCaseStatus.setText(caseOverList.get(position).getSTATUS());
		viewHolder.txtCaseUnqualified.setText(caseOverList.get(position).getPASS());

		return contentView;
	}

	static class ViewHolder {
		TextView txtCaseMemo;
		TextView txtCaseBdate;
		TextView txtCaseEdate;
		TextView txtCaseApplyProgress;

		TextView txtCaseStatus;
		TextView txtCaseUnqualified;
		TextView txtCasePayProgress;
	}
}
