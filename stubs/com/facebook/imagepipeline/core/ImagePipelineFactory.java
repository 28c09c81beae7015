// Stand-in for the Fresco SDK, which is not served here: reaches the pipeline's disk caches,
// which are Universal Image Loader's one disk cache.
package com.facebook.imagepipeline.core;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

public class ImagePipelineFactory {
	private static final ImagePipelineFactory sInstance = new ImagePipelineFactory();
	private final FileCache mFileCache = new FileCache();

	public static ImagePipelineFactory getInstance() {
		return sInstance;
	}

	public FileCache getMainFileCache() {
		return mFileCache;
	}

	public FileCache getSmallImageFileCache() {
		return mFileCache;
	}

	public static class FileCache {
		public boolean hasKey(CacheKey key) {
			return getResource(key) != null;
		}

		/** The cached file of the key's URI, or null. */
		public BinaryResource getResource(CacheKey key) {
			File file = ImageLoader.getInstance().isInited()
					? DiskCacheUtils.findInCache(key.getUriString(), ImageLoader.getInstance().getDiskCache()) : null;
			return file == null ? null : new FileBinaryResource(file);
		}
	}
}
