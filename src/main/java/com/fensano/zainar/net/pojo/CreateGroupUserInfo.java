/*
 * One group member entry: a user id and an int admin flag, both defaulting to 0 after the
 * no-argument constructor.
 */
package com.fensano.zainar.net.pojo;

public class CreateGroupUserInfo {

    private int Id;
    private int IsAdmin;
	
	public CreateGroupUserInfo() {
	}

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getIsAdmin() {
        return IsAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        IsAdmin = isAdmin;
    }
}
