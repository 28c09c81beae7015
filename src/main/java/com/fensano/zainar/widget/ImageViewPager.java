package com.fensano.zainar.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pager of the full-screen image screen; the same as HackyViewPager.
 */
public class ImageViewPager extends HackyViewPager {

	public ImageViewPager(Context context) {
		super(context);
	}

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
