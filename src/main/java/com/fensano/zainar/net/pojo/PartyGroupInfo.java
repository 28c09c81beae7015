/*
 * Carries one group's settings, sponsor and member list as private fields behind getter and setter
 * pairs, with no logic between them. Unlike most of its siblings here, it does not implement
 * Serializable.
 */
package com.fensano.zainar.net.pojo;

import java.util.List;

public class PartyGroupInfo {
	public boolean isIsPublicPhone() {
		return IsPublicPhone;
	}

	public void setIsPublicPhone(boolean isPublicPhone) {
		IsPublicPhone = isPublicPhone;
	}
	public String getGroupId() {
		return GroupId;
	}
	public void setGroupId(String groupId) {
		GroupId = groupId;
	}
	public String getGroupName() {
		return GroupName;
	}
	public void setGroupName(String groupName) {
		GroupName = groupName;
	}
	/**
	 * AllowGetStatus and AllowGetLocation are ints, not booleans, and are returned unchanged. Any
	 * meaning given to their values is decided outside this class.
	 */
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
	public int getSponsorId() {
		return SponsorId;
	}
	public void setSponsorId(int sponsorId) {
		SponsorId = sponsorId;
	}
	public String getSponsorName() {
		return SponsorName;
	}
	public void setSponsorName(String sponsorName) {
		SponsorName = sponsorName;
	}
	public int getGroupType() {
		return GroupType;
	}
	public void setGroupType(int groupType) {
		GroupType = groupType;
	}
	public String getGroupNumber() {
		return GroupNumber;
	}
	public void setGroupNumber(String groupNumber) {
		GroupNumber = groupNumber;
	}
	/**
	 * Returns the stored list itself, not a copy, so edits through it reach this object. It is
	 * null until setMembers is called.
	 */
	public List<UserInformation> getMembers() {
		return Members;
	}
	public void setMembers(List<UserInformation> members) {
		Members = members;
	}

	/**
	 * The fields sit after all accessors, and their Java defaults apply until a setter runs: for
	 * example, IsPublicPhone is false and SponsorId is 0.
	 */
	private boolean IsPublicPhone;
	private String GroupId;
	private String GroupName;
	private int AllowGetStatus;
	private int AllowGetLocation;
	private String Photo;
	private int SponsorId;
	private String SponsorName;
	private int GroupType;
	private String GroupNumber;
	private List<UserInformation> Members;
}
