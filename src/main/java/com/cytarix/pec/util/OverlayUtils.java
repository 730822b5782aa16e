/*
 * Places one map marker per OverlayEntity and stores the entity's list index in the marker's extra
 * Bundle. A marker tap looks up that index again in the shared list and shows the entity's
 * description in an info window. A tap on that window hands the index and key to one of two
 * delegates, chosen by the isCustVisit flag. notifyDataChanged removes and re-adds all markers and
 * recycles icons the new list no longer uses, so callers change the list first and then call it.
 */
package com.cytarix.pec.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.cytarix.pec.model.OverlayEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上的售点标注：每个 OverlayEntity 一个标注，点击标注弹出名称，点击名称回调
 * （isCustVisit 为true时回调 DelegateCustVisit，否则回调 DelegateSaleScan），
 * 回调参数为标注在列表中的位置和 key
 */
public class OverlayUtils {
	private static final String EXTRA_INDEX = "index";

	private final Context mContext;
	private final BaiduMap mBaiduMap;
	/**
	 * The list is kept by reference, not copied: a caller's edits reach taps at once but reach the
	 * markers only after notifyDataChanged.
	 */
	private final List<OverlayEntity> mOverlayList;
	private final boolean mIsCustVisit;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	/**
	 * Holds the icons used by the current markers, so they can be recycled once they are replaced.
	 */
	private final List<BitmapDescriptor> mIcons = new ArrayList<BitmapDescriptor>();
	private DelegateSaleScan mDelegateSaleScan;
	private DelegateCustVisit mDelegateCustVisit;

	/** 售点扫描 */
	public interface DelegateSaleScan {
		void handleSaleScan(int index, String key);
	}

	/** 客户拜访 */
	public interface DelegateCustVisit {
		void handleCustVisit(int index, String key);
	}

	public OverlayUtils(Context context, BaiduMap baiduMap, List<OverlayEntity> overlayList, boolean isCustVisit) {
		mContext = context;
		mBaiduMap = baiduMap;
		mOverlayList = overlayList;
		mIsCustVisit = isCustVisit;
	}

	public void setDelegateSaleScan(DelegateSaleScan delegate) {
		mDelegateSaleScan = delegate;
	}

	public void setDelegateCustVisit(DelegateCustVisit delegate) {
		mDelegateCustVisit = delegate;
	}

	/**
	 * 显示标注（各标注的图标在数据变化后不再使用时回收）
	 */
	public void showOverlay() {
		for (int i = 0; i < mOverlayList.size(); i++) {
			OverlayEntity entity = mOverlayList.get(i);
			Marker marker = (Marker) mBaiduMap.addOverlay(
					new MarkerOptions().position(entity.getLatlng()).icon(entity.getBitmap()));
			Bundle extra = new Bundle();
			extra.putInt(EXTRA_INDEX, i);
			// The index is stored instead of the entity, so taps always read the list's current
			// entry at that position.
			marker.setExtraInfo(extra);
			mMarkers.add(marker);
		}
		for (OverlayEntity entity : mOverlayList) {
			if (entity.getBitmap() != null) {
				mIcons.add(entity.getBitmap());
			}
		}
		// Replaces any marker click listener previously set on this map.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				return showInfo(marker);
			}
		});
	}

	/**
	 * 列表数据变化后重新显示标注
	 */
	public void notifyDataChanged() {
		// Old icons are snapshotted and recycled only after showOverlay has rebuilt mIcons, so an
		// icon shared by old and new entities stays valid.
		List<BitmapDescriptor> oldIcons = new ArrayList<BitmapDescriptor>(mIcons);
		mIcons.clear();
		for (Marker marker : mMarkers) {
			marker.remove();
		}
		mMarkers.clear();
		mBaiduMap.hideInfoWindow();
		showOverlay();
		for (BitmapDescriptor icon : oldIcons) {
			if (!mIcons.contains(icon)) {
				icon.recycle();
			}
		}
	}

	private boolean showInfo(Marker marker) {
		Bundle extra = marker.getExtraInfo();
		if (extra == null || !extra.containsKey(EXTRA_INDEX)) {
			// Returning false leaves markers without an index to the map's default click handling.
			return false;
		}
		final int index = extra.getInt(EXTRA_INDEX);
		// Guards against a list that shrank before notifyDataChanged was called.
		if (index >= mOverlayList.size()) {
			return false;
		}
		// The index and key are captured when the window opens and passed unchanged when it is
		// tapped.
		final String key = mOverlayList.get(index).getKey();
		TextView info = new TextView(mContext);
		info.setText(mOverlayList.get(index).getDescription());
		info.setTextColor(Color.BLACK);
		info.setBackgroundColor(Color.WHITE);
		info.setPadding(20, 10, 20, 10);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaiduMap.hideInfoWindow();
				// Only the delegate matching mIsCustVisit is used; if that delegate is null, the
				// tap just closes the window.
				if (mIsCustVisit) {
					if (mDelegateCustVisit != null) {
						mDelegateCustVisit.handleCustVisit(index, key);
					}
				} else if (mDelegateSaleScan != null) {
					mDelegateSaleScan.handleSaleScan(index, key);
				}
			}
		});
		// The -60 y offset places the label above the marker point.
		mBaiduMap.showInfoWindow(new InfoWindow(info, marker.getPosition(), -60));
		return true;
	}
}
