// Stand-in for the RongCloud IM kit, which is not served here: a provider that shows one kind of
// message.
package io.rong.imkit.widget.provider;

import android.text.Spannable;

import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {
	abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {
		/** A one-line summary of the message body, e.g. for a notification. */
		public abstract Spannable getContentSummary(T data);
	}
}
