// Stand-in for the Baidu map SDK, which is not served here: the map's state (status, overlays,
// info window, my-location data and layer, padding) and the listeners set on it, kept as data.
// A test clicks or long-presses the map through the listeners it reads back.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	private MapStatus mStatus = new MapStatus(null, 12);
	private final List<MarkerOptions> mOverlays = new ArrayList<MarkerOptions>();
	private InfoWindow mInfoWindow;
	private boolean mMyLocationEnabled;
	private MyLocationConfiguration mMyLocationConfiguration;
	private MyLocationData mMyLocationData;
	private final int[] mPadding = new int[4];
	private OnMapClickListener mClickListener;
	private OnMapLongClickListener mLongClickListener;

	BaiduMap() {
	}

	public void setMapStatus(MapStatusUpdate update) {
		mStatus = new MapStatus(update.target != null ? update.target : mStatus.target,
				Float.isNaN(update.zoom) ? mStatus.zoom : update.zoom);
	}

	/** Nothing is drawn, so the animation ends at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		mPadding[0] = left;
		mPadding[1] = top;
		mPadding[2] = right;
		mPadding[3] = bottom;
	}

	/** Keeps the options as given: a caller that changes them later moves its marker. */
	public void addOverlay(MarkerOptions options) {
		mOverlays.add(options);
	}

	public List<MarkerOptions> getOverlays() {
		return mOverlays;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
	}

	public InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	/** Removes the overlays and the info window. */
	public void clear() {
		mOverlays.clear();
		mInfoWindow = null;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		mMyLocationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
	}

	public MyLocationData getLocationData() {
		return mMyLocationData;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mClickListener = listener;
	}

	public OnMapClickListener getOnMapClickListener() {
		return mClickListener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mLongClickListener = listener;
	}

	public OnMapLongClickListener getOnMapLongClickListener() {
		return mLongClickListener;
	}
}
