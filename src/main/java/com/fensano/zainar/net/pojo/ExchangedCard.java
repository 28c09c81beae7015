/*
 * Holds one exchanged card entry as plain state: a user's id, nick, photo and remark, a request
 * id, an accepted flag and a state tip. Each value is read and written only through its own getter
 * and setter, with no checks or derived values.
 */
package com.fensano.zainar.net.pojo;

public class ExchangedCard {
	private int UserId;
	private String UserNick, Photo, Remark,StateTip;
	private int RequestId;
	private boolean IsAccepted;
	
	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public String getUserNick() {
		return UserNick;
	}

	public void setUserNick(String userNick) {
		UserNick = userNick;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public int getRequestId() {
		return RequestId;
	}

	public void setRequestId(int requestId) {
		RequestId = requestId;
	}

	public boolean isIsAccepted() {
		return IsAccepted;
	}

	public void setIsAccepted(boolean isAccepted) {
		IsAccepted = isAccepted;
	}

	public String getStateTip() {
		return StateTip;
	}

	/**
	 * Takes the tip text under a parameter named state; it writes only StateTip and leaves
	 * IsAccepted untouched.
	 */
	public void setStateTip(String state) {
		this.StateTip = state;
	}
	
}
