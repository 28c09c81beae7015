/*
 * Holds a group's settings as plain state: name, number, id and photo strings, status and location
 * permission ints, a type int and an accepted flag.
 */
package com.fensano.zainar.net.pojo;

public class GroupInfo {

	private int AllowGetStatus, AllowGetLocation, GroupType;
	private String GroupName, GroupNumber,GroupId,Photo;
	private boolean IsAccepted;

	public String getGroupNumber() {
		return GroupNumber;
	}

	public void setGroupNumber(String groupNumber) {
		GroupNumber = groupNumber;
	}

	public String getGroupId() {
		return GroupId;
	}

	public void setGroupId(String groupId) {
		GroupId = groupId;
	}

	public boolean isIsAccepted() {
		return IsAccepted;
	}

	public void setIsAccepted(boolean isAccepted) {
		IsAccepted = isAccepted;
	}

	public int getGroupType() {
		return GroupType;
	}

	public void setGroupType(int groupType) {
		GroupType = groupType;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		GroupName = groupName;
	}

	public int getAllowGetStatus() {
		return AllowGetStatus;
	}

	public void setAllowGetStatus(int allowGetStatus) {
		AllowGetStatus = allowGetStatus;
	}

	public int getAllowGetLocation() {
		return AllowGetLocation;
	}

	public void setAllowGetLocation(int allowGetLocation) {
		AllowGetLocation = allowGetLocation;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	/**
	 * Overwrites this object's name, both permission ints, photo and type from the arguments.
	 * GroupNumber, GroupId and IsAccepted keep their current values.
	 */
	public void cloneGroupInfo(GroupInfo groupInfo, String groupName,int AllowGetStatus, 
			int AllowGetLocation,String photo,int groupType) {
		setGroupName(groupName);
		// The parameters shadow the fields of the same name, so the setters are what write the
		// fields here.
		setAllowGetLocation(AllowGetLocation);
		setAllowGetStatus(AllowGetStatus);
		setPhoto(photo);	
		setGroupType(groupType);
	}

}
