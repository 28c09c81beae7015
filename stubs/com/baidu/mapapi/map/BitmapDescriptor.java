// Stand-in for the Baidu map SDK, which is not served here: an image put on the map, kept as the
// drawable resource or the view it was made from (nothing is rendered).
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	private final int mResourceId;
	private final View mView;

	BitmapDescriptor(int resourceId, View view) {
		mResourceId = resourceId;
		mView = view;
	}

	public int getResourceId() {
		return mResourceId;
	}

	public View getView() {
		return mView;
	}
}
