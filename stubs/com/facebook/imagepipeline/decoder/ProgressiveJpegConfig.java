// Stand-in for the Fresco SDK, which is not served here: which progressive JPEG scans to decode.
package com.facebook.imagepipeline.decoder;

import com.facebook.imagepipeline.image.QualityInfo;

public interface ProgressiveJpegConfig {
	int getNextScanNumberToDecode(int scanNumber);

	QualityInfo getQualityInfo(int scanNumber);
}
