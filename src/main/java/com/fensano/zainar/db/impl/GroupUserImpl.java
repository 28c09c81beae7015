/*
 * Keeps GroupUserDao rows, each tying a user id to a group id, through an ORMLite DAO keyed by a
 * String id. Lookups filter by group id, by user id, or by both. The group-id lookup returns an
 * empty list when nothing matches, while the single-row lookups return null. deleteByGroupId
 * reuses that group lookup to pick its rows. SQLException is caught in every method but the
 * constructor.
 */
package com.fensano.zainar.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.fensano.zainar.db.dao.GroupUserDao;
import com.fensano.zainar.util.LogHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GroupUserImpl extends BaseDaoImpl<GroupUserDao, String> implements
        com.fensano.zainar.db.interfaces.GroupUserImpl {


    public GroupUserImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, GroupUserDao.class);
    }

    @Override
    public int create(GroupUserDao data) {
        try {
            // Returns the created-row count from ORMLite, or -1 once the failure is printed.
            return super.create(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public void deleteAll() {

        try {
            // queryForAll returns null on a failed read, which this check guards; otherwise all
            // rows are deleted together.
            if (queryForAll() != null) {
                delete(queryForAll());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public ArrayList<GroupUserDao> queryForAll() {
        ArrayList<GroupUserDao> list = null;
        try {
            // A failed read leaves the list null.
            list = (ArrayList<GroupUserDao>) super.queryForAll();
        } catch (SQLException e) {
        }
        return list;
    }

    @Override
    public void addGroupUser(GroupUserDao GroupUserDao) {

    }

    @Override
    public void updateGroupUser(GroupUserDao GroupUserDao) {
        try {
            // Updates the stored row matching the argument's id.
            update(GroupUserDao);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteByGroupId(String groupId) {
        try {
            // Removes every user of the group at once, not only the first, because the lookup
            // returns the full list.
            if (getGroupUsersByGroupId(groupId) != null) {
                delete(getGroupUsersByGroupId(groupId));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<GroupUserDao> getGroupUsersByGroupId(String groupId) {
        // Defaults to an empty list, so a missing group or a failed query both yield an empty list
        // rather than null.
        List<GroupUserDao> users =new ArrayList<>();
        try {
            QueryBuilder<GroupUserDao, String> qb = this.queryBuilder();
            qb.where().eq("groupId", groupId);
            PreparedQuery<GroupUserDao> preQuery = qb.prepare();
            if(query(preQuery).size()!=0)
            users = query(preQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return users;
    }

    @Override
    public void insert(List<GroupUserDao> users) {
        GroupUserDao user;
        user = new GroupUserDao();
        // Takes any List, unlike the ArrayList the sibling DAOs take. Each user is inserted only
        // when no row with the same id exists, and failures are printed and skipped.
        if(users.size() == 0)
        {
            LogHelper.i("nodata","nodata");
        }
        else {
            for (int i = 0; i < users.size(); i++) {
                user = users.get(i);
                try {
                    this.createIfNotExists(user);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public GroupUserDao getGroupUserByGroupIdAndUserId(String groupId, int userId) {
        GroupUserDao user = null;
        try {
            QueryBuilder<GroupUserDao, String> qb = this.queryBuilder();
            Where<GroupUserDao, String> where = qb.where();
            where.eq("userId", userId).and().eq("groupId", groupId);
            // Both the user id and the group id must match, which picks one user's row within one
            // group.
            PreparedQuery<GroupUserDao> preQuery = qb.prepare();
            if(query(preQuery).size()!=0)
            user = query(preQuery).get(0);
            else
                user = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return user;
    }

    @Override
    public GroupUserDao getGroupUserByUserId(int userId) {
        GroupUserDao user = null;
        try {
            QueryBuilder<GroupUserDao, String> qb = this.queryBuilder();
            Where<GroupUserDao, String> where = qb.where();
            where.eq("userId", userId);
            PreparedQuery<GroupUserDao> preQuery = qb.prepare();
            // Filters only on userId, so for a user in several groups this returns one of their
            // rows. With no ORDER BY, SQL does not fix which one.
            if(query(preQuery).size()!=0)
            user = query(preQuery).get(0);
            else
                user = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return user;
    }
}
