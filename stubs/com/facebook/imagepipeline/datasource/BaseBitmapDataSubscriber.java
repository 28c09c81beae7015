// Stand-in for the Fresco SDK, which is not served here: hands a fetch's bitmap (null when
// nothing was found) to onNewResultImpl.
package com.facebook.imagepipeline.datasource;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

public abstract class BaseBitmapDataSubscriber implements DataSubscriber<CloseableReference<CloseableImage>> {
	@Override
	public void onNewResult(DataSource<CloseableReference<CloseableImage>> dataSource) {
		CloseableReference<CloseableImage> result = dataSource.getResult();
		onNewResultImpl(result == null || result.get() == null ? null : result.get().getUnderlyingBitmap());
	}

	protected abstract void onNewResultImpl(Bitmap bitmap);

	/** Not called here: a cache fetch that finds nothing ends with a null bitmap. */
	protected abstract void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource);
}
