/*
 * Holds a single int, ResResult, which reads 0 until set.
 */
package com.fensano.zainar.net.pojo;

public class ResponseResult {
	//响应的请求结果
	private int ResResult;

	public int getResResult() {
		return ResResult;
	}

	public void setResResult(int resResult) {
		ResResult = resResult;
	}
}
