/*
 * Declares only clearing the stored new-friend records.
 */
package com.fensano.zainar.db.interfaces;

public interface NewFriendImpl {

    public void deleteAll();

}
