package com.fensano.zainar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel-style picker: a vertical column of texts dragged by touch, the middle one being the
 * selected. When the finger lifts the column snaps to the nearest text and the listener gets it.
 */
public class PickerView extends View {

	/**
	 * Rows visible at once.
	 */
	private static final int VISIBLE_ROWS = 5;

	private List<String> mData = new ArrayList<String>();
	private int mSelected;
	private float mMoveLen;
	private float mLastY;
	private onSelectListener mSelectListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface onSelectListener {
		void onSelect(String text);
	}

	public PickerView(Context context) {
		super(context);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	public void setData(List<String> data) {
		mData = data;
		mSelected = Math.min(mSelected, Math.max(0, data.size() - 1));
		invalidate();
	}

	public void setSelected(int selected) {
		mSelected = selected;
		mMoveLen = 0;
		invalidate();
	}

	/**
	 * Index of the text in the middle.
	 */
	public int getSelectedIndex() {
		return mSelected;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (60 * density), widthMeasureSpec),
				resolveSize((int) (VISIBLE_ROWS * 36 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float rowHeight = (float) getHeight() / VISIBLE_ROWS;
		float centerY = getHeight() / 2f + mMoveLen;
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = -VISIBLE_ROWS / 2 - 1; i <= VISIBLE_ROWS / 2 + 1; i++) {
			int index = mSelected + i;
			if (index < 0 || index >= mData.size()) {
				continue;
			}
			float y = centerY + i * rowHeight;
			// 离中间越远字越小越淡
			float scale = Math.max(0, 1 - Math.abs(y - getHeight() / 2f) / (getHeight() / 2f));
			mPaint.setTextSize(rowHeight * (0.35f + 0.25f * scale));
			mPaint.setColor(Color.argb((int) (60 + 195 * scale), 0x33, 0x33, 0x33));
			canvas.drawText(mData.get(index), getWidth() / 2f, y - (mPaint.descent() + mPaint.ascent()) / 2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float rowHeight = (float) getHeight() / VISIBLE_ROWS;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				getParent().requestDisallowInterceptTouchEvent(true);
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				mMoveLen += event.getY() - mLastY;
				mLastY = event.getY();
				// 拖过半行就换到上一个或下一个
				while (mMoveLen > rowHeight / 2 && mSelected > 0) {
					mSelected--;
					mMoveLen -= rowHeight;
				}
				while (mMoveLen < -rowHeight / 2 && mSelected < mData.size() - 1) {
					mSelected++;
					mMoveLen += rowHeight;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mMoveLen = 0;
				invalidate();
				if (mSelectListener != null && mSelected < mData.size()) {
					mSelectListener.onSelect(mData.get(mSelected));
				}
				break;
		}
		return true;
	}
}
