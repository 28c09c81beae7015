/*
 * Reads and writes ContactDao rows through an ORMLite DAO keyed by a String id, implementing
 * ContactIF. Failures are caught inside each method and printed or swallowed, so callers see -1,
 * null or an empty list. Removal by user id reuses getContactByUserId to find the row first.
 */
package com.fensano.zainar.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.fensano.zainar.db.dao.ContactDao;
import com.fensano.zainar.db.interfaces.ContactIF;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContactImpl extends BaseDaoImpl<ContactDao, String> implements ContactIF {
    public ContactImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ContactDao.class);
    }

    @Override
    public void deleteAll() {
        try {
            // queryForAll here falls back to an empty list, so this check passes even after a
            // failed read, and the delete then has nothing to remove.
            if (queryForAll() != null) {
                delete(queryForAll());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int create(ContactDao data) {
        // Starts at -1 so that a failed create reports -1 after the stack trace is printed.
        int i = -1;

        try {
            i = super.create(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return i;
    }

    @Override
    public List<ContactDao> queryForAll() {

        ArrayList<ContactDao> list = new ArrayList<ContactDao>();

        try {
            // On a failed read the empty list above is kept, never null.
            list = (ArrayList<ContactDao>) super.queryForAll();
        } catch (SQLException e) {
        }

        return list;
    }

    @Override
    public void insert(ArrayList<ContactDao> contacts) {
        // An empty list is skipped without logging. Each contact is inserted only if no row with
        // its id exists, and one failure does not stop the rest.
        if (contacts.size() != 0) {
            for (ContactDao contact : contacts) {
                try {
                    this.createIfNotExists(contact);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public List<ContactDao> getContactByNickname(String nickName) {
        List<ContactDao> contacts = null;
        try {
            QueryBuilder<ContactDao, String> qb = this.queryBuilder();
            Where<ContactDao, String> where = qb.where();
            where.like("NickName", "%" + nickName + "%");
            // The column names NickName and UserId are written with capitals here. ORMLite matches
            // them against the columns declared on ContactDao. No match returns null, not an empty
            // list.
            PreparedQuery<ContactDao> preQuery = qb.prepare();
            if(query(preQuery).size()!=0)
            contacts = query(preQuery);
            else
                contacts = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return contacts;
    }

    @Override
    public void delContactByUserId(int UserId) {
        try {
            // Deletes at most the first contact with this user id; the lookup is done twice.
            if (getContactByUserId(UserId) != null) {
                delete(getContactByUserId(UserId));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ContactDao getContactByUserId(int Userid) {
        ContactDao contact = null;
        try {
            QueryBuilder<ContactDao, String> qb = this.queryBuilder();
            Where<ContactDao, String> where = qb.where();
            where.eq("UserId", Userid);
            PreparedQuery<ContactDao> preQuery = qb.prepare();
            if(query(preQuery).size()!=0)
            contact = query(preQuery).get(0);
            else
                contact = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return contact;
    }

}
