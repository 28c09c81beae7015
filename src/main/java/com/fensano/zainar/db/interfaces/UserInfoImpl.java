/*
 * Declares only clearing the stored user info records.
 */
package com.fensano.zainar.db.interfaces;

public interface UserInfoImpl {

    public void deleteAll();

}
