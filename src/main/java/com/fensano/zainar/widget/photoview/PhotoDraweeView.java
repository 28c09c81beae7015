package com.fensano.zainar.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * SimpleDraweeView that zooms: pinch or double tap to scale between getMinimumScale and
 * MAX_SCALE, drag to move a zoomed photo. A single tap goes to the photo tap listener when it
 * falls on the photo, else to the view tap listener; a long press to the long click listener.
 * The zoom is the view's own scale and translation.
 */
public class PhotoDraweeView extends SimpleDraweeView {

	private static final float MIN_SCALE = 1f, MID_SCALE = 2f, MAX_SCALE = 3f;

	private OnPhotoTapListener mPhotoTapListener;
	private OnViewTapListener mViewTapListener;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;

	public PhotoDraweeView(Context context) {
		super(context);
		init();
	}

	public PhotoDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setScaleType(ScaleType.FIT_CENTER);
		mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// 手势按父视图坐标给出，换回视图自己的坐标
				float[] point = {e.getX(), e.getY()};
				Matrix inverse = new Matrix();
				getMatrix().invert(inverse);
				inverse.mapPoints(point);
				onTap(point[0], point[1]);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScaleX() > MIN_SCALE) {
					setScale(MIN_SCALE, true);
				} else {
					// 未放大时视图没有变换，以点按处为中心放大
					setScale(MID_SCALE, true);
					moveTo((getWidth() / 2f - e.getX()) * (MID_SCALE - 1), (getHeight() / 2f - e.getY()) * (MID_SCALE - 1), true, MID_SCALE);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				moveTo(getTranslationX() - distanceX, getTranslationY() - distanceY, false);
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				setScale(getScaleX() * detector.getScaleFactor(), false);
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	public float getMinimumScale() {
		return MIN_SCALE;
	}

	public void setScale(float scale, boolean animate) {
		scale = Math.max(MIN_SCALE, Math.min(scale, MAX_SCALE));
		if (animate) {
			animate().scaleX(scale).scaleY(scale);
		} else {
			setScaleX(scale);
			setScaleY(scale);
		}
		// 缩小后把位移收回到新的范围内
		moveTo(getTranslationX(), getTranslationY(), animate, scale);
	}

	/**
	 * A new image arrived (its size in pixels): show it whole again.
	 */
	public void update(int imageInfoWidth, int imageInfoHeight) {
		setScale(MIN_SCALE, false);
	}

	private void moveTo(float x, float y, boolean animate) {
		moveTo(x, y, animate, getScaleX());
	}

	private void moveTo(float x, float y, boolean animate, float scale) {
		float maxX = (scale - 1) * getWidth() / 2f, maxY = (scale - 1) * getHeight() / 2f;
		x = Math.max(-maxX, Math.min(x, maxX));
		y = Math.max(-maxY, Math.min(y, maxY));
		if (animate) {
			animate().translationX(x).translationY(y);
		} else {
			setTranslationX(x);
			setTranslationY(y);
		}
	}

	private void onTap(float x, float y) {
		Drawable drawable = getDrawable();
		if (drawable != null && mPhotoTapListener != null) {
			// 图片在视图中显示的区域
			RectF rect = new RectF(drawable.getBounds());
			getImageMatrix().mapRect(rect);
			rect.offset(getPaddingLeft(), getPaddingTop());
			if (rect.contains(x, y)) {
				mPhotoTapListener.onPhotoTap(this, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
				return;
			}
		}
		if (mViewTapListener != null) {
			mViewTapListener.onViewTap(this, x, y);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 放大时自己处理拖动，不让外层翻页
		if (getScaleX() > MIN_SCALE && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// 视图自身在缩放移动，手势按父视图坐标计算才稳定
		MotionEvent parentEvent = MotionEvent.obtain(event);
		parentEvent.transform(getMatrix());
		mScaleDetector.onTouchEvent(parentEvent);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(parentEvent);
		}
		parentEvent.recycle();
		return true;
	}
}
