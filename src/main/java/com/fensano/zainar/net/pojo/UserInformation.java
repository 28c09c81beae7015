/*
 * Holds a user's id, names, photo, phone, pinyin and role flags through plain accessors; unlike
 * UserInfo it is not Serializable and keys the user by UserId.
 */
package com.fensano.zainar.net.pojo;

public class UserInformation {
	private int UserId;
	private String NickName;
	/**
	 * photo is lower-case while its accessors use the Photo form.
	 */
	private String photo;
	
	private String UserName;
	private String Cellphone;
	private int IsAdmin;
	private int IsAccepted;
	private boolean IsContact;
	private boolean IsSponsor;
	
	public String getPinYin() {
		return PinYin;
	}

	public void setPinYin(String pinYin) {
		PinYin = pinYin;
	}

	/**
	 * Declared after its accessors, which is legal Java since field order does not affect methods.
	 */
	private String PinYin;
	
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getCellphone() {
		return Cellphone;
	}
	public void setCellphone(String cellphone) {
		Cellphone = cellphone;
	}
	public int getIsAdmin() {
		return IsAdmin;
	}
	public void setIsAdmin(int isAdmin) {
		IsAdmin = isAdmin;
	}
	public int getIsAccepted() {
		return IsAccepted;
	}
	public void setIsAccepted(int isAccepted) {
		IsAccepted = isAccepted;
	}
	
	
	public int getUserId() {
		return UserId;
	}
	public void setUserId(int userId) {
		UserId = userId;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public boolean isIsContact() {
		return IsContact;
	}
	public void setIsContact(boolean isContact) {
		IsContact = isContact;
	}
	public boolean isIsSponsor() {
		return IsSponsor;
	}
	public void setIsSponsor(boolean isSponsor) {
		IsSponsor = isSponsor;
	}
	
}
