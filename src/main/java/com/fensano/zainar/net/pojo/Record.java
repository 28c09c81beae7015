/*
 * Stores one request entry: its id, tip and title, request and response times, and IsResponsed and
 * NeedManualResponse flags. It also holds an expiry time and the AdminUserPhoto and AdminNickname
 * values. All values pass through plain accessors unchanged. Times are Strings, and the two flags
 * are ints rather than booleans.
 */
package com.fensano.zainar.net.pojo;

import java.io.Serializable;

public class Record implements Serializable {

	private static final long serialVersionUID = 1633995418455374230L;

	private String Tip;

	public String getTip() {
		return Tip;
	}

	public void setTip(String tip) {
		Tip = tip;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	private String Title;
	private String RequestId;

	public String getRequestId() {
		return RequestId;
	}

	public void setRequestId(String requestId) {
		RequestId = requestId;
	}

	public String getAdminUserPhoto() {
		return AdminUserPhoto;
	}

	public void setAdminUserPhoto(String adminUserPhoto) {
		AdminUserPhoto = adminUserPhoto;
	}

	private String AdminUserPhoto;

	private String RequestTime;
	private int IsResponsed;
	private String ResponseTime;

	public String getRequestTime() {
		return RequestTime;
	}

	public void setRequestTime(String requestTime) {
		RequestTime = requestTime;
	}

	public int getIsResponsed() {
		return IsResponsed;
	}

	public void setIsResponsed(int isResponsed) {
		IsResponsed = isResponsed;
	}

	public String getResponseTime() {
		return ResponseTime;
	}

	public void setResponseTime(String responseTime) {
		ResponseTime = responseTime;
	}

	/**
	 * Static, so it returns the fixed serialVersionUID without needing an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getAdminNickname() {
		return AdminNickname;
	}

	public void setAdminNickname(String adminNickname) {
		AdminNickname = adminNickname;
	}

	/**
	 * 创建者昵称
	 */
	private String AdminNickname;

	public int getNeedManualResponse() {
		return NeedManualResponse;
	}

	public void setNeedManualResponse(int needManualResponse) {
		NeedManualResponse = needManualResponse;
	}

	public String getExpirationUTCTime() {
		return ExpirationUTCTime;
	}

	public void setExpirationUTCTime(String expirationUTCTime) {
		ExpirationUTCTime = expirationUTCTime;
	}

	private int NeedManualResponse;
	/**
	 * The UTC in the name is not checked. The String is kept exactly as set, and nothing here
	 * parses it or compares it with the current time.
	 */
	private String ExpirationUTCTime;
}
