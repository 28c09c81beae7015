/*
 * Maps rows of the ShareKey table via ORMLite, using ShareKeyImpl as the DAO class; each row
 * stores an object id, an integer type and a key string.
 */
package com.fensano.zainar.db.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fensano.zainar.db.impl.ShareKeyImpl;

@DatabaseTable(daoClass = ShareKeyImpl.class, tableName = "ShareKey")
public class ShareKeyDao {
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public long objId;

    @DatabaseField
    public int objType;

    @DatabaseField
    public String shareKey;
}
