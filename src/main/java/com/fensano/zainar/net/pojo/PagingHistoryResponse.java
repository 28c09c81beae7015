/*
 * Records one member's answer within a paging history request: nickname, photo, a response time
 * string and an IsResponsed int.
 */
package com.fensano.zainar.net.pojo;

public class PagingHistoryResponse {
	private String MemberNickName, MemberPhoto, ResponseTime;
	private int IsResponsed;

	public String getMemberNickName() {
		return MemberNickName;
	}

	public void setMemberNickName(String memberNickName) {
		MemberNickName = memberNickName;
	}

	public String getMemberPhoto() {
		return MemberPhoto;
	}

	public void setMemberPhoto(String memberPhoto) {
		MemberPhoto = memberPhoto;
	}

	/**
	 * An int rather than a boolean; it reads 0 until set, and no meaning is attached to its values
	 * in this class.
	 */
	public int getIsResponsed() {
		return IsResponsed;
	}

	public void setIsResponsed(int isResponsed) {
		IsResponsed = isResponsed;
	}

	public String getResponseTime() {
		return ResponseTime;
	}

	public void setResponseTime(String responseTime) {
		ResponseTime = responseTime;
	}
}
