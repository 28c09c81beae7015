// Stand-in for the Fresco SDK, which is not served here: makes a request's cache key from its URI.
package com.facebook.imagepipeline.cache;

import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.request.ImageRequest;

public class DefaultCacheKeyFactory {
	private static final DefaultCacheKeyFactory sInstance = new DefaultCacheKeyFactory();

	public static DefaultCacheKeyFactory getInstance() {
		return sInstance;
	}

	public CacheKey getEncodedCacheKey(ImageRequest request) {
		return new CacheKey(request.getSourceUri().toString());
	}
}
