package com.fensano.zainar.net.pojo;

/**
 * 新朋友列表中的一条好友申请
 */
public class User {

	private int Id;
	private int RequestId;
	private String NickName;
	private String Photo;
	private boolean IsAccepted;

	public int getId() {
		return Id;
	}

	public int getRequestId() {
		return RequestId;
	}

	public String getNickName() {
		return NickName;
	}

	public String getPhoto() {
		return Photo;
	}

	public boolean isIsAccepted() {
		return IsAccepted;
	}

	public void setIsAccepted(boolean isAccepted) {
		IsAccepted = isAccepted;
	}

	/**
	 * Same as setIsAccepted; both names are called.
	 */
	public void setAccepted(boolean accepted) {
		IsAccepted = accepted;
	}
}
