// Stand-in for the Fresco SDK, which is not served here: how a SimpleDraweeView draws its image, kept as data.
package com.facebook.drawee.generic;

public class GenericDraweeHierarchy {
	private RoundingParams mRoundingParams;

	public void setRoundingParams(RoundingParams roundingParams) {
		mRoundingParams = roundingParams;
	}
}
