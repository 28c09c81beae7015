package com.fensano.zainar.db.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fensano.zainar.db.impl.NewFriendImpl;

/**
 * 新朋友表。只有 NewFriendImpl 引用它，没有代码读写它的列
 */
@DatabaseTable(daoClass = NewFriendImpl.class, tableName = "NewFriend")
public class NewFriendDao {
	@DatabaseField(generatedId = true)
	public int id;
}
