/*
 * ORMLite data access object for UserInfoDao rows keyed by String, serving the UserInfoImpl
 * interface, with create and deleteAll shielding callers from SQLException.
 */
package com.fensano.zainar.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.fensano.zainar.db.dao.UserInfoDao;

import java.sql.SQLException;
import java.util.List;

public class UserInfoImpl extends BaseDaoImpl<UserInfoDao, String> implements com.fensano.zainar.db.interfaces.UserInfoImpl {

	public UserInfoImpl(ConnectionSource connectionSource) throws SQLException
	{
		super(connectionSource, UserInfoDao.class);
	}
	
	
	/**
	 * Fetches all rows twice and deletes the second list; failures are printed only.
	 */
	@Override
	public void deleteAll(){
		try {
			if (queryForAll() != null) {
				delete(queryForAll());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	@Override
	public int create(UserInfoDao data) {
		
		try {
			return super.create(data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public List<UserInfoDao> queryForAll() throws SQLException {
		return super.queryForAll();
	}
	
}
