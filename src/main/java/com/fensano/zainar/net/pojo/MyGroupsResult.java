/*
 * Describes one group entry: two ids (Id and IMGroupId), name, number, photo, a role int, latest
 * news, a request count, a group type, a quit flag and a long timestamp. Every method reads or
 * writes one field, with no checks or derived values.
 */
package com.fensano.zainar.net.pojo;

public class MyGroupsResult {

	/**
	 * A long, unlike the string timestamp that MsgBody carries; it reads 0 until set.
	 */
	private long Timestamp;
	private String Id, Photo, GroupName;
	private int Role;
	private String GroupNumber,LatestNews,IMGroupId;
	private int RequestCount,GroupType;
	private boolean IsQuited;

	public String getIMGroupId() {
		return IMGroupId;
	}

	/**
	 * Writes IMGroupId, which is stored apart from Id, so setting one leaves the other unchanged.
	 */
	public void setIMGroupId(String mIMGroupId) {
		this.IMGroupId = mIMGroupId;
	}

	public String getLatestNews() {
		return LatestNews;
	}

	public void setLatestNews(String latestNews) {
		LatestNews = latestNews;
	}

	public boolean isIsQuited() {
		return IsQuited;
	}

	public void setIsQuited(boolean isQuited) {
		IsQuited = isQuited;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		GroupName = groupName;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public int getRole() {
		return Role;
	}

	public void setRole(int role) {
		Role = role;
	}

	public String getGroupNumber() {
		return GroupNumber;
	}

	public void setGroupNumber(String groupNumber) {
		GroupNumber = groupNumber;
	}

	public int getRequestCount() {
		return RequestCount;
	}

	public void setRequestCount(int requestCount) {
		RequestCount = requestCount;
	}

	public int getGroupType() {
		return GroupType;
	}

	public void setGroupType(int groupType) {
		GroupType = groupType;
	}

	public long getTimestamp() {
		return Timestamp;
	}

	public void setTimestamp(long timestamp) {
		Timestamp = timestamp;
	}

	

}
