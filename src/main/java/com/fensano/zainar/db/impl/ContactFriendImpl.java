/*
 * Reads and writes ContactFriendDao rows through an ORMLite DAO keyed by a String id. Apart from
 * the constructor, every method catches SQLException itself, so callers instead get -1, null, an
 * empty list or no effect. The delete-by-user-id and delete-all methods first call this class's
 * own lookups to find the rows to remove.
 */
package com.fensano.zainar.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.fensano.zainar.db.dao.ContactFriendDao;
import com.fensano.zainar.util.LogHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The interface is named by its full path because it shares the simple name ContactFriendImpl with
 * this class.
 */
public class ContactFriendImpl extends BaseDaoImpl<ContactFriendDao, String> implements
        com.fensano.zainar.db.interfaces.ContactFriendImpl {


    public ContactFriendImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ContactFriendDao.class);
    }

    @Override
    public int create(ContactFriendDao data) {
        // Returns ORMLite's count of created rows, or -1 when the insert fails; here the exception
        // is dropped without being printed.
        try {
            return super.create(data);
        } catch (SQLException e) {
        }

        return -1;
    }

    @Override
    public void deleteAll() {

        try {
            // This class's queryForAll returns an empty list instead of throwing, so a failed read
            // ends in deleting nothing. The table is read once for the check and again for the
            // delete.
            if (queryForAll() != null) {
                delete(queryForAll());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public ArrayList<ContactFriendDao> queryForAll() {
        ArrayList<ContactFriendDao> list = new ArrayList<ContactFriendDao>();
        try {
            // If the read fails, the empty list built above is returned, so callers can iterate it
            // without a null check.
            list = (ArrayList<ContactFriendDao>) super.queryForAll();
        } catch (SQLException e) {
        }
        return list;
    }

    @Override
    public void addContactFriend(ContactFriendDao contactFriendDao) {

    }

    @Override
    public void updateContactFriend(ContactFriendDao contactFriendDao) {
        try {
            update(contactFriendDao);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteByUserId(int UserId) {
        try {
            // Removes only the first row whose userId matches, and runs the lookup twice to do it.
            if (getContactFriendByUserId(UserId) != null) {
                delete(getContactFriendByUserId(UserId));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ContactFriendDao getContactFriendByUserId(int UserId) {
        ContactFriendDao friend = null;
        try {
            QueryBuilder<ContactFriendDao, String> qb = this.queryBuilder();
            Where<ContactFriendDao, String> where = qb.where();
            where.eq("userId",UserId);
            PreparedQuery<ContactFriendDao> preQuery = qb.prepare();
            // When rows match, the prepared query runs a second time to take the first row; with
            // no match the result is null.
            if(query(preQuery).size()!=0)
            friend = query(preQuery).get(0);
            else
                friend = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return friend;
    }

    @Override
    public void insert(ArrayList<ContactFriendDao> friends) {
        ContactFriendDao friend;
        friend = new ContactFriendDao();
        // The list must not be null. Each element goes through createIfNotExists, which inserts it
        // only when no row with the same id exists. A failing element is printed and the loop
        // moves on, keeping earlier inserts.
        if(friends.size() == 0)
        {
            LogHelper.i("nodata","nodata");
        }
        else {
            for (int i = 0; i < friends.size(); i++) {
                friend = friends.get(i);
                try {
                    this.createIfNotExists(friend);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public List<ContactFriendDao> getContactFriendByNickname(String nickName) {
        List<ContactFriendDao> contacts = null;
        try {
            QueryBuilder<ContactFriendDao, String> qb = this.queryBuilder();
            Where<ContactFriendDao, String> where = qb.where();
            where.like("nickName", "%" + nickName + "%");
            PreparedQuery<ContactFriendDao> preQuery = qb.prepare();
            // The pattern matches the text anywhere in the nickname, so "an" matches "Dan". A null
            // argument becomes the pattern "%null%". No match gives null rather than an empty
            // list.
            if(query(preQuery).size()!=0)
            contacts = query(preQuery);
            else
                contacts = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return contacts;
    }
}
