// Stand-in for the Baidu location SDK, which is not served here: the client's options, kept as
// plain data (the stand-in reports one fix whatever they say).
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	int scanSpan;
	boolean needLocationDescribe;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedLocationDescribe(boolean need) {
		this.needLocationDescribe = need;
	}
}
