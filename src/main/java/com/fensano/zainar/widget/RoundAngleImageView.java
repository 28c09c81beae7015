package com.fensano.zainar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to a rounded rectangle, background included.
 */
public class RoundAngleImageView extends ImageView {

	private final Path mPath = new Path();
	private final RectF mRect = new RectF();
	/**
	 * Corner radius in pixels.
	 */
	protected float mRadius;

	public RoundAngleImageView(Context context) {
		super(context);
		mRadius = 5 * getResources().getDisplayMetrics().density;
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 5 * getResources().getDisplayMetrics().density;
	}

	@Override
	public void draw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		int count = canvas.save();
		canvas.clipPath(mPath);
		super.draw(canvas);
		canvas.restoreToCount(count);
	}
}
