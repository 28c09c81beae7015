package com.fensano.zainar.net.pojo;

/**
 * @describe：use for the gps location
 */
public class Location {
	/**
	 * Both default to 0.0, so an unset Location cannot be told apart from the point 0,0.
	 */
	public double latitude;
	public double longitude;
}
