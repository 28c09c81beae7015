/*
 * Holds a group id with the same mandatory-online flag, setting-enabled flag and Setting list that
 * UserStatusOnlineSettings holds, all through plain accessors.
 */
package com.fensano.zainar.net.pojo;

import java.util.List;

public class UpdateUserCurrentStatus {
	
	/**
	 * Unlike the other fields, groupid is lower-case.
	 */
	private String groupid;
	
	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	
	private int IsMandatoryOnline;
	private int IsSettingEnable;
	
	public int getIsMandatoryOnline() {
		return IsMandatoryOnline;
	}

	public void setIsMandatoryOnline(int isMandatoryOnline) {
		IsMandatoryOnline = isMandatoryOnline;
	}

	public int getIsSettingEnable() {
		return IsSettingEnable;
	}

	public void setIsSettingEnable(int isSettingEnable) {
		IsSettingEnable = isSettingEnable;
	}

	public List<Setting> getSetting() {
		return Setting;
	}

	public void setSetting(List<Setting> setting) {
		Setting = setting;
	}

	/**
	 * Declared after the accessors that use it; where a type is expected, the name Setting still
	 * means the type.
	 */
	private List<Setting> Setting;

}
