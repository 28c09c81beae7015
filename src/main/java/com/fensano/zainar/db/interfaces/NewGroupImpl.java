/*
 * Declares no methods; NewGroupImpl in the impl package does not implement it.
 */
package com.fensano.zainar.db.interfaces;

public interface NewGroupImpl {

}
