/*
 * Shows a list of visit entries and starts a visit when one is tapped, but only near the customer.
 * The host feeds data through onRefresh, which builds the adapter on the first call and reuses it
 * afterward. When the IsJudge argument is true, a tap first requires today's visit task to be
 * complete in the local database. It then requests a one-shot Baidu location and opens
 * CustVisitActivity when the customer's stored position is within 1000 by getDistance. The click
 * listener is attached and detached through the base class's bindListener and unbindListener
 * hooks.
 */
package com.cytarix.pec.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.cytarix.pec.adapter.MyVisitAdapter;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.location.BDLocationCallBack;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.ui.CustVisitActivity;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class VisitItemFragment extends AbstractBaseFragment {
	private ListView mListView;
	private List<VisitDetailEntity> mVisitList;
	private MyVisitAdapter mVisitAdapter;
	/**
	 * Taken from the "IsJudge" argument; false when no arguments were set.
	 */
	private boolean mIsJudgeToday;

	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_visit_layout;
	}

	@Override
	protected void bindListener() {
		mListView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	protected void unbindListener() {
		mListView.setOnItemClickListener(null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle bundle = getArguments();
		if (bundle == null) {
			mIsJudgeToday = false;
		} else {
			mIsJudgeToday = bundle.getBoolean("IsJudge", false);
		}
	}

	@Override
	protected void initialization() {
		super.initialization();
		// onRefresh uses mListView, so the host must call onRefresh only after initialization has
		// run.
		mListView = (ListView) mBaseView.findViewById(R.id.listView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter stays null until the first onRefresh, so a resume before any data is a
		// no-op.
		if (mVisitAdapter != null) {
			mVisitAdapter.notifyDataSetChanged();
		}
	}

	public void onRefresh(List<VisitDetailEntity> visitList) {
		// The first call copies the entries into a private list owned by the adapter; later calls
		// refill that list in place, so the caller's list is never shared.
		if (mVisitAdapter == null) {
			mVisitList = new ArrayList<VisitDetailEntity>();
			mVisitList.addAll(visitList);
			mVisitAdapter = new MyVisitAdapter(getActivity(), R.layout.layout_myvisit_item, mVisitList);
			mListView.setAdapter(mVisitAdapter);
		} else {
			mVisitList.clear();
			mVisitList.addAll(visitList);
			mVisitAdapter.notifyDataSetChanged();
		}
	}
	
	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final VisitDetailEntity entity = mVisitAdapter.getItem(position);
            final String custId = entity.getCUST_ID();
            final ManagerDB manDB = new ManagerDB(getActivity());
            // The completion check uses today's window from DateTimeUtils with offset 0; if it is
            // unfinished, a toast is shown and no location is requested.
            if(mIsJudgeToday) {
                final String originate = DateTimeUtils.getOriginateTime(0);
                final String finaltime = DateTimeUtils.getFinalTime(0);
                if (!manDB.isVisitTaskCompleted(custId, originate, finaltime)) {
                    ToastUtils.showCenterToast(getActivity(), "今日拜访尚未完成，无法执行该步操作！");
                    return;
                }
            }
            // The constructor starts locating at once with a progress dialog, and the result
            // arrives in receiveLocation.
            new BDLocationCallBack(getActivity(), true, new BDLocationCallBack.ReceiveLocationBaseBD() {
                public void receiveLocation(BDLocation location) {
                    if (null != location) {
                        // Coordinates come from the local customer record for the tapped entry's
                        // CUST_ID.
                        SalePointEntity salePointEntity = manDB.getCustInfo(custId);
                        double cust_lat = salePointEntity.getLATITUDE();
                        double cust_lon = salePointEntity.getLONGITUDE();
                        double loc_lat = location.getLatitude();
                        double loc_lon = location.getLongitude();
                        double distance = BDLocationCallBack.getDistance(cust_lat, cust_lon, loc_lat, loc_lon);
                        // For example, a distance of 850 opens the visit screen while 1200 shows
                        // the out-of-range toast.
                        if (distance <= 1000) {
                            CustVisitActivity.actionStart(getActivity(), salePointEntity, entity, "");
                        } else {
                            ToastUtils.showCenterToast(getActivity(), "目标位置超出范围，无法执行拜访任务！");
                        }
                    } else {
                        // A null location, which BDLocationCallBack sends on failure, gets the
                        // same toast as being too far away.
                        ToastUtils.showCenterToast(getActivity(), "目标位置超出范围，无法执行拜访任务！");
                    }
                }

                // Errors are ignored here.
                public void onError(String errorCode) {
                }
            });
        }
    };
}
