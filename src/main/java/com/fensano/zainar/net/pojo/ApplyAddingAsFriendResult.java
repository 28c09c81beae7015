/*
 * Holds a friend application record: its id, an int acceptance flag, the request time as text, the
 * requesting and responding user ids, and the stated reason. It is Serializable, so it can be
 * passed in serialized form.
 */
package com.fensano.zainar.net.pojo;

import java.io.Serializable;

public class ApplyAddingAsFriendResult implements Serializable{

	/**
	 * Fixed UID: Java serialization rejects saved instances whose class declares a different
	 * value, so change it only when old serialized forms should stop loading.
	 */
	private static final long serialVersionUID = 2783302716478665290L;
	private int Id;
	private int IsAccepted;
	private String RequestTime;
	private int RequestUser_Id;
	private int ResponseUser_Id;
	private String Reason;
	public ApplyAddingAsFriendResult() {
		super();
	}
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public int getIsAccepted() {
		return IsAccepted;
	}
	public void setIsAccepted(int isAccepted) {
		IsAccepted = isAccepted;
	}
	public String getRequestTime() {
		return RequestTime;
	}
	public void setRequestTime(String requestTime) {
		RequestTime = requestTime;
	}
	public int getRequestUser_Id() {
		return RequestUser_Id;
	}
	public void setRequestUser_Id(int requestUser_Id) {
		RequestUser_Id = requestUser_Id;
	}
	public int getResponseUser_Id() {
		return ResponseUser_Id;
	}
	public void setResponseUser_Id(int responseUser_Id) {
		ResponseUser_Id = responseUser_Id;
	}
	public String getReason() {
		return Reason;
	}
	public void setReason(String reason) {
		Reason = reason;
	}
	
}
