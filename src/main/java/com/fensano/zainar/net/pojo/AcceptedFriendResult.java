/*
 * Holds a user's friendship state and reason, an accepted flag and basic profile data: id, user
 * name, nickname, cellphone and photo. The fields are reached only through the getters and setters
 * below.
 */
package com.fensano.zainar.net.pojo;

public class AcceptedFriendResult {

	/**
	 * FriendshipState is a raw int code whose values this class does not check.
	 */
	private int FriendshipState;

	private String Reason;

	/**
	 * Unlike its neighbours this field starts lowercase, so its key is hasAccepted, and its getter
	 * is named isHasAccepted.
	 */
	private boolean hasAccepted;
	private int Id;
	private String UserName;
	private String NickName;
	private String Cellphone;
	private String Photo;

	public AcceptedFriendResult() {
		super();
	}


	public int getFriendshipState() {
		return FriendshipState;
	}


	public void setFriendshipState(int friendshipState) {
		FriendshipState = friendshipState;
	}


	public String getReason() {
		return Reason;
	}


	public void setReason(String reason) {
		Reason = reason;
	}


	public boolean isHasAccepted() {
		return hasAccepted;
	}


	public void setHasAccepted(boolean hasAccepted) {
		this.hasAccepted = hasAccepted;
	}


	public int getId() {
		return Id;
	}


	public void setId(int id) {
		Id = id;
	}


	public String getUserName() {
		return UserName;
	}


	public void setUserName(String userName) {
		UserName = userName;
	}


	public String getNickName() {
		return NickName;
	}


	public void setNickName(String nickName) {
		NickName = nickName;
	}


	public String getCellphone() {
		return Cellphone;
	}


	public void setCellphone(String cellphone) {
		Cellphone = cellphone;
	}


	public String getPhoto() {
		return Photo;
	}


	public void setPhoto(String photo) {
		Photo = photo;
	}
}
