/*
 * Holds the body of a notification message: source, tip, photo, group id and start time strings, a
 * quit-group flag, activity, admin and user ids, and a timestamp string. Each field has its own
 * getter and setter, and none depends on another. Unset int fields read 0, and unset strings read
 * null.
 */
package com.fensano.zainar.net.pojo;

public class MsgBody {
	private String Source;
	
	private String Tip,Photo,GroupId,StartTime;
	private boolean IsQuitGroup;
	private int ActivityId, AdminId, UserId;
    /**
     * Kept as a string, unlike the long Timestamp in MyGroupsResult.
     */
    private String Timestamp;
	
	
	
	public int getAdminId() {
		return AdminId;
	}

	public void setAdminId(int adminId) {
		AdminId = adminId;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public boolean isIsQuitGroup() {
		return IsQuitGroup;
	}

	public void setIsQuitGroup(boolean isQuitGroup) {
		IsQuitGroup = isQuitGroup;
	}

	public String getTimestamp() {
		return Timestamp;
	}

	public void setTimestamp(String timestamp) {
		Timestamp = timestamp;
	}

	public String getSource() {
		return Source;
	}
	
	

	public String getTip() {
		return Tip;
	}

	public String getPhoto() {
		return Photo;
	}

	public String getGroupId() {
		return GroupId;
	}

	public int getActivityId() {
		return ActivityId;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setSource(String Source) {
		this.Source = Source;
	}

	
	
	public void setTip(String Tip) {
		this.Tip = Tip;
	}

	public void setPhoto(String Photo) {
		this.Photo = Photo;
	}

	public void setGroupId(String GroupId) {
		this.GroupId = GroupId;
	}

	public void setActivityId(int ActivityId) {
		this.ActivityId = ActivityId;
	}

	public void setStartTime(String startTime) {
		this.StartTime = startTime;
	}
}
