/*
 * Bundles the details of one group as a serializable holder: a GroupResult, three separate lists
 * of UserInfo (adminMembers, admins and users), a published-phone-number flag and a MyStatus
 * value. Every method reads or writes one field, and the setters store each list reference exactly
 * as passed in.
 */
package com.fensano.zainar.net.pojo;

import java.io.Serializable;
import java.util.List;

public class GroupDetails implements Serializable {
	/**
	 * This is a fixed version id. Changing it makes earlier serialized GroupDetails objects fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 8471126704341306726L;
	private GroupResult group;
	private List<UserInfo> adminMembers;
	private List<UserInfo> admins, users;
	private boolean PhoneNoPublished;
	private MyStatus mystatus;

	
	public List<UserInfo> getAdminMembers() {
		return adminMembers;
	}

	public void setAdminMembers(List<UserInfo> adminMembers) {
		this.adminMembers = adminMembers;
	}

	public MyStatus getMystatus() {
		return mystatus;
	}

	public void setMystatus(MyStatus mystatus) {
		this.mystatus = mystatus;
	}

	public List<UserInfo> getAdmins() {
		return admins;
	}

	public void setAdmins(List<UserInfo> admins) {
		this.admins = admins;
	}

	public List<UserInfo> getUsers() {
		return users;
	}

	public void setUsers(List<UserInfo> users) {
		this.users = users;
	}


	public GroupResult getGroup() {
		return group;
	}

	public void setGroup(GroupResult group) {
		this.group = group;
	}

	public boolean isPhoneNoPublished() {
		return PhoneNoPublished;
	}

	public void setPhoneNoPublished(boolean phoneNoPublished) {
		PhoneNoPublished = phoneNoPublished;
	}

	
	
}
