/*
 * Holds no fields or methods, and neither extends BaseDaoImpl nor implements the matching
 * interface.
 */
package com.fensano.zainar.db.impl;

public class NewGroupImpl {
}
