// Stand-in for the Baidu location SDK, which is not served here: one location fix, as plain data.
package com.baidu.location;

public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;
	private final String mAddrStr;

	public BDLocation(double latitude, double longitude, String addrStr) {
		mLatitude = latitude;
		mLongitude = longitude;
		mAddrStr = addrStr;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** The setting gives no altitude. */
	public double getAltitude() {
		return 0;
	}

	/** The setting gives no city. */
	public String getCity() {
		return null;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
