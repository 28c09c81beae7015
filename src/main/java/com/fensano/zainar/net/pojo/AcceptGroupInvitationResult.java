/*
 * Holds one group membership record returned after a group invitation is accepted. It carries the
 * membership id, group and user ids, int admin and acceptance flags, current status and location,
 * and several timestamps kept as unparsed strings.
 */
package com.fensano.zainar.net.pojo;

/**
 * 接受群邀请入群返回对象
 */
public class AcceptGroupInvitationResult
{
	/**
	 * The trailing samples show JSON keys that match the field names case for case, so renaming a
	 * field breaks its mapping.
	 */
	private int Id;//  "Id": 0,
	/**
	 * GroupId is text while Id and UserId are ints, so group ids are not parsed as numbers.
	 */
	private String GroupId;//  "GroupId": "string",
	private int UserId;//  "UserId": 0,
	/**
	 * IsAdmin and IsAccepted are ints, as in the sample, not booleans.
	 */
	private int IsAdmin;//  "IsAdmin": 0,
	private int IsAccepted;//  "IsAccepted": 0,
	/**
	 * RequestTime and the other time fields stay raw strings; any date parsing happens elsewhere.
	 */
	private String RequestTime;
	private int CurrentStatus;//  "CurrentStatus": 0,
	private String ExpirationOfCurrentStatus;
	private String CurrentLocation;//  "CurrentLocation": "string",
	private String LastUpdatedTimeOfStatus;
	private String LastUpdatedTimeOfLocation;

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
}
