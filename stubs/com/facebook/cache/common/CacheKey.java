// Stand-in for the Fresco SDK, which is not served here: the key of a cached image, its URI.
package com.facebook.cache.common;

public class CacheKey {
	private final String mUriString;

	public CacheKey(String uriString) {
		mUriString = uriString;
	}

	public String getUriString() {
		return mUriString;
	}
}
