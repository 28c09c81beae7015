/*
 * ORMLite data access object for ShareKeyDao rows keyed by String, serving the ShareKeyImpl
 * interface. Rows are located by the pair of object type and object id, and the two-argument
 * delete uses that lookup before removing a row.
 */
package com.fensano.zainar.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.fensano.zainar.db.dao.ShareKeyDao;

import java.sql.SQLException;

public class ShareKeyImpl extends BaseDaoImpl<ShareKeyDao, String> implements com.fensano.zainar.db.interfaces.ShareKeyImpl {

    public ShareKeyImpl(ConnectionSource connectionSource) throws SQLException
    {
        super(connectionSource, ShareKeyDao.class);
    }

    @Override
    public int create(ShareKeyDao data) {

        try {
            return super.create(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * createIfNotExists leaves an existing row with the same id as it is; errors are printed.
     */
    @Override
    public void insert(ShareKeyDao shareKeyDao){
        try {
            createIfNotExists(shareKeyDao);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overloads BaseDaoImpl.delete; the inner call resolves to delete(ShareKeyDao). Only the first
     * matching row is removed, and no match removes nothing.
     */
    @Override
    public void delete(int objType, long objId) {
        try {
            ShareKeyDao shareKeyDao = getShareKeyByTypeId(objType, objId);
            if (shareKeyDao != null) {
                delete(shareKeyDao);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Filters objType AND objId and returns the first match; with no rows the variable stays null.
     */
    @Override
    public ShareKeyDao getShareKeyByTypeId(int objType, long objId) {
        ShareKeyDao shareKeyDao = null;
        try {
            QueryBuilder<ShareKeyDao,String> qb = queryBuilder();
            Where<ShareKeyDao,String> where = qb.where();
            where.eq("objType", objType).and().eq("objId", objId);
            PreparedQuery<ShareKeyDao> preQuery = qb.prepare();
            if(query(preQuery).size() !=0){
                shareKeyDao = query(preQuery).get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return shareKeyDao;
    }

}
