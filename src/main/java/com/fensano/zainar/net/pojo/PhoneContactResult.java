package com.fensano.zainar.net.pojo;

import java.io.Serializable;

/**
 * 手机通讯录中的一个联系人及其注册信息（JsonUtil.getContactResult 逐字段读入）。
 * FriendType：-1 可邀请，2 可加好友，1 已添加，0 等待验证
 */
public class PhoneContactResult implements Serializable {

	private static final long serialVersionUID = 2405761209843511676L;

	private String Id;
	private String UserName;
	private String NickName;
	private String Cellphone;
	private String Photo;
	private int FriendType;
	private String phoneName;
	private String pinYin;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getCellphone() {
		return Cellphone;
	}

	public void setCellphone(String cellphone) {
		Cellphone = cellphone;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public int getFriendType() {
		return FriendType;
	}

	public void setFriendType(int friendType) {
		FriendType = friendType;
	}

	public String getPhoneName() {
		return phoneName;
	}

	public void setPhoneName(String phoneName) {
		this.phoneName = phoneName;
	}

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}
}
