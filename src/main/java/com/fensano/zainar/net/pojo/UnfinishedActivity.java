/*
 * Holds a group string and an activity string with plain accessors.
 */
package com.fensano.zainar.net.pojo;

public class UnfinishedActivity {
	private String Group;
	private String Activity;
	
	public String getGroup() {
		return Group;
	}
	public void setGroup(String group) {
		Group = group;
	}
	public String getActivity() {
		return Activity;
	}
	public void setActivity(String activity) {
		Activity = activity;
	}

}
