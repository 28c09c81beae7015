// Stand-in for the RongCloud IM kit, which is not served here: an entry of the chat input bar.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {
	private final RongContext mContext;

	public InputProvider(RongContext context) {
		mContext = context;
	}

	public RongContext getContext() {
		return mContext;
	}

	/** An entry of the input bar's extension panel. */
	public static abstract class ExtendProvider extends InputProvider {
		public ExtendProvider(RongContext context) {
			super(context);
		}
	}
}
