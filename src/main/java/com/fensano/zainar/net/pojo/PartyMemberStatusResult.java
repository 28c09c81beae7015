/*
 * Wraps one PartyMemberStatus in a field named data, null until set.
 */
package com.fensano.zainar.net.pojo;

public class PartyMemberStatusResult {
	private PartyMemberStatus data;

	public PartyMemberStatus getData() {
		return data;
	}

	public void setData(PartyMemberStatus data) {
		this.data = data;
	}
}
