package com.fensano.zainar.net.pojo;

/**
 * 接口统一返回格式：code "1" 成功，"2" 提示 message，"3" 登录失效；data 为具体数据
 */
public class BaseResult<T> {

	private String code;
	private String message;
	private T data;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}
}
