// Stand-in for the Fresco SDK, which is not served here: the entry point, keeping the
// configuration it is given. Images are loaded by Universal Image Loader (see PipelineDraweeController).
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class Fresco {
	private static final ImagePipeline sImagePipeline = new ImagePipeline();
	private static Context sContext;
	private static ImagePipelineConfig sConfig;

	public static void initialize(Context context, ImagePipelineConfig config) {
		sContext = context.getApplicationContext();
		sConfig = config;
	}

	public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
		return new PipelineDraweeControllerBuilder();
	}

	public static ImagePipeline getImagePipeline() {
		return sImagePipeline;
	}
}
