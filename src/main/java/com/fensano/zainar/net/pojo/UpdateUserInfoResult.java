package com.fensano.zainar.net.pojo;

/**
 * 修改个人信息后返回的头像和昵称
 */
public class UpdateUserInfoResult {

	private String NickName;
	private String Photo;

	public String getNickName() {
		return NickName;
	}

	public String getPhoto() {
		return Photo;
	}
}
