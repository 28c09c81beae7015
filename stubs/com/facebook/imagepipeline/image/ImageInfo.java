// Stand-in for the Fresco SDK, which is not served here: the size of a loaded image.
package com.facebook.imagepipeline.image;

public interface ImageInfo {
	int getWidth();

	int getHeight();
}
