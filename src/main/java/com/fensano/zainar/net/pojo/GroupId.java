/*
 * Holds a single string Id, read and written through one getter and setter.
 */
package com.fensano.zainar.net.pojo;

public class GroupId {
	private String Id;
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
}
