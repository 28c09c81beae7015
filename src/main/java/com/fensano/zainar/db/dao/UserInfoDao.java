package com.fensano.zainar.db.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fensano.zainar.db.impl.UserInfoImpl;

/**
 * 玩家信息表。DatabaseHelper 建表和清空它，没有代码读写它的列
 */
@DatabaseTable(daoClass = UserInfoImpl.class, tableName = "UserInfo")
public class UserInfoDao {
	@DatabaseField(generatedId = true)
	public int id;
}
