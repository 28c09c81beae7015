// Stand-in for the Fresco SDK, which is not served here: builds an ImageRequest.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequestBuilder {
	private final Uri mSourceUri;
	private boolean mProgressiveRenderingEnabled;

	private ImageRequestBuilder(Uri sourceUri) {
		mSourceUri = sourceUri;
	}

	public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
		return new ImageRequestBuilder(uri);
	}

	public ImageRequestBuilder setProgressiveRenderingEnabled(boolean enabled) {
		mProgressiveRenderingEnabled = enabled;
		return this;
	}

	public ImageRequest build() {
		return new ImageRequest(mSourceUri, mProgressiveRenderingEnabled);
	}
}
