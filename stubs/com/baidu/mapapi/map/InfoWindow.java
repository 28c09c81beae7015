// Stand-in for the Baidu map SDK, which is not served here: a window shown above a point, as
// plain data.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	private final BitmapDescriptor mBitmap;
	private final LatLng mPosition;
	private final int mYOffset;
	private final OnInfoWindowClickListener mListener;

	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		mBitmap = bitmap;
		mPosition = position;
		mYOffset = yOffset;
		mListener = listener;
	}

	public BitmapDescriptor getBitmapDescriptor() {
		return mBitmap;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public OnInfoWindowClickListener getListener() {
		return mListener;
	}
}
