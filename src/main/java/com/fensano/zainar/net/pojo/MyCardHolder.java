/*
 * Holds one saved card as serializable state: user id, nick, photo, company, position and a PinYin
 * string, each read and written through its own getter and setter.
 */
package com.fensano.zainar.net.pojo;

import java.io.Serializable;

public class MyCardHolder implements Serializable {
	private int UserId;
	private String UserNick, UserPhoto, Company, Position, PinYin;

	/**
	 * Returns PinYin exactly as set; nothing in this class derives it from UserNick.
	 */
	public String getPinYin() {
		return PinYin;
	}

	public void setPinYin(String pinYin) {
		PinYin = pinYin;
	}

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

	public String getUserPhoto() {
		return UserPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		UserPhoto = userPhoto;
	}

	public String getCompany() {
		return Company;
	}

	public void setCompany(String company) {
		Company = company;
	}

	public String getPosition() {
		return Position;
	}

	public void setPosition(String position) {
		Position = position;
	}

}
