// Stand-in for the Fresco SDK, which is not served here: how good a decoded scan is.
package com.facebook.imagepipeline.image;

public interface QualityInfo {
	int getQuality();

	boolean isOfGoodEnoughQuality();

	boolean isOfFullQuality();
}
