// Stand-in for the Fresco SDK, which is not served here: builds a PipelineDraweeController.
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public class PipelineDraweeControllerBuilder {
	private ImageRequest mLowResImageRequest;
	private ImageRequest mImageRequest;
	private ImageRequest[] mFirstAvailableImageRequests;
	private ControllerListener mControllerListener;

	public PipelineDraweeControllerBuilder setLowResImageRequest(ImageRequest request) {
		mLowResImageRequest = request;
		return this;
	}

	public PipelineDraweeControllerBuilder setImageRequest(ImageRequest request) {
		mImageRequest = request;
		return this;
	}

	public PipelineDraweeControllerBuilder setFirstAvailableImageRequests(ImageRequest[] requests) {
		mFirstAvailableImageRequests = requests;
		return this;
	}

	/** The view keeps showing its image until the new controller's image arrives, old controller or not. */
	public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
		return this;
	}

	public PipelineDraweeControllerBuilder setControllerListener(ControllerListener listener) {
		mControllerListener = listener;
		return this;
	}

	/** Universal Image Loader shows the first frame of a GIF, so there is no animation to play. */
	public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlay) {
		return this;
	}

	public DraweeController build() {
		if (mFirstAvailableImageRequests != null) {
			return new PipelineDraweeController(mFirstAvailableImageRequests, true, mControllerListener);
		}
		ImageRequest[] requests = mLowResImageRequest == null ? new ImageRequest[] {mImageRequest}
				: new ImageRequest[] {mLowResImageRequest, mImageRequest};
		return new PipelineDraweeController(requests, false, mControllerListener);
	}
}
