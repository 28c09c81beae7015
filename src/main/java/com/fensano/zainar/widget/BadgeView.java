package com.fensano.zainar.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Red count badge drawn over the top right corner of a target view. It lives in the overlay of the
 * target's parent, so the layout around the target is left as it is.
 */
public class BadgeView extends TextView {

	private View mTarget;

	public BadgeView(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(9 * density);
		setBackground(background);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (18 * density));
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
	}

	public void setTargetView(View target) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		mTarget = target;
		((ViewGroup) target.getParent()).getOverlay().add(this);
		target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				place();
			}
		});
		place();
	}

	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
		place();
	}

	private void place() {
		// 浮层不参与布局，每次内容或目标位置变化时自己摆放到目标右上角
		if (mTarget == null) {
			return;
		}
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measure(spec, spec);
		int right = mTarget.getRight();
		int top = mTarget.getTop();
		layout(right - getMeasuredWidth(), top, right, top + getMeasuredHeight());
	}
}
