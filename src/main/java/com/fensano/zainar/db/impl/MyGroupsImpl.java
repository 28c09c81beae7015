/*
 * Keeps MyGroupsDao rows through an ORMLite DAO keyed by a String id. Lookups work by group id, by
 * IM group id, by a substring of the group name, and by the quit flag. A raw SQL query sums the
 * msgCount column across all groups. The delete methods find their rows through this class's own
 * lookups. SQLException is caught in every method except the constructor, and callers get -1,
 * null, 0 or an empty list instead.
 */
package com.fensano.zainar.db.impl;

import android.text.TextUtils;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.fensano.zainar.db.dao.MyGroupsDao;
import com.fensano.zainar.util.LogHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MyGroupsImpl extends BaseDaoImpl<MyGroupsDao, String> implements
        com.fensano.zainar.db.interfaces.MyGroupsImpl {


    public MyGroupsImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, MyGroupsDao.class);
    }

    @Override
    public int create(MyGroupsDao data) {
        try {
            // Returns ORMLite's created-row count, or -1 after printing the error.
            return super.create(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public void deleteAll() {

        try {
            // queryForAll gives null if the read fails, and this check then skips the delete;
            // otherwise every group row is deleted in one batch.
            if (queryForAll() != null) {
                delete(queryForAll());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public ArrayList<MyGroupsDao> queryForAll() {
        // A failed read returns null, not an empty list.
        ArrayList<MyGroupsDao> list = null;
        try {
            list = (ArrayList<MyGroupsDao>) super.queryForAll();
        } catch (SQLException e) {
        }
        return list;
    }

    @Override
    public void addMyGroup(MyGroupsDao myGroupsDao) {

    }

    @Override
    public void updateMyGroup(MyGroupsDao myGroupsDao) {
        try {
            update(myGroupsDao);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteByGroupId(String groupId) {
        try {
            // Deletes only the first group row found for the id.
            if (getMyGroupByGroupId(groupId) != null) {
                delete(getMyGroupByGroupId(groupId));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public MyGroupsDao getMyGroupByGroupId(String groupId) {
        MyGroupsDao group = null;
        try {
            QueryBuilder<MyGroupsDao, String> qb = this.queryBuilder();
            qb.where().eq("groupId", groupId);
            PreparedQuery<MyGroupsDao> preQuery = qb.prepare();
            // When a row matches, the query runs again to take its first row; no match gives null.
            if (query(preQuery).size() != 0)
                group = query(preQuery).get(0);
            else
                group = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return group;
    }

    @Override
    public void insert(ArrayList<MyGroupsDao> groups) {
        MyGroupsDao group;
        group = new MyGroupsDao();
        // The list must not be null. Each group is inserted only if its id is not already stored,
        // and a failing group is printed and skipped.
        if (groups.size() == 0) {
            LogHelper.i("nodata", "nodata");
        } else {
            for (int i = 0; i < groups.size(); i++) {
                group = groups.get(i);
                try {
                    this.createIfNotExists(group);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public List<MyGroupsDao> getMyGroupByGroupName(String groupName) {
        List<MyGroupsDao> groups = null;
        try {
            QueryBuilder<MyGroupsDao, String> qb = this.queryBuilder();
            Where<MyGroupsDao, String> where = qb.where();
            where.like("groupName", "%" + groupName + "%");
            PreparedQuery<MyGroupsDao> preQuery = qb.prepare();
            // Matches the name fragment anywhere, so "team" matches "Dev team A"; no match returns
            // null.
            if (query(preQuery).size() != 0)
                groups = query(preQuery);
            else
                groups = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * 根据imid获取group
     */
    @Override
    public MyGroupsDao getMyGroupByGroupIMId(String imId) {
        MyGroupsDao group = null;
        try {
            QueryBuilder<MyGroupsDao, String> qb = this.queryBuilder();
            // Filters on the IMGroupId column, a separate identifier from groupId, and returns the
            // first match or null.
            qb.where().eq("IMGroupId", imId);
            PreparedQuery<MyGroupsDao> preQuery = qb.prepare();
            if (query(preQuery).size() != 0)
                group = query(preQuery).get(0);
            else
                group = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * 根据是不是在群里查询群
     */
    @Override
    public List<MyGroupsDao> getMyGroupByQuit(boolean isQuit) {
        // The query result is returned directly, so no match gives an empty list. Only a thrown
        // SQLException leaves this initial empty list in place.
        List<MyGroupsDao> list = new ArrayList<MyGroupsDao>();
        try {
            QueryBuilder<MyGroupsDao, String> qb = this.queryBuilder();
            Where<MyGroupsDao, String> where = qb.where();
            where.eq("IsQuited", isQuit);
            PreparedQuery<MyGroupsDao> preQuery = qb.prepare();
            list = query(preQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public int getTotalMsgCount() {
        int i = 0;
        try {
            // The raw SQL names the table MyGroup directly, so it must stay in step with the table
            // name declared on MyGroupsDao.
            GenericRawResults<String[]> rawResults = queryRaw("select sum(msgCount) from MyGroup");
            List<String[]> results = rawResults.getResults();
            if (results.size() != 0 && results.get(0).length != 0) {
                String[] resultArray = results.get(0);
                // SQL SUM over zero rows yields NULL, which reaches here as null or empty text and
                // leaves the total at 0.
                if (!TextUtils.isEmpty(resultArray[0])) {
                    // For example, groups holding msgCount 3 and 5 give the string "8", parsed to
                    // 8.
                    i = Integer.valueOf(resultArray[0]);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return i;
    }
}
