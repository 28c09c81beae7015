/*
 * ORMLite data access object for NewFriendDao rows keyed by String, serving the NewFriendImpl
 * interface of the interfaces package. Its create and deleteAll overrides catch SQLException, so
 * callers of those two see no checked exception.
 */
package com.fensano.zainar.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.fensano.zainar.db.dao.NewFriendDao;

import java.sql.SQLException;
import java.util.List;

public class NewFriendImpl extends BaseDaoImpl<NewFriendDao, String> implements com.fensano.zainar.db.interfaces.NewFriendImpl {
    public NewFriendImpl(ConnectionSource connectionSource) throws SQLException
    {
        super(connectionSource, NewFriendDao.class);
    }

    /**
     * Loads every row and deletes that list; queryForAll runs twice, and the second result is the
     * one removed. A failure only prints its stack trace.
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
    /**
     * Returns ORMLite's inserted-row count, or -1 after printing the stack trace.
     */
    @Override
    public int create(NewFriendDao data) {
        try {
            return super.create(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public List<NewFriendDao> queryForAll() throws SQLException {
        return super.queryForAll();
    }
}
