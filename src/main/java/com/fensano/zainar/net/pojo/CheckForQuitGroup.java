package com.fensano.zainar.net.pojo;

/**
 * 退群前的检查结果：State 决定能否直接退出，Tips 为提示文字
 */
public class CheckForQuitGroup {

	private int State;
	private String Tips;

	public int getState() {
		return State;
	}

	public String getTips() {
		return Tips;
	}
}
