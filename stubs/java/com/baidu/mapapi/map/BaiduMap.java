/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.BaiduMap（地图控制器）。
 * 本机没有地图渲染器：这里保存地图状态（中心点、缩放）和覆盖物，状态改变时像 SDK 一样
 * 在主线程回调 OnMapStatusChangeListener；MapView 上的拖动移动中心点，点按命中标注时回调
 * OnMarkerClickListener；信息窗用 PopupWindow 显示在标注的屏幕位置上。
 * 地图类型、定位图层等只影响画面的设置不起作用。
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	/** 状态改变的原因：手势 */
	private static final int REASON_GESTURE = 1;
	/** 状态改变的原因：接口调用 */
	private static final int REASON_API_ANIMATION = 2;
	/** 点按命中标注的半径（像素） */
	private static final int MARKER_HIT_RADIUS = 48;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChangeStart(MapStatus status, int reason);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mMapView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	/** SDK 的默认中心点（北京天安门），缩放 12 级 */
	private MapStatus mStatus = new MapStatus(new LatLng(39.914935, 116.403119), 12);
	private OnMapStatusChangeListener mStatusListener;
	private OnMarkerClickListener mMarkerListener;
	private PopupWindow mInfoPopup;
	private boolean mDestroyed;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	public void setMapType(int mapType) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public Projection getProjection() {
		return new Projection(mStatus, mMapView.getWidth(), mMapView.getHeight());
	}

	public void setMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	/**
	 * durationMs is ignored and the change applies at once, where the Baidu SDK animates over that
	 * many milliseconds.
	 */
	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
		changeStatus(update);
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerListener = listener;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		mOverlays.add(overlay);
		overlay.mMap = this;
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		mOverlays.remove(overlay);
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		hideInfoWindow();
		if (mMapView.getWindowToken() == null) {
			return;
		}
		View view = infoWindow.mView;
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		Point p = getProjection().toScreenLocation(infoWindow.mPosition);
		int[] origin = new int[2];
		mMapView.getLocationInWindow(origin);
		mInfoPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mInfoPopup.showAtLocation(mMapView, Gravity.NO_GRAVITY, origin[0] + p.x - view.getMeasuredWidth() / 2,
				origin[1] + p.y + infoWindow.mYOffset - view.getMeasuredHeight());
	}

	public void hideInfoWindow() {
		if (mInfoPopup != null) {
			mInfoPopup.dismiss();
			mInfoPopup = null;
		}
	}

	/** 接口改变地图状态：立即生效，监听器在主线程收到开始、变化、结束 */
	private void changeStatus(MapStatusUpdate update) {
		if (update == null || mDestroyed) {
			return;
		}
		final MapStatus status = update.applyTo(mStatus);
		mStatus = status;
		final OnMapStatusChangeListener listener = mStatusListener;
		if (listener == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDestroyed) {
					return;
				}
				listener.onMapStatusChangeStart(status);
				listener.onMapStatusChangeStart(status, REASON_API_ANIMATION);
				listener.onMapStatusChange(status);
				listener.onMapStatusChangeFinish(status);
			}
		});
	}

	/** MapView 上的拖动：地图随手指移动 (dx, dy) 像素 */
	void dragBy(float dx, float dy, boolean first) {
		Projection projection = getProjection();
		LatLng target = projection.fromScreen(mMapView.getWidth() / 2.0 - dx, mMapView.getHeight() / 2.0 - dy);
		mStatus = new MapStatus(target, mStatus.zoom);
		if (mStatusListener != null) {
			if (first) {
				mStatusListener.onMapStatusChangeStart(mStatus);
				mStatusListener.onMapStatusChangeStart(mStatus, REASON_GESTURE);
			}
			mStatusListener.onMapStatusChange(mStatus);
		}
	}

	/** MapView 上的拖动结束 */
	void dragFinish() {
		if (mStatusListener != null) {
			mStatusListener.onMapStatusChangeFinish(mStatus);
		}
	}

	/** MapView 上的点按：命中最上面的标注时回调 OnMarkerClickListener */
	boolean tapAt(float x, float y) {
		if (mMarkerListener == null) {
			return false;
		}
		Projection projection = getProjection();
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			Overlay overlay = mOverlays.get(i);
			if (overlay instanceof Marker && ((Marker) overlay).getPosition() != null) {
				Point p = projection.toScreenLocation(((Marker) overlay).getPosition());
				if (Math.hypot(p.x - x, p.y - y) <= MARKER_HIT_RADIUS) {
					return mMarkerListener.onMarkerClick((Marker) overlay);
				}
			}
		}
		return false;
	}

	/** MapView.onDestroy：移除覆盖物和信息窗，之后不再回调 */
	void destroy() {
		hideInfoWindow();
		mOverlays.clear();
		mDestroyed = true;
	}
}
