/*
 * Carries one group member's status record: identity (user id, nickname, photo, cellphone), admin
 * and acceptance markers, the current status with its last update time, and the member's response
 * type, time and message. Every field is plain state behind a getter and setter with no checks.
 * Flags are kept as ints and times as unparsed strings, so callers compare and parse them
 * themselves.
 */
package com.fensano.zainar.net.pojo;

public class MemberStatus {
	private int UserId;
	private String NickName, Photo, Cellphone;
	/**
	 * Stored as an int rather than a boolean, like IsAccepted; it reads 0 until set.
	 */
	private int IsAdmin;
	private int CurrentStatus;
	/**
	 * This time and ResponsedTime are kept as raw strings and are never parsed here.
	 */
	private String LastUpdatedTimeOfStatus;
	private int ResponseType;
	private String ResponsedTime;
	private String ResponseMessage;
	private int IsAccepted;
	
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
		return Photo;
	}
	public void setPhoto(String photo) {
		Photo = photo;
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
	public int getCurrentStatus() {
		return CurrentStatus;
	}
	public void setCurrentStatus(int currentStatus) {
		CurrentStatus = currentStatus;
	}
	public String getLastUpdatedTimeOfStatus() {
		return LastUpdatedTimeOfStatus;
	}
	public void setLastUpdatedTimeOfStatus(String lastUpdatedTimeOfStatus) {
		LastUpdatedTimeOfStatus = lastUpdatedTimeOfStatus;
	}
	public int getResponseType() {
		return ResponseType;
	}
	public void setResponseType(int responseType) {
		ResponseType = responseType;
	}
	public String getResponsedTime() {
		return ResponsedTime;
	}
	public void setResponsedTime(String responsedTime) {
		ResponsedTime = responsedTime;
	}
	public String getResponseMessage() {
		return ResponseMessage;
	}
	public void setResponseMessage(String responseMessage) {
		ResponseMessage = responseMessage;
	}
	public int getIsAccepted() {
		return IsAccepted;
	}
	public void setIsAccepted(int isAccepted) {
		IsAccepted = isAccepted;
	}
	
	
}
