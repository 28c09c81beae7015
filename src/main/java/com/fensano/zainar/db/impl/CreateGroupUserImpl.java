/*
 * Keeps CreateGroupUserDao rows through an ORMLite DAO keyed by a String id. It offers lookups by
 * user id, by nickname, and by the boolean flags isMember, isAdmin, isAddMember, isDeleteMember,
 * isAddAdmin and isDeleteAdmin. Each query builds a where-clause, prepares it and runs it,
 * returning the first row or every row, with null when nothing matches. SQLException is caught in
 * every method except the constructor. The delete methods call this class's own queries to pick
 * their targets.
 */
package com.fensano.zainar.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.fensano.zainar.db.dao.CreateGroupUserDao;
import com.fensano.zainar.util.LogHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The interface shares the simple name CreateGroupUserImpl with this class, hence the full path.
 */
public class CreateGroupUserImpl extends BaseDaoImpl<CreateGroupUserDao, String> implements
        com.fensano.zainar.db.interfaces.CreateGroupUserImpl {


    public CreateGroupUserImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, CreateGroupUserDao.class);
    }

    @Override
    public int create(CreateGroupUserDao data) {
        try {
            // Returns ORMLite's created-row count, or -1 after printing the failure.
            return super.create(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public void deleteAll() {

        try {
            // Unlike some sibling DAOs, queryForAll here returns null when the read fails, and
            // this check stops a delete on null. On success, every row read is removed in one
            // batch delete.
            if (queryForAll() != null) {
                delete(queryForAll());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public ArrayList<CreateGroupUserDao> queryForAll() {
        // Starts as null, so a failed read returns null to the caller rather than an empty list.
        ArrayList<CreateGroupUserDao> list = null;
        try {
            list = (ArrayList<CreateGroupUserDao>) super.queryForAll();
        } catch (SQLException e) {
        }
        return list;
    }

    @Override
    public void addCreateGroupUser(CreateGroupUserDao GroupMemberDao) {

    }

    @Override
    public void updateCreateGroupUser(CreateGroupUserDao GroupMemberDao) {
        try {
            // ORMLite updates the row whose id matches the argument's id field.
            update(GroupMemberDao);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteByUserId(int UserId) {
        try {
            // Only the first row found for the user id is deleted.
            if (getCreateGroupUserByUserId(UserId) != null) {
                delete(getCreateGroupUserByUserId(UserId));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public CreateGroupUserDao getCreateGroupUserByUserId(int UserId) {
        CreateGroupUserDao member = null;
        try {
            QueryBuilder<CreateGroupUserDao, String> qb = this.queryBuilder();
            Where<CreateGroupUserDao, String> where = qb.where();
            where.eq("userId", UserId);
            PreparedQuery<CreateGroupUserDao> preQuery = qb.prepare();
            // A match makes the query run again to fetch the first row; no match leaves null.
            if (query(preQuery).size() != 0)
                member = query(preQuery).get(0);
            else
                member = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return member;
    }

    @Override
    public void insert(ArrayList<CreateGroupUserDao> members) {
        CreateGroupUserDao member;
        member = new CreateGroupUserDao();
        // The list must not be null. Each member is inserted only if its id is not yet stored, and
        // a failure on one member is printed and skipped.
        if (members.size() == 0) {
            LogHelper.i("nodata", "nodata");
        } else {
            for (int i = 0; i < members.size(); i++) {
                member = members.get(i);
                try {
                    this.createIfNotExists(member);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public List<CreateGroupUserDao> getCreateUserByNickname(String nickName) {
        List<CreateGroupUserDao> contacts = null;
        try {
            QueryBuilder<CreateGroupUserDao, String> qb = this.queryBuilder();
            Where<CreateGroupUserDao, String> where = qb.where();
            where.like("nickName", "%" + nickName + "%");
            PreparedQuery<CreateGroupUserDao> preQuery = qb.prepare();
            // Matches the argument anywhere inside nickName, so "li" matches "Oliver"; no match
            // returns null.
            if (query(preQuery).size() != 0)
                contacts = query(preQuery);
            else
                contacts = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return contacts;
    }


    /**
     * 根据是否是群成员查询用户
     */
    @Override
    public List<CreateGroupUserDao> getByIsMember(boolean isMember){
        // ORMLite binds the boolean argument to the isMember column. Every matching row is
        // returned, with null for no match or a failed query.
        List<CreateGroupUserDao> members = null;
        try {
            QueryBuilder<CreateGroupUserDao,String> qb = this.queryBuilder();
            Where<CreateGroupUserDao,String> where = qb.where();
            where.eq("isMember",isMember);
            PreparedQuery<CreateGroupUserDao> preQuery = qb.prepare();
            if(query(preQuery).size()!=0)
                members = query(preQuery);
            else
                members = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return members;

    }
    /**
     *根据是否是管理员查询用户
     */
    @Override
    public List<CreateGroupUserDao> getByIsAdmin(boolean isAdmin){
        // Same contract as the isMember lookup: a list of all rows whose isAdmin equals the
        // argument, otherwise null.
        List<CreateGroupUserDao> members = null;
        try {
            QueryBuilder<CreateGroupUserDao,String> qb = this.queryBuilder();
            Where<CreateGroupUserDao,String> where = qb.where();
            where.eq("isAdmin",isAdmin);
            PreparedQuery<CreateGroupUserDao> preQuery = qb.prepare();
            if(query(preQuery).size()!=0)
                members = query(preQuery);
            else
                members = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return members;
    }

    /**
     * 根据是不是管理员和是不是群成员查询用户
     */
    @Override
    public List<CreateGroupUserDao> getByIsMemberAndIsAdmin(boolean isMember,boolean isAdmin){
        List<CreateGroupUserDao> members = null;
        try {
            QueryBuilder<CreateGroupUserDao,String> qb = this.queryBuilder();
            Where<CreateGroupUserDao,String> where = qb.where();
            where.eq("isAdmin",isAdmin).and().eq("isMember",isMember);
            // Both flags must match. For example, getByIsMemberAndIsAdmin(true, false) returns
            // rows whose isMember is true and isAdmin is false. The argument order is the reverse
            // of the order the conditions are written in.
            PreparedQuery<CreateGroupUserDao> preQuery = qb.prepare();
            if(query(preQuery).size()!=0)
                members = query(preQuery);
            else
                members = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return members;
    }

    /**
     *
     * 根据是否要添加成群成员查询用户
     */
    @Override
    public List<CreateGroupUserDao> getByIsAddMember(boolean isAddMember){
        List<CreateGroupUserDao> members = null;
        try {
            QueryBuilder<CreateGroupUserDao,String> qb = this.queryBuilder();
            Where<CreateGroupUserDao,String> where = qb.where();
            where.eq("isAddMember",isAddMember);
            PreparedQuery<CreateGroupUserDao> preQuery = qb.prepare();
            // When rows exist the query runs twice, and the second run's list is the one returned.
            if(query(preQuery).size()!=0)
                members = query(preQuery);
            else
                members = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return members;
    }

    /**
     *
     * 根据是否要删除群成员查询用户
     */
    @Override
    public List<CreateGroupUserDao> getByIsDeleteMember(boolean isDeleteMember){
        List<CreateGroupUserDao> members = null;
        try {
            QueryBuilder<CreateGroupUserDao,String> qb = this.queryBuilder();
            Where<CreateGroupUserDao,String> where = qb.where();
            where.eq("isDeleteMember",isDeleteMember);
            PreparedQuery<CreateGroupUserDao> preQuery = qb.prepare();
            // Rows whose isDeleteMember column is NULL, if any exist, match neither true nor
            // false, because SQL equality with NULL is never true.
            if(query(preQuery).size()!=0)
                members = query(preQuery);
            else
                members = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return members;
    }

    /**
     *
     * 根据是否要添加成管理员查询用户
     */
    @Override
    public List<CreateGroupUserDao> getByIsAddAdmin(boolean isAddAdmin){
        List<CreateGroupUserDao> members = null;
        try {
            QueryBuilder<CreateGroupUserDao,String> qb = this.queryBuilder();
            Where<CreateGroupUserDao,String> where = qb.where();
            where.eq("isAddAdmin",isAddAdmin);
            PreparedQuery<CreateGroupUserDao> preQuery = qb.prepare();
            // Returns null both when no row matches and when the query throws, so a caller cannot
            // tell these apart.
            if(query(preQuery).size()!=0)
                members = query(preQuery);
            else
                members = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return members;
    }

    /**
     *
     * 根据是否要删除管理员查询用户
     */
    @Override
    public List<CreateGroupUserDao> getByIsDeleteAdmin(boolean isDeleteAdmin){
        List<CreateGroupUserDao> members = null;
        try {
            QueryBuilder<CreateGroupUserDao,String> qb = this.queryBuilder();
            Where<CreateGroupUserDao,String> where = qb.where();
            where.eq("isDeleteAdmin",isDeleteAdmin);
            PreparedQuery<CreateGroupUserDao> preQuery = qb.prepare();
            // Closes the set of flag lookups; like the others, it returns every matching row or
            // null.
            if(query(preQuery).size()!=0)
                members = query(preQuery);
            else
                members = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return members;
    }
}
