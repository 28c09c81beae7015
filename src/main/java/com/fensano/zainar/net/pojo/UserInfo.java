/*
 * Holds a user's identity, contact and group-membership fields as a Serializable object with plain
 * accessors and one partial copy helper.
 */
package com.fensano.zainar.net.pojo;

import java.io.Serializable;

public class UserInfo implements Serializable{
	
	/**
	 * Java serialization checks this value on reading, so changing it breaks reading instances
	 * stored under the old value.
	 */
	private static final long serialVersionUID = 4087296080991158103L;

	private int Id;
	private String NickName;
	private String UserName;
	private String Cellphone;
	private String Photo;
	private int IsAdmin;
	private int IsAccepted;
	/**
	 * pinYin and isSelected are lower-case fields, unlike the rest.
	 */
	private String pinYin;
	private boolean IsContact;
	private boolean CardExchanged;
	private boolean IsSponsor;
	/**
	 * The int isSelected and the booleans below start at 0 and false until their setters are
	 * called.
	 */
	private int isSelected;
	private int FriendshipState;
	
	public int getFriendshipState() {
		return FriendshipState;
	}

	public void setFriendshipState(int friendshipState) {
		FriendshipState = friendshipState;
	}

	public int getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(int isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isCardExchanged() {
		return CardExchanged;
	}

	public void setCardExchanged(boolean cardExchanged) {
		CardExchanged = cardExchanged;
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

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public int getIsAccepted() {
		return IsAccepted;
	}

	public void setIsAccepted(int isAccepted) {
		IsAccepted = isAccepted;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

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

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public int getIsAdmin() {
		return IsAdmin;
	}

	public void setIsAdmin(int isAdmin) {
		IsAdmin = isAdmin;
	}
	
	/**
	 * Assigns the given nickname, cellphone and userId to this object through its setters; every
	 * other field keeps its current value, and nothing is read from the user argument.
	 */
	public void cloneUser(UserInfo user, int userId, String nickname, String cellphone) {
		this.setNickName(nickname);
		this.setCellphone(cellphone);
		this.setId(userId);
	}

}
