/*
 * Holds a mandatory-online flag, a setting-enabled flag and a list of Setting entries through
 * plain accessors.
 */
package com.fensano.zainar.net.pojo;

import java.util.List;

public class UserStatusOnlineSettings {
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
	 * getSetting returns this list itself, so a caller's changes to it show here.
	 */
	private List<Setting> Setting;
}
