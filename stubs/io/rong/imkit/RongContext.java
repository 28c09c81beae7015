// Stand-in for the RongCloud IM kit, which is not served here: the kit's shared context, which
// hands out the message templates (providers) that summarise a message body.
package io.rong.imkit;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

public class RongContext {
	private static final RongContext sInstance = new RongContext();

	public static RongContext getInstance() {
		return sInstance;
	}

	/** No message template is registered in this stand-in, so there is none for any body type. */
	public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
		return null;
	}
}
