/*
 * ORMLite data access object for PartyDao rows keyed by String, serving the PartyImpl interface.
 * deleteByPartyTypeAndGroupId reuses getPartiesByPartyTypeAndGroupId to choose its rows.
 * SQLException never reaches callers: create and queryForAll drop it silently and signal failure
 * with -1 or null, while the other catch blocks print the stack trace.
 */
package com.fensano.zainar.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.fensano.zainar.db.dao.PartyDao;
import com.fensano.zainar.util.LogHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PartyImpl extends BaseDaoImpl<PartyDao, String> implements com.fensano.zainar.db.interfaces.PartyImpl {

    public PartyImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, PartyDao.class);
    }

    /**
     * Returns the count from super.create, or -1 when the insert fails.
     */
    @Override
    public int create(PartyDao data) {

        try {
            return super.create(data);
        } catch (SQLException e) {

        }
        return -1;
    }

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
     * Casts ORMLite's List to ArrayList to fit the interface; on SQLException null is returned, so
     * callers must check for null.
     */
    @Override
    public ArrayList<PartyDao> queryForAll() {
        ArrayList<PartyDao> list = null;
        try {
            list = (ArrayList<PartyDao>) super.queryForAll();
        } catch (SQLException e) {

        }

        return list;
    }

    @Override
    public void addParty(PartyDao PartyDao) {
    }

    @Override
    public void updateParty(PartyDao PartyDao) {
        try {
            update(PartyDao);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the type-and-group lookup, and only when it found rows runs it again and deletes that
     * second result. Example: partyType 2 and groupId "g1" with no match deletes nothing.
     */
    @Override
    public void deleteByPartyTypeAndGroupId(int partyType, String groupId) {
        try {
            if (getPartiesByPartyTypeAndGroupId(partyType, groupId) != null) {
                delete(getPartiesByPartyTypeAndGroupId(partyType, groupId));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches rows whose groupId and partyType both equal the arguments. No match and SQLException
     * both yield null, not an empty list.
     */
    @Override
    public List<PartyDao> getPartiesByPartyTypeAndGroupId(int partyType, String groupId) {
        List<PartyDao> parties = null;
        try {
            QueryBuilder<PartyDao, String> qb = queryBuilder();
            Where<PartyDao, String> where = qb.where();
            where.eq("groupId", groupId).and().eq("partyType", partyType);
            PreparedQuery<PartyDao> preQuery = qb.prepare();
            if (query(preQuery).size() != 0) {
                parties = query(preQuery);
            } else {
                parties = null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return parties;
    }

    /**
     * Adds each element with createIfNotExists, so an element whose id already has a row keeps the
     * stored row. A failure is printed and the loop moves on; an empty list only logs.
     */
    @Override
    public void insert(ArrayList<PartyDao> partyDaos) {
        new PartyDao();
        if (partyDaos.size() == 0) {
            LogHelper.i("nodata", "nodata");
        } else {
            for (int i = 0; i < partyDaos.size(); i++) {
                PartyDao party =  partyDaos.get(i);
                try {
                    createIfNotExists(party);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
