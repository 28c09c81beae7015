// Stand-in for the RongCloud IM SDK, which is not served here (it needs a messaging server). The
// client keeps the connection state, the token it connected with and the listeners the app sets.
// There is no server: a test hands an incoming message to the app with receive() and tells it of
// a connection change (e.g. KICKED_OFFLINE_BY_OTHER_CLIENT) with changeStatus().
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {
	public enum ErrorCode {
	}

	public static abstract class ConnectCallback {
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	public interface OnReceiveMessageListener {
		/** left: how many more received messages follow this one. */
		boolean onReceived(Message message, int left);
	}

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			CONNECTED, CONNECTING, DISCONNECTED, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
		}

		void onChanged(ConnectionStatus status);
	}

	private static final RongIMClient sInstance = new RongIMClient();

	private ConnectionStatusListener.ConnectionStatus mStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
	private String mToken;
	private OnReceiveMessageListener mReceiveListener;
	private ConnectionStatusListener mStatusListener;

	public static RongIMClient getInstance() {
		return sInstance;
	}

	public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
		return mStatus;
	}

	public String getToken() {
		return mToken;
	}

	public void setConnected(String token) {
		mToken = token;
		mStatus = ConnectionStatusListener.ConnectionStatus.CONNECTED;
	}

	public void disconnect() {
		mStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
	}

	public void logout() {
		disconnect();
		mToken = null;
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		sInstance.mReceiveListener = listener;
	}

	public static void setConnectionStatusListener(ConnectionStatusListener listener) {
		sInstance.mStatusListener = listener;
	}

	/** Delivers an incoming message to the app's listener; false when none is set. */
	public static boolean receive(Message message, int left) {
		OnReceiveMessageListener l = sInstance.mReceiveListener;
		return l != null && l.onReceived(message, left);
	}

	/** Sets the connection state and tells the app's status listener. */
	public static void changeStatus(ConnectionStatusListener.ConnectionStatus status) {
		sInstance.mStatus = status;
		if (sInstance.mStatusListener != null) {
			sInstance.mStatusListener.onChanged(status);
		}
	}
}
