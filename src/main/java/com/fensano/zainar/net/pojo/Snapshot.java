/*
 * Pairs a SyncOn string with an UnfinishedActivity object, using plain getters and setters.
 */
package com.fensano.zainar.net.pojo;

public class Snapshot {
	private String SyncOn;
	
	public String getSyncOn() {
		return SyncOn;
	}

	public void setSyncOn(String syncOn) {
		SyncOn = syncOn;
	}

	public UnfinishedActivity getUnfinishedActivity() {
		return UnfinishedActivity;
	}

	public void setUnfinishedActivity(UnfinishedActivity unfinishedActivity) {
		UnfinishedActivity = unfinishedActivity;
	}

	/**
	 * The field shares its name with its type; inside the accessors the bare name refers to the
	 * field, because a variable takes precedence over a type there.
	 */
	private UnfinishedActivity UnfinishedActivity;
	

}
