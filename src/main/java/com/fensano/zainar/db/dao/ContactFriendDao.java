package com.fensano.zainar.db.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fensano.zainar.db.impl.ContactFriendImpl;

/**
 * 信赖联系人表，ContactFriendImpl 按 userId、nickName 查询
 */
@DatabaseTable(daoClass = ContactFriendImpl.class, tableName = "ContactFriend")
public class ContactFriendDao {
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public int userId;

	@DatabaseField
	public String nickName;
}
