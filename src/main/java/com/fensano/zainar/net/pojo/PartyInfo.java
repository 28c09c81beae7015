/*
 * Summarizes one activity: its group, time title, location, state, and the IsParticipated and
 * IsContact flags. Values are stored and returned unchanged by getter and setter pairs with no
 * checks. The class is Serializable under a fixed serialVersionUID. Several fields share names
 * with PartyDetail but differ in type: ParticipantCount is a String here and TolerantDistance a
 * double.
 */
package com.fensano.zainar.net.pojo;

import java.io.Serializable;
import java.util.List;

public class PartyInfo implements Serializable {


	/**
	 * With the value fixed, Java serialization matches data by field name only, so renaming a
	 * field leaves it at its default when reading data written earlier.
	 */
	private static final long serialVersionUID = -4594183322425141657L;

	public String getGroupId() {
		return GroupId;
	}

	public void setGroupId(String groupId) {
		GroupId = groupId;
	}

	private int ActivityId;

	/**
	 * The getter returns the stored list reference. Java serialization of this object also writes
	 * each element, so the elements must be serializable at that point.
	 */
	private List<UserInfo> Contacts;

	public List<UserInfo> getContacts() {
		return Contacts;
	}

	public void setContacts(List<UserInfo> contacts) {
		Contacts = contacts;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		GroupName = groupName;
	}

	/**
	 * An int here, while PartyMember keeps IsContact as a boolean, so this flag cannot be copied
	 * between the two classes without conversion.
	 */
	private int IsContact;

	private String GroupId;
	private String GroupName;

	public String getTimeTitle() {
		return TimeTitle;
	}

	public void setTimeTitle(String timeTitle) {
		TimeTitle = timeTitle;
	}

	private String TimeTitle;

	public String getLandmark() {
		return Landmark;
	}

	public void setLandmark(String landmark) {
		Landmark = landmark;
	}

	private boolean IsShowDate;
	private String Landmark;

	public boolean isIsShowDate() {
		return IsShowDate;
	}

	public void setIsShowDate(boolean isShowDate) {
		IsShowDate = isShowDate;
	}

	/**
	 * A second accessor pair for the same Landmark field. getLandMark and getLandmark always
	 * return the same value, and either setter overwrites it.
	 */
	public String getLandMark() {
		return Landmark;
	}

	public void setLandMark(String landMark) {
		this.Landmark = landMark;
	}

	private boolean IsParticipated;

	public boolean isIsParticipated() {
		return IsParticipated;
	}

	public void setIsParticipated(boolean isParticipated) {
		IsParticipated = isParticipated;
	}

	// 城市名
	private String CityName;

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}

	public int getIsContact() {
		return IsContact;
	}

	public void setIsContact(int isContact) {
		this.IsContact = isContact;
	}

	// 纬度,经度
	private double Latitude;
	/**
	 * Primitive doubles default to 0.0, so an unset position reads as 0.0, 0.0 and cannot be told
	 * apart from a real point there. PartyDetail uses nullable Double instead.
	 */
	private double Longitude;
	private double TolerantDistance;

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		this.Latitude = latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		this.Longitude = longitude;
	}

	public double getTolerantDistance() {
		return TolerantDistance;
	}

	public void setTolerantDistance(double tolerantDistance) {
		TolerantDistance = tolerantDistance;
	}

	public int getActivityId() {
		return ActivityId;
	}

	public void setActivityId(int activityId) {
		ActivityId = activityId;
	}

	public String getActivityName() {
		return ActivityName;
	}

	public void setActivityName(String activityName) {
		ActivityName = activityName;
	}

	public int getAllDayEvent() {
		return AllDayEvent;
	}

	public void setAllDayEvent(int allDayEvent) {
		AllDayEvent = allDayEvent;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String getLocationDesc() {
		return LocationDesc;
	}

	public void setLocationDesc(String locationDesc) {
		LocationDesc = locationDesc;
	}

	public String getParticipantCount() {
		return ParticipantCount;
	}

	public void setParticipantCount(String participantCount) {
		ParticipantCount = participantCount;
	}

	public String getPoster() {
		return Poster;
	}

	public void setPoster(String poster) {
		Poster = poster;
	}

	public int getActivityState() {
		return ActivityState;
	}

	public void setActivityState(int activityState) {
		ActivityState = activityState;
	}

	private String ActivityName;
	private int AllDayEvent;
	private String StartTime;
	private String EndTime;
	private String LocationDesc;
	/**
	 * Held as text, so it must be parsed before any arithmetic; PartyDetail stores the same count
	 * as an int.
	 */
	private String ParticipantCount;
	private String Poster;
	private int ActivityState;

	public String getTimestamp() {
		return Timestamp;
	}

	public void setTimestamp(String timestamp) {
		Timestamp = timestamp;
	}

	/**
	 * Kept as a String with no parsing here, so its format is whatever the setter received.
	 */
	private String Timestamp;



}
