/*
 * Device and app description as public mutable fields with no accessors.
 */
package com.fensano.zainar.net.pojo;

public class UpdateRequest {
	public int Platform;
	public String DeviceModel;
	public String OSVersion;
	public String AppVersion;
	public String Device;
	public String MID;
}
