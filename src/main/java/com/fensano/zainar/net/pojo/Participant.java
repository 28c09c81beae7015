/*
 * Holds one participant as serializable state: an int id, nickname, photo, pinYin and user name
 * strings, contact, sponsor and card-exchanged flags, an int selection marker and an int
 * friendship state. Apart from cloneParticipant, every method reads or writes a single field with
 * no checks.
 */
package com.fensano.zainar.net.pojo;

import java.io.Serializable;

public class Participant implements Serializable {
	private static final long serialVersionUID = -6553042443099913473L;
	private int Id;
	private String NickName, Photo,pinYin,UserName;
	private boolean IsContact, IsSponsor,CardExchanged;
	/**
	 * This lower-case field is an int exposed through getIsSelected. It is kept apart from the
	 * boolean is-prefixed getters below.
	 */
	private int isSelected;
	private int FriendshipState;

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}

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

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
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

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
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
		this.IsSponsor = isSponsor;
	}

	/**
	 * Copies id, nickname and photo from the Configure value into this object; all other fields
	 * keep their values. A null configure throws NullPointerException at the first getter call,
	 * before any field changes.
	 */
	public void cloneParticipant(Participant p,   Configure configure) {
		setId(configure.getId());
		setNickName(configure.getNickName());
		setPhoto(configure.getPhoto());
	}
}
