/*
 * Declares the party photo store, looked up by activity id, with or without the reupload flag, and
 * by int id. The impl-package version returns null rather than empty lists.
 */
package com.fensano.zainar.db.interfaces;

import com.fensano.zainar.db.dao.PartyPhotoDao;

import java.util.ArrayList;

public interface PartyPhotoImpl {

    int create(PartyPhotoDao partyPhotoDao);

    void deleteAll();

    ArrayList<PartyPhotoDao> queryForAll();

    void insert(ArrayList<PartyPhotoDao> partyPhotoDaos);

    ArrayList<PartyPhotoDao> getPhotosByActivityId(int activityId);

    void deletePhotoById(int Id);

    PartyPhotoDao getPhotoById(int Id);

    ArrayList<PartyPhotoDao> getPhotosByActivityIdAndIsReupload(int activityId, boolean isReupload);
}
