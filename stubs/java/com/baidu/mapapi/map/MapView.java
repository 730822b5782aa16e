/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.MapView。
 * 一个普通的 View：地图不渲染（本机没有百度地图引擎和瓦片）。手指拖动移动地图中心点，
 * 点按交给 BaiduMap 查找标注。
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class MapView extends View {

	private final BaiduMap mBaiduMap = new BaiduMap(this);
	private final int mTouchSlop;
	private float mLastX;
	private float mLastY;
	private boolean mDragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public BaiduMap getMap() {
		return mBaiduMap;
	}

	/** 没有缩放控件可显示 */
	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		mBaiduMap.destroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				mDragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - mLastX;
				float dy = event.getY() - mLastY;
				if (!mDragging && Math.hypot(dx, dy) < mTouchSlop) {
					return true;
				}
				mBaiduMap.dragBy(dx, dy, !mDragging);
				mDragging = true;
				mLastX = event.getX();
				mLastY = event.getY();
				return true;
			case MotionEvent.ACTION_UP:
				if (mDragging) {
					mBaiduMap.dragFinish();
				} else if (!mBaiduMap.tapAt(event.getX(), event.getY())) {
					performClick();
				}
				mDragging = false;
				return true;
			// No pinch or double-tap zoom is handled here, unlike the SDK's map view; only drags
			// and taps move or query the map.
			default:
				return super.onTouchEvent(event);
		}
	}
}
