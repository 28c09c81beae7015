/*
 * Wraps one int Id in a serializable holder with a fixed serialVersionUID; Id reads 0 until it is
 * set.
 */
package com.fensano.zainar.net.pojo;

import java.io.Serializable;

public class IntId implements Serializable {
	private static final long serialVersionUID = 274177501875140682L;
	private int Id;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}
}
