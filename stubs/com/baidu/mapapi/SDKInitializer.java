// Stand-in for the Baidu map SDK, which is not served here: its start-up call. The stand-in map
// needs no set-up, so it only notes that the SDK was started.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static boolean sInitialized;

	public static void initialize(Context context) {
		sInitialized = true;
	}
}
