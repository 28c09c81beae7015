// Stand-in for the Baidu location SDK, which is not served here (it needs a device and a location
// server). The device's position comes from the system property app.location, as
// "latitude,longitude" or "latitude,longitude,address". start() reports one fix to the
// registered listeners on the main looper; with the property unset or unreadable it reports null,
// which is how the callers see a failed location.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption mOption;
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A client stopped before the fix arrives reports nothing.
				if (!mStarted) {
					return;
				}
				BDLocation location = lastKnown();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** The position the app.location setting gives, or null when it is unset or unreadable. */
	public static BDLocation lastKnown() {
		String value = System.getProperty("app.location");
		if (value == null) {
			return null;
		}
		String[] parts = value.split(",", 3);
		if (parts.length < 2) {
			return null;
		}
		try {
			return new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
					parts.length > 2 ? parts[2].trim() : null);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
