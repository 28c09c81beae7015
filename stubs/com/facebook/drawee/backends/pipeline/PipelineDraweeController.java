// Stand-in for the Fresco SDK, which is not served here: shows its requests' images in the
// view, through Universal Image Loader (which also caches them) when that is initialised, else
// by decoding file and content URIs itself; res://<package>/<id> URIs show the resource.
package com.facebook.drawee.backends.pipeline;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;

public class PipelineDraweeController implements DraweeController {
	private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	private static int sLastId;

	private final String mId = String.valueOf(++sLastId);
	private final ImageRequest[] mRequests;
	/** true: the first request that loads is final; false: each request replaces the one before (low-res, then final). */
	private final boolean mFirstAvailable;
	private final ControllerListener mListener;
	private SimpleDraweeView mView;

	PipelineDraweeController(ImageRequest[] requests, boolean firstAvailable, ControllerListener listener) {
		mRequests = requests;
		mFirstAvailable = firstAvailable;
		mListener = listener;
	}

	@Override
	public void onAttach(SimpleDraweeView view) {
		mView = view;
		load(0);
	}

	private void load(final int index) {
		Uri uri = mRequests[index] == null ? null : mRequests[index].getSourceUri();
		boolean uil = ImageLoader.getInstance().isInited();
		if (uil && uri != null && !"res".equals(uri.getScheme())) {
			ImageLoader.getInstance().displayImage(uri.toString(), mView, OPTIONS, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					// An empty URI completes without a bitmap.
					onResult(index, bitmap == null ? null : new CloseableImage(bitmap, bitmap.getWidth(), bitmap.getHeight()),
							new IOException("no image at " + imageUri));
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					onResult(index, null, new IOException(String.valueOf(failReason.getType()), failReason.getCause()));
				}
			});
			return;
		}
		if (uil) {
			ImageLoader.getInstance().cancelDisplayTask(mView);
		}
		CloseableImage image = null;
		Exception error = null;
		try {
			if ("res".equals(uri.getScheme())) {
				mView.setImageResource(Integer.parseInt(uri.getLastPathSegment()));
				Drawable drawable = mView.getDrawable();
				image = new CloseableImage(null, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			} else {
				InputStream in = mView.getContext().getContentResolver().openInputStream(uri);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap == null) {
					throw new IOException("cannot decode " + uri);
				}
				mView.setImageBitmap(bitmap);
				image = new CloseableImage(bitmap, bitmap.getWidth(), bitmap.getHeight());
			}
		} catch (Exception e) {
			error = e;
		}
		onResult(index, image, error);
	}

	/** image is null when the request failed with error. */
	private void onResult(int index, CloseableImage image, Throwable error) {
		// A view that has taken another controller since no longer shows this one's images.
		if (mView.getController() != this) {
			return;
		}
		if (index < mRequests.length - 1 && (image == null || !mFirstAvailable)) {
			load(index + 1);
		} else if (mListener != null && image != null) {
			mListener.onFinalImageSet(mId, image, null);
		} else if (mListener != null) {
			mListener.onFailure(mId, error);
		}
	}
}
