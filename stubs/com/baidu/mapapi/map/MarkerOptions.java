// Stand-in for the Baidu map SDK, which is not served here: a marker, as plain data.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions {
	public enum MarkerAnimateType {
		drop
	}

	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private MarkerAnimateType mAnimateType;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public MarkerOptions animateType(MarkerAnimateType type) {
		mAnimateType = type;
		return this;
	}
}
