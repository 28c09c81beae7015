package com.fensano.zainar.net.pojo;

/**
 * 找回密码时按手机号查到的用户
 */
public class VerifyForgetResult {

	private int Id;
	private String UserName;

	public int getId() {
		return Id;
	}

	public String getUserName() {
		return UserName;
	}
}
