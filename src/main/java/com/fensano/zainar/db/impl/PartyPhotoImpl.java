/*
 * ORMLite data access object for PartyPhotoDao rows keyed by String, serving the PartyPhotoImpl
 * interface. Lookups build an equality filter with a QueryBuilder, prepare it, and run it once to
 * test for rows and again to fetch them. deletePhotoById uses getPhotoById to find its row. Empty
 * results come back as null, never as an empty list.
 */
package com.fensano.zainar.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.fensano.zainar.db.dao.PartyPhotoDao;
import com.fensano.zainar.util.LogHelper;

import java.sql.SQLException;
import java.util.ArrayList;

public class PartyPhotoImpl extends BaseDaoImpl<PartyPhotoDao, String> implements com.fensano.zainar.db.interfaces.PartyPhotoImpl {

    public PartyPhotoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, PartyPhotoDao.class);
    }

    /**
     * Returns the count from super.create, or -1 when the insert fails. Exceptions are dropped
     * without any output.
     */
    @Override
    public int create(PartyPhotoDao PartyPhotoDao) {

        try {
            return super.create(PartyPhotoDao);
        } catch (SQLException e) {

        }
        return -1;
    }

    /**
     * The null check matters because queryForAll returns null on SQLException; the list is fetched
     * twice and the second copy deleted.
     */
    @Override
    public void deleteAll() {
        try {
            if (queryForAll() != null) {
                delete(queryForAll());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts ORMLite's List to ArrayList; SQLException is swallowed and null returned.
     */
    @Override
    public ArrayList<PartyPhotoDao> queryForAll() {
        ArrayList<PartyPhotoDao> list = null;
        try {
            list = (ArrayList<PartyPhotoDao>) super.queryForAll();
        } catch (SQLException e) {

        }

        return list;
    }

    /**
     * Each photo goes through createIfNotExists, so one whose id already has a row is kept as
     * stored; a failed photo is printed and the loop continues.
     */
    @Override
    public void insert(ArrayList<PartyPhotoDao> photos) {
        new PartyPhotoDao();
        if (photos.size() == 0) {
            LogHelper.i("nodata", "nodata");
        } else {
            for (int i = 0; i < photos.size(); i++) {
                PartyPhotoDao user =  photos.get(i);
                try {
                    createIfNotExists(user);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Filters on activityId alone. Example: activity 7 with no photos returns null, the same as
     * after a printed SQLException.
     */
    @Override
    public ArrayList<PartyPhotoDao> getPhotosByActivityId(int activityId) {
        ArrayList<PartyPhotoDao> photos = null;
        try {
            QueryBuilder<PartyPhotoDao,String> qb = queryBuilder();
            Where<PartyPhotoDao,String> where = qb.where();
            where.eq("activityId", activityId);
            PreparedQuery<PartyPhotoDao> preQuery = qb.prepare();
            if(query(preQuery).size() !=0){
                photos = (ArrayList<PartyPhotoDao>) query(preQuery);
            }else {
                photos=null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return photos;
    }

    /**
     * Looks the photo up twice and deletes the second result; an id with no row leaves the table
     * untouched.
     */
    @Override
    public void deletePhotoById(int Id) {
        try {
            if (getPhotoById(Id) != null) {
                delete(getPhotoById(Id));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Matches the id column against the int argument and returns only the first row, or null when
     * none match.
     */
    @Override
    public PartyPhotoDao getPhotoById(int Id) {
        PartyPhotoDao photo = null;
        try {
            QueryBuilder<PartyPhotoDao,String> qb = queryBuilder();
            Where<PartyPhotoDao,String> where = qb.where();
            where.eq("id", Id);
            PreparedQuery<PartyPhotoDao> preQuery = qb.prepare();
            if(query(preQuery).size() !=0){
                photo = query(preQuery).get(0);
            }else {
                photo=null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return photo;

    }

    /**
     * Requires both activityId and the isReupload flag to match; no match gives null.
     */
    @Override
    public ArrayList<PartyPhotoDao> getPhotosByActivityIdAndIsReupload(int activityId, boolean isReupload) {
        ArrayList<PartyPhotoDao> photos = null;
        try {
            QueryBuilder<PartyPhotoDao,String> qb = queryBuilder();
            Where<PartyPhotoDao,String> where = qb.where();
            where.eq("activityId", activityId).and().eq("isReupload",isReupload);
            PreparedQuery<PartyPhotoDao> preQuery = qb.prepare();
            if(query(preQuery).size() !=0){
                photos = (ArrayList<PartyPhotoDao>) query(preQuery);
            }else {
                photos=null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return photos;
    }
}
