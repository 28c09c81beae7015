// Stand-in for the Fresco SDK, which is not served here: a reference to a pipeline result until it is closed.
package com.facebook.common.references;

public class CloseableReference<T> {
	private T mValue;

	public CloseableReference(T value) {
		mValue = value;
	}

	public T get() {
		return mValue;
	}

	/** The bitmaps come from Universal Image Loader's memory cache, so closing only lets go. */
	public void close() {
		mValue = null;
	}

	public static void closeSafely(CloseableReference<?> ref) {
		if (ref != null) {
			ref.close();
		}
	}
}
