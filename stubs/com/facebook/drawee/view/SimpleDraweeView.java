// Stand-in for the Fresco SDK, which is not served here: an ImageView that shows the image of
// its controller (see PipelineDraweeController) and keeps its hierarchy and aspect ratio.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public class SimpleDraweeView extends ImageView {
	private GenericDraweeHierarchy mHierarchy;
	private DraweeController mController;
	private float mAspectRatio;

	public SimpleDraweeView(Context context) {
		this(context, null);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fresco crops the image to the view by default.
		setScaleType(ScaleType.CENTER_CROP);
		mHierarchy = new GenericDraweeHierarchyBuilder(getResources()).build();
	}

	public GenericDraweeHierarchy getHierarchy() {
		return mHierarchy;
	}

	public void setHierarchy(GenericDraweeHierarchy hierarchy) {
		mHierarchy = hierarchy;
	}

	public DraweeController getController() {
		return mController;
	}

	public void setController(DraweeController controller) {
		mController = controller;
		if (controller != null) {
			controller.onAttach(this);
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequest.fromUri(uri)).build());
	}

	/** Width / height; with a wrap_content height the height follows from the measured width. */
	public void setAspectRatio(float aspectRatio) {
		mAspectRatio = aspectRatio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ViewGroup.LayoutParams params = getLayoutParams();
		if (mAspectRatio > 0 && params != null && params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
			setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() / mAspectRatio));
		}
	}
}
