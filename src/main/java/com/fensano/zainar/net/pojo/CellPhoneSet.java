/*
 * Wraps a Set of PhoneContact under data; entries equal by PhoneContact's equals and hashCode
 * collapse into one.
 */
package com.fensano.zainar.net.pojo;

import java.util.Set;

public class CellPhoneSet {

	private Set<PhoneContact> data;

	public Set<PhoneContact> getData() {
		return data;
	}

	public void setData(Set<PhoneContact> data) {
		this.data = data;
	}
	

	
}
