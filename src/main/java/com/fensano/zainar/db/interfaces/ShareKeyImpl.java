/*
 * Declares share keys addressed by object type and long object id.
 */
package com.fensano.zainar.db.interfaces;

import com.fensano.zainar.db.dao.ShareKeyDao;

public interface ShareKeyImpl {

    void delete(int objType, long objId);

    ShareKeyDao getShareKeyByTypeId(int objType, long objId);

    void insert(ShareKeyDao shareKeyDao);

}
