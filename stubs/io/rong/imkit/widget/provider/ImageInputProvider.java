// Stand-in for the RongCloud IM kit, which is not served here: the "send a photo" entry of the
// chat input bar's extension panel.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class ImageInputProvider extends InputProvider.ExtendProvider {
	public ImageInputProvider(RongContext context) {
		super(context);
	}
}
