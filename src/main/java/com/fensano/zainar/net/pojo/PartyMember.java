/*
 * Describes one member of an activity: identity, position, last update text, photo, phone and the
 * arrival, participation and contact flags. Three lowercase-named fields sit beside the
 * capitalized ones: isShowUnarrived and two count strings. All are plain accessors with no logic,
 * and the class is not Serializable.
 */
package com.fensano.zainar.net.pojo;

public class PartyMember {

	/**
	 * The accessors isShowUnarrived and setShowUnarrived expose this field to bean-style tools as
	 * property showUnarrived. It defaults to false.
	 */
	private boolean isShowUnarrived;



	public boolean isShowUnarrived() {
		return isShowUnarrived;
	}

	/**
	 * Both counts are Strings, so they hold text as given and nothing checks that it is numeric.
	 */
	private String showParticiantNum;
	private String showArrivedNum;

	public String getShowParticiantNum() {
		return showParticiantNum;
	}

	public void setShowParticiantNum(String showParticiantNum) {
		this.showParticiantNum = showParticiantNum;
	}

	public String getShowArrivedNum() {
		return showArrivedNum;
	}

	public void setShowArrivedNum(String showArrivedNum) {
		this.showArrivedNum = showArrivedNum;
	}

	public void setShowUnarrived(boolean isShowUnarrived) {
		this.isShowUnarrived = isShowUnarrived;
	}

	private int Id;
	private String NickName;
	/**
	 * Primitive doubles default to 0.0, so a member whose position was never set reads as 0.0,
	 * 0.0.
	 */
	private double Latitude;
	private double Longitude;
	private double Altitude;
	private String LocationTip;
	/**
	 * Stored as a String exactly as set; no parsing or time zone handling happens here.
	 */
	private String LastUpdateTime;
	private String Photo;
	private String PhoneNo;
	private boolean IsArrived;
	private boolean IsParticipated;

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

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public double getAltitude() {
		return Altitude;
	}

	public void setAltitude(double altitude) {
		Altitude = altitude;
	}

	public String getLocationTip() {
		return LocationTip;
	}

	public void setLocationTip(String locationTip) {
		LocationTip = locationTip;
	}

	public String getLastUpdateTime() {
		return LastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		LastUpdateTime = lastUpdateTime;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public String getPhoneNo() {
		return PhoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		PhoneNo = phoneNo;
	}

	public boolean isIsArrived() {
		return IsArrived;
	}

	public void setIsArrived(boolean isArrived) {
		IsArrived = isArrived;
	}

	public boolean isIsParticipated() {
		return IsParticipated;
	}

	public void setIsParticipated(boolean isParticipated) {
		IsParticipated = isParticipated;
	}

	public boolean isIsContact() {
		return IsContact;
	}

	public void setIsContact(boolean isContact) {
		IsContact = isContact;
	}

	/**
	 * Declared last, after its accessors. It is a boolean here, unlike the int IsContact in
	 * PartyInfo.
	 */
	private boolean IsContact;

}
