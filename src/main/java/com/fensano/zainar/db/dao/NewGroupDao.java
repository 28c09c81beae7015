/*
 * Declares an empty class with no fields, methods or ORMLite mapping.
 */
package com.fensano.zainar.db.dao;

public class NewGroupDao {}
