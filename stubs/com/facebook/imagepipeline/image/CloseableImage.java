// Stand-in for the Fresco SDK, which is not served here: a loaded image (its bitmap, null for a
// resource, and its size).
package com.facebook.imagepipeline.image;

import android.graphics.Bitmap;

public class CloseableImage implements ImageInfo {
	private final Bitmap mBitmap;
	private final int mWidth;
	private final int mHeight;

	public CloseableImage(Bitmap bitmap, int width, int height) {
		mBitmap = bitmap;
		mWidth = width;
		mHeight = height;
	}

	public Bitmap getUnderlyingBitmap() {
		return mBitmap;
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}
}
