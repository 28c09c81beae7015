// Stand-in for the Fresco SDK, which is not served here: the pipeline's configuration, kept as given.
package com.facebook.imagepipeline.core;

import android.content.Context;

import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;

public class ImagePipelineConfig {
	private final Context mContext;
	private final ProgressiveJpegConfig mProgressiveJpegConfig;

	private ImagePipelineConfig(Builder builder) {
		mContext = builder.mContext;
		mProgressiveJpegConfig = builder.mProgressiveJpegConfig;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public static class Builder {
		private final Context mContext;
		private ProgressiveJpegConfig mProgressiveJpegConfig;

		private Builder(Context context) {
			mContext = context.getApplicationContext();
		}

		public Builder setProgressiveJpegConfig(ProgressiveJpegConfig config) {
			mProgressiveJpegConfig = config;
			return this;
		}

		public ImagePipelineConfig build() {
			return new ImagePipelineConfig(this);
		}
	}
}
