/*
 * Public fields for one group; Id is a String, and GroupType is an int defaulting to 0.
 */
package com.fensano.zainar.net.pojo;

public class SearchGroup {
	public String Id;
	public String GroupName;
	public String Photo;
	public String GroupNumber;
	public int GroupType;
}
