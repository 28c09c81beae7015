package com.fensano.zainar.net.pojo;

/**
 * 登录返回的用户信息
 */
public class LoginResult {

	private int Id;
	private String Cellphone;
	private String NickName;
	private String Photo;
	private String UserName;
	private String IMToken;

	public int getId() {
		return Id;
	}

	public String getCellphone() {
		return Cellphone;
	}

	public String getNickName() {
		return NickName;
	}

	public String getPhoto() {
		return Photo;
	}

	public String getUserName() {
		return UserName;
	}

	public String getIMToken() {
		return IMToken;
	}
}
