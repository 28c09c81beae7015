/*
 * Holds one member's record for a group as the plain field values of a status update result: ids,
 * admin and acceptance flags, request time, current status, its expiry, location and the
 * last-update times of status and location. Each field has a getter and setter that only read or
 * assign it, with no checks or conversion.
 */
package com.fensano.zainar.net.pojo;

public class SendStatusToServerResult {

	private int Id;
	private String GroupId;
	private int UserId;	
	/**
	 * IsAdmin and IsAccepted are ints rather than booleans, and the setters accept any int value
	 * without a range check.
	 */
	private int IsAdmin;
	private int IsAccepted;
	/**
	 * The time values here and below are kept as Strings; this class never parses or validates
	 * them.
	 */
	private String RequestTime;
	
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public String getGroupId() {
		return GroupId;
	}
	public void setGroupId(String groupId) {
		GroupId = groupId;
	}
	public int getUserId() {
		return UserId;
	}
	public void setUserId(int userId) {
		UserId = userId;
	}
	
	
	
	/**
	 * Declaring this field among the accessors, and the four fields further down after the methods
	 * that use them, is legal Java because member order does not affect method bodies.
	 */
	private int CurrentStatus;	
	public int getCurrentStatus() {
		return CurrentStatus;
	}
	public void setCurrentStatus(int currentStatus) {
		CurrentStatus = currentStatus;
	}
	public String getExpirationOfCurrentStatus() {
		return ExpirationOfCurrentStatus;
	}
	public void setExpirationOfCurrentStatus(String expirationOfCurrentStatus) {
		ExpirationOfCurrentStatus = expirationOfCurrentStatus;
	}
	public String getCurrentLocation() {
		return CurrentLocation;
	}
	public void setCurrentLocation(String currentLocation) {
		CurrentLocation = currentLocation;
	}
	public String getLastUpdatedTimeOfStatus() {
		return LastUpdatedTimeOfStatus;
	}
	public void setLastUpdatedTimeOfStatus(String lastUpdatedTimeOfStatus) {
		LastUpdatedTimeOfStatus = lastUpdatedTimeOfStatus;
	}
	public String getLastUpdatedTimeOfLocation() {
		return LastUpdatedTimeOfLocation;
	}
	public void setLastUpdatedTimeOfLocation(String lastUpdatedTimeOfLocation) {
		LastUpdatedTimeOfLocation = lastUpdatedTimeOfLocation;
	}
	private String ExpirationOfCurrentStatus;
	private String CurrentLocation;
	private String LastUpdatedTimeOfStatus;
	private String LastUpdatedTimeOfLocation;
	public int getIsAdmin() {
		return IsAdmin;
	}
	public void setIsAdmin(int isAdmin) {
		IsAdmin = isAdmin;
	}
	public int getIsAccepted() {
		return IsAccepted;
	}
	public void setIsAccepted(int isAccepted) {
		IsAccepted = isAccepted;
	}
	public String getRequestTime() {
		return RequestTime;
	}
	public void setRequestTime(String requestTime) {
		RequestTime = requestTime;
	}
	
	
}
