/*
 * Plain holder for a friend-invitation record: its id, an int acceptance flag, the request time as
 * unparsed text, and the ids of the requesting and responding users. Field names keep their
 * capitalised form so that they line up with the JSON keys.
 */
package com.fensano.zainar.net.pojo;

public class AcceptFriendInvitationResult {



	private int Id;
	/**
	 * Stored as an int, not a boolean, so it takes whatever number the JSON carries.
	 */
	private int IsAccepted;
	private String RequestTime;
	private int RequestUser_Id;
	private int ResponseUser_Id;

	public AcceptFriendInvitationResult() {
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
}
