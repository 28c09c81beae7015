package com.fensano.zainar.db.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fensano.zainar.db.impl.ContactImpl;
import com.fensano.zainar.net.pojo.Friend;
import com.fensano.zainar.util.StringUtil;

/**
 * 本地通讯录（好友）表。UserId 是主键，所以 createOrUpdate 按用户更新，insert 跳过已有的用户
 */
@DatabaseTable(daoClass = ContactImpl.class, tableName = "Contact")
public class ContactDao {

	@DatabaseField(id = true)
	private int UserId;
	@DatabaseField
	private String NickName;
	@DatabaseField
	private String UserName;
	@DatabaseField
	private String Photo;
	@DatabaseField
	private String PinYin;
	@DatabaseField
	private boolean CardExchanged;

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

	/**
	 * 昵称的拼音首字母，用于分组排序
	 */
	public String getPinYin() {
		return PinYin;
	}

	public boolean isCardExchanged() {
		return CardExchanged;
	}

	/**
	 * 用同步下来的好友信息覆盖本行，拼音由昵称算出
	 */
	public void cloneContent(Friend friend) {
		UserId = friend.getUserId();
		NickName = friend.getNickName();
		UserName = friend.getUserName();
		Photo = friend.getPhoto();
		CardExchanged = friend.isCardExchanged();
		PinYin = StringUtil.setLetters(NickName);
	}
}
