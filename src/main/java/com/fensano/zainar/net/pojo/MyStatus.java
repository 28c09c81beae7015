package com.fensano.zainar.net.pojo;

import java.io.Serializable;

/**
 * 当前用户在群中的状态。GroupDetails 可序列化，故本类也须可序列化。
 * 键名与其外层的 "mystatus" 一样为小写开头
 */
public class MyStatus implements Serializable {

	private static final long serialVersionUID = 5313920518327730196L;

	private int isAccepted;
	private int isadmin;
	private int status;

	public int getIsAccepted() {
		return isAccepted;
	}

	public int getIsadmin() {
		return isadmin;
	}

	public int getStatus() {
		return status;
	}
}
