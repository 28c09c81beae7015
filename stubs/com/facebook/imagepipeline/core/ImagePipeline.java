// Stand-in for the Fresco SDK, which is not served here: the pipeline's caches, which are
// Universal Image Loader's (PipelineDraweeController loads through it).
package com.facebook.imagepipeline.core;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

public class ImagePipeline {
	/** Looks only in the memory cache; the result is null when the image is not there. */
	public DataSource<CloseableReference<CloseableImage>> fetchImageFromBitmapCache(ImageRequest request, Object callerContext) {
		CloseableReference<CloseableImage> result = null;
		if (ImageLoader.getInstance().isInited()) {
			List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(request.getSourceUri().toString(),
					ImageLoader.getInstance().getMemoryCache());
			if (!bitmaps.isEmpty()) {
				Bitmap bitmap = bitmaps.get(0);
				result = new CloseableReference<CloseableImage>(new CloseableImage(bitmap, bitmap.getWidth(), bitmap.getHeight()));
			}
		}
		return new DataSource<CloseableReference<CloseableImage>>(result);
	}

	/** Clears the memory and the disk cache. */
	public void clearCaches() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
		}
	}
}
