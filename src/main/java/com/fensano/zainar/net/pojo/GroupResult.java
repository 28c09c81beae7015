package com.fensano.zainar.net.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 群组详情。GroupDetails 可序列化，故本类也须可序列化
 */
public class GroupResult implements Serializable {

	private static final long serialVersionUID = -3021508824146452719L;

	private String Id;
	private String GroupName;
	private String GroupNumber;
	private int GroupType;
	private int AllowGetStatus;
	private String Photo;
	private String SponsorName;
	private int JoinState;
	private boolean IsPublicPhone;
	private List<UserInfo> Members;

	public String getId() {
		return Id;
	}

	public String getGroupName() {
		return GroupName;
	}

	public String getGroupNumber() {
		return GroupNumber;
	}

	public int getGroupType() {
		return GroupType;
	}

	public int getAllowGetStatus() {
		return AllowGetStatus;
	}

	public String getPhoto() {
		return Photo;
	}

	public String getSponsorName() {
		return SponsorName;
	}

	public int getJoinState() {
		return JoinState;
	}

	public boolean isIsPublicPhone() {
		return IsPublicPhone;
	}

	public List<UserInfo> getMembers() {
		return Members;
	}
}
