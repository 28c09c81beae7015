package com.fensano.zainar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws the header of the current section above its rows. The adapter decides
 * through getPinnedHeaderState whether the header is hidden, shown or pushed up by the next
 * section, and fills it in configurePinnedHeader. configureHeaderView is called from the
 * adapter's onScroll.
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		// 0：隐藏，1：显示，2：被下一分组顶起
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	private static final int MAX_ALPHA = 255;

	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mWidthSpec, mHeightSpec;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		// 悬浮头会盖住渐隐边缘
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidthSpec = widthMeasureSpec;
		mHeightSpec = heightMeasureSpec;
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		int state = mAdapter.getPinnedHeaderState(position);
		int height = mHeaderView.getMeasuredHeight();
		switch (state) {
			case 0:
				mHeaderViewVisible = false;
				break;
			case 1:
				mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
				layoutHeader(0);
				mHeaderViewVisible = true;
				break;
			case 2:
				// 本组最后一行的底边把悬浮头往上推
				View firstView = getChildAt(0);
				if (firstView == null) {
					break;
				}
				int bottom = firstView.getBottom();
				int y = bottom < height ? bottom - height : 0;
				int alpha = bottom < height ? MAX_ALPHA * (height + y) / height : MAX_ALPHA;
				mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
				layoutHeader(y);
				mHeaderViewVisible = true;
				break;
		}
		invalidate();
	}

	private void layoutHeader(int top) {
		// 悬浮头不在视图树中，文字改变后要自己重新测量
		if (mHeaderView.isLayoutRequested()) {
			measureChild(mHeaderView, mWidthSpec, mHeightSpec);
		} else if (mHeaderView.getTop() == top) {
			return;
		}
		mHeaderView.layout(0, top, mHeaderView.getMeasuredWidth(), top + mHeaderView.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
