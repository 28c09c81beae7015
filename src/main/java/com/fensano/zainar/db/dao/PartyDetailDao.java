/*
 * An ORMLite-mapped record whose only column is a database-generated integer id.
 */
package com.fensano.zainar.db.dao;

import com.j256.ormlite.field.DatabaseField;

public class PartyDetailDao {
    @DatabaseField(generatedId = true)
    public int id;

}
