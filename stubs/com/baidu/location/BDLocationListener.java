// Stand-in for the Baidu location SDK, which is not served here: the callback a LocationClient
// reports its fix to.
package com.baidu.location;

public interface BDLocationListener {
	/** Called on the main thread; location is null when no fix could be had. */
	void onReceiveLocation(BDLocation location);
}
