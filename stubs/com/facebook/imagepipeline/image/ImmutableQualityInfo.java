// Stand-in for the Fresco SDK, which is not served here: a QualityInfo holding given values.
package com.facebook.imagepipeline.image;

public class ImmutableQualityInfo implements QualityInfo {
	private final int mQuality;
	private final boolean mGoodEnough;
	private final boolean mFullQuality;

	private ImmutableQualityInfo(int quality, boolean goodEnough, boolean fullQuality) {
		mQuality = quality;
		mGoodEnough = goodEnough;
		mFullQuality = fullQuality;
	}

	public static QualityInfo of(int quality, boolean isOfGoodEnoughQuality, boolean isOfFullQuality) {
		return new ImmutableQualityInfo(quality, isOfGoodEnoughQuality, isOfFullQuality);
	}

	@Override
	public int getQuality() {
		return mQuality;
	}

	@Override
	public boolean isOfGoodEnoughQuality() {
		return mGoodEnough;
	}

	@Override
	public boolean isOfFullQuality() {
		return mFullQuality;
	}
}
