package com.fensano.zainar.net.pojo;

/**
 * 同步数据中的一条好友变更。SyncOption：0 新增，1 更新，2 删除
 */
public class Friend {

	private int UserId;
	private String NickName;
	private String UserName;
	private String Photo;
	private boolean CardExchanged;
	private int SyncOption;

	public int getUserId() {
		return UserId;
	}

	public String getNickName() {
		return NickName;
	}

	public String getUserName() {
		return UserName;
	}

	public String getPhoto() {
		return Photo;
	}

	public boolean isCardExchanged() {
		return CardExchanged;
	}

	public int getSyncOption() {
		return SyncOption;
	}
}
