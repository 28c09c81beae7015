/*
 * Describes one activity to be created or edited: group and activity ids, name, an all-day marker,
 * start and end time strings, coordinates, location text, tolerance, city, landmark, fees, remark,
 * poster, visibility and a list of contact ids. The two clone methods overwrite most of these
 * fields from argument lists in one call. clonePartyWithGroupId also sets the group id and takes
 * only a non-negative per-person fee. Boxed types mark optional values, and both fee fields start
 * at -1.
 */
package com.fensano.zainar.net.pojo;

import java.util.ArrayList;
import java.util.List;

public class Party {
	private String GroupId;
	private int ActivityId;
	private String ActivityName;
	/**
	 * Boxed, so it stays null until set. Callers unboxing it, or the other Integer and Double
	 * fields, must check for null first.
	 */
	private Integer AllDayEvent;
	private String StartTime;
	private String EndTime;
	private Double Latitude;
	private Double Longitude;
	private Double Altitude;
	private String LocationDesc;
	private Integer TolerantDistance;
	private String CityName;
	private String Landmark;
	/**
	 * Both fees start at -1. clonePartyWithGroupId relies on this: a negative fee argument leaves
	 * this default, or an earlier fee, in place.
	 */
	private int EstimatedFeePerPerson=-1;
	private float TotalFee=-1;

	private String Remark,Poster;
	private int Visibility;

	public float getTotalFee() {
		return TotalFee;
	}

	public void setTotalFee(float totalFee) {
		TotalFee = totalFee;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public int getEstimatedFeePerPerson() {
		return EstimatedFeePerPerson;
	}

	public void setEstimatedFeePerPerson(int estimatedFeePerPerson) {
		EstimatedFeePerPerson = estimatedFeePerPerson;
	}

	public String getLandmark() {
		return Landmark;
	}

	public void setLandmark(String landmark) {
		Landmark = landmark;
	}

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}

	/**
	 * Starts as an empty list, so getContacts returns a list on a fresh Party. setContacts
	 * replaces the reference, so passing null makes later reads return null.
	 */
	private List<Integer> Contacts = new ArrayList<Integer>();

	public String getGroupId() {
		return GroupId;
	}

	public void setGroupId(String groupId) {
		GroupId = groupId;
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

	public Integer getAllDayEvent() {
		return AllDayEvent;
	}

	public void setAllDayEvent(Integer allDayEvent) {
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

	public Double getLatitude() {
		return Latitude;
	}

	public void setLatitude(Double latitude) {
		Latitude = latitude;
	}

	public Double getLongitude() {
		return Longitude;
	}

	public void setLongitude(Double longitude) {
		Longitude = longitude;
	}

	public Double getAltitude() {
		return Altitude;
	}

	public void setAltitude(Double altitude) {
		Altitude = altitude;
	}

	public String getLocationDesc() {
		return LocationDesc;
	}

	public void setLocationDesc(String locationDesc) {
		LocationDesc = locationDesc;
	}

	public Integer getTolerantDistance() {
		return TolerantDistance;
	}

	public void setTolerantDistance(Integer tolerantDistance) {
		TolerantDistance = tolerantDistance;
	}

	public List<Integer> getContacts() {
		return Contacts;
	}

	public void setContacts(List<Integer> contacts) {
		Contacts = contacts;
	}

	public String getPoster() {
		return Poster;
	}

	public void setPoster(String poster) {
		Poster = poster;
	}

	public int getVisibility() {
		return Visibility;
	}

	public void setVisibility(int visibility) {
		Visibility = visibility;
	}

	/**
	 * Overwrites poster, name, all-day marker, times, coordinates, location text, tolerance, city,
	 * landmark, remark, per-person fee and visibility from the arguments. GroupId, ActivityId,
	 * TotalFee and Contacts keep their values. The fee is copied as given, so a negative
	 * FeePerPerson replaces any earlier fee.
	 */
	public void cloneParty(Party party,String Poster,
			  String name,
			  Integer allDayEvent,String startTime,String endTime,  
			  Double latitude,
			  Double longitude,
			  Double altitude,
			  String locationDesc,
			  Integer TolerantDistance,String CityName,
			  String landmark,String remark,
			  int FeePerPerson,int Visibility) {
		setPoster(Poster);
		setActivityName(name);
		setAllDayEvent(allDayEvent);
		setStartTime(startTime);
		setEndTime(endTime);
		setLatitude(latitude);
		setLongitude(longitude);
		setAltitude(altitude);
		setLocationDesc(locationDesc);
		setTolerantDistance(TolerantDistance);
		setCityName(CityName);
		setLandmark(landmark);
		setRemark(remark);
		setEstimatedFeePerPerson(FeePerPerson);
		setVisibility(Visibility);
	}
	


	/**
	 * Does the same overwrite as cloneParty and also sets GroupId first. ActivityId, TotalFee and
	 * Contacts still keep their values.
	 */
	public void clonePartyWithGroupId(Party party, String group_id,String Poster,
			  String name,
			  Integer allDayEvent,String startTime,String endTime,
			  Double latitude,
			  Double longitude,
			  Double altitude,
			  String locationDesc,
			  Integer TolerantDistance,String CityName,
			  String landmark,String remark,
			  int FeePerPerson,int Visibility) {
		setGroupId(group_id);
		setPoster(Poster);
		setActivityName(name);
		setAllDayEvent(allDayEvent);
		setStartTime(startTime);
		setEndTime(endTime);
		setLatitude(latitude);
		setLongitude(longitude);
		setAltitude(altitude);
		setLocationDesc(locationDesc);
		setTolerantDistance(TolerantDistance);
		setCityName(CityName);
		setLandmark(landmark);
		setRemark(remark);
		// Only a non-negative fee is stored. For example, on a Party holding a fee of 50,
		// FeePerPerson -1 keeps 50, while 0 replaces it with 0.
		if(FeePerPerson>=0)
		 setEstimatedFeePerPerson(FeePerPerson);
		setVisibility(Visibility);
		
		
	}

	
	
}
