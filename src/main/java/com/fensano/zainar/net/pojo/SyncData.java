/*
 * Bundles a DeltaData object, an int array of sync data types and a snapshot string, each with a
 * plain getter and setter.
 */
package com.fensano.zainar.net.pojo;

public class SyncData {
	private DeltaData DeltaData;
	private int[] SyncDataTypes;
	/**
	 * This is a String, not the Snapshot class from this package.
	 */
	private String Snapshot;
	
	public DeltaData getDeltaData() {
		return DeltaData;
	}
	public void setDeltaData(DeltaData deltaData) {
		DeltaData = deltaData;
	}
	
	public int[] getSyncDataTypes() {
		// Returns the array itself, so element changes by a caller alter this object's data.
		return SyncDataTypes;
	}
	public void setSyncDataTypes(int[] syncDataTypes) {
		SyncDataTypes = syncDataTypes;
	}
	public String getSnapshot() {
		return Snapshot;
	}
	public void setSnapshot(String snapshot) {
		Snapshot = snapshot;
	}
}
