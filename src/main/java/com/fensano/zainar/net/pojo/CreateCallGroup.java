/*
 * Request body that pairs a GroupInfo with the list of members to add, each member given as an id
 * and an admin flag.
 */
package com.fensano.zainar.net.pojo;

import java.util.List;

public class CreateCallGroup {

    private GroupInfo group;

    private List<CreateGroupUserInfo> users;

    public GroupInfo getGroup() {
        return group;
    }

    public void setGroup(GroupInfo group) {
        this.group = group;
    }

    public List<CreateGroupUserInfo> getUsers() {
        return users;
    }

    public void setUsers(List<CreateGroupUserInfo> users) {
        this.users = users;
    }
}
