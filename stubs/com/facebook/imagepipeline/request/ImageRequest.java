// Stand-in for the Fresco SDK, which is not served here: what to load, by URI.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequest {
	private final Uri mSourceUri;
	/** Kept as given: Universal Image Loader decodes the whole image at once. */
	private final boolean mProgressiveRenderingEnabled;

	ImageRequest(Uri sourceUri, boolean progressiveRenderingEnabled) {
		mSourceUri = sourceUri;
		mProgressiveRenderingEnabled = progressiveRenderingEnabled;
	}

	public static ImageRequest fromUri(Uri uri) {
		return uri == null ? null : new ImageRequest(uri, false);
	}

	public Uri getSourceUri() {
		return mSourceUri;
	}
}
