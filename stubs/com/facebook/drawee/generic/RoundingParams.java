// Stand-in for the Fresco SDK, which is not served here: how the image's corners are rounded, kept as data.
package com.facebook.drawee.generic;

public class RoundingParams {
	private boolean mRoundAsCircle;
	private float mCornersRadius;

	public static RoundingParams asCircle() {
		RoundingParams params = new RoundingParams();
		params.mRoundAsCircle = true;
		return params;
	}

	public static RoundingParams fromCornersRadius(float radius) {
		RoundingParams params = new RoundingParams();
		params.mCornersRadius = radius;
		return params;
	}
}
