// Stand-in for the handmark PullToRefresh library, which is not served here: a vertical
// LinearLayout holding a list (the refreshable view) and a row that shows the last-updated label
// while refreshing. There is no pull animation: setRefreshing, or a drag down from the top of the
// list when the mode is PULL_FROM_START, starts a refresh; a scroll that stops with the last item
// in view tells the OnLastItemVisibleListener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** The row shown while refreshing; it has no height otherwise. */
	public static class LoadingLayout extends FrameLayout {
		private final TextView mLabel;

		LoadingLayout(Context context) {
			super(context);
			mLabel = new TextView(context);
			mLabel.setGravity(Gravity.CENTER);
			mLabel.setVisibility(GONE);
			addView(mLabel, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			mLabel.setText(label);
		}
	}

	private final LoadingLayout mLoadingLayout;
	private final T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mRefreshing;
	private float mDownY;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mLoadingLayout = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		// The list puts the row inside itself, as its first header row.
		if (!(mRefreshableView instanceof ListView)) {
			addView(mLoadingLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		((AbsListView) mRefreshableView).setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean mLastItemVisible;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
					mOnLastItemVisibleListener.onLastItemVisible();
				}
			}
		});
	}

	/** Makes the view to refresh, with the attributes given to this one. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public LoadingLayout getLoadingLayoutProxy() {
		return mLoadingLayout;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		((AdapterView<?>) mRefreshableView).setOnItemClickListener(listener);
	}

	/** Shows the refreshing row and calls the OnRefreshListener, unless a refresh is under way. */
	public void setRefreshing(boolean doScroll) {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mLoadingLayout.mLabel.setVisibility(VISIBLE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mLoadingLayout.mLabel.setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A drag that starts with the list at its top and goes down by four touch slops is a pull.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			AbsListView list = (AbsListView) mRefreshableView;
			boolean atTop = list.getChildCount() == 0
					|| list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
			mDownY = atTop ? ev.getY() : Float.NaN;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mMode == Mode.PULL_FROM_START
				&& ev.getY() - mDownY > 4 * ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			setRefreshing(true);
		}
		return super.dispatchTouchEvent(ev);
	}
}
