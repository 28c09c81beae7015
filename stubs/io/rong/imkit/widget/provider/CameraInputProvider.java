// Stand-in for the RongCloud IM kit, which is not served here: the "take a photo" entry of the
// chat input bar's extension panel.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class CameraInputProvider extends InputProvider.ExtendProvider {
	public CameraInputProvider(RongContext context) {
		super(context);
	}
}
