// Stand-in for the SMSSDK, which is not served here (it needs an SMS gateway). Asking a code for a
// number makes a random 4-digit code for it, which a test reads with lastCode(phone); submitting
// accepts that code alone for that number. Outcomes reach the registered EventHandlers on the
// main looper.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	private static final List<EventHandler> sHandlers = new ArrayList<EventHandler>();
	private static final Map<String, String> sCodes = new HashMap<String, String>();
	private static final SecureRandom sRandom = new SecureRandom();
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static void registerEventHandler(EventHandler handler) {
		synchronized (sHandlers) {
			sHandlers.add(handler);
		}
	}

	public static void unregisterEventHandler(EventHandler handler) {
		synchronized (sHandlers) {
			sHandlers.remove(handler);
		}
	}

	public static void unregisterAllEventHandler() {
		synchronized (sHandlers) {
			sHandlers.clear();
		}
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", sRandom.nextInt(10000));
		synchronized (sCodes) {
			sCodes.put(key(country, phone), code);
			sCodes.put(phone, code);
		}
		report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, phone);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String expected;
		synchronized (sCodes) {
			expected = sCodes.get(key(country, phone));
		}
		if (expected != null && expected.equals(code)) {
			report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
		} else {
			report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code"));
		}
	}

	/** The code last made for this phone number, or null. */
	public static String lastCode(String phone) {
		synchronized (sCodes) {
			return sCodes.get(phone);
		}
	}

	private static String key(String country, String phone) {
		return country + "-" + phone;
	}

	private static void report(final int event, final int result, final Object data) {
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				List<EventHandler> handlers;
				synchronized (sHandlers) {
					handlers = new ArrayList<EventHandler>(sHandlers);
				}
				for (EventHandler h : handlers) {
					h.afterEvent(event, result, data);
				}
			}
		});
	}
}
