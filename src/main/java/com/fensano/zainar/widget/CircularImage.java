package com.fensano.zainar.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ImageView clipped to a circle: a RoundAngleImageView whose radius is half its shorter side.
 */
public class CircularImage extends RoundAngleImageView {

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mRadius = Math.min(w, h) / 2f;
	}
}
