package com.fensano.zainar.widget.photoview;

import android.view.View;

/**
 * A tap on the photo itself; x and y are the tap's place in the photo, from 0 to 1.
 */
public interface OnPhotoTapListener {
	void onPhotoTap(View view, float x, float y);
}
