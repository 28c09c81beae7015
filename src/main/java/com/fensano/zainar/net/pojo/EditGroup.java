/*
 * Like CreateCallGroup, but identifies the group with a GroupId object instead of a GroupInfo,
 * together with its member list.
 */
package com.fensano.zainar.net.pojo;

import java.util.List;

public class EditGroup {

    private GroupId group;
    private List<CreateGroupUserInfo> users;

    public GroupId getGroup() {
        return group;
    }

    public void setGroup(GroupId group) {
        this.group = group;
    }

    public List<CreateGroupUserInfo> getUsers() {
        return users;
    }

    public void setUsers(List<CreateGroupUserInfo> users) {
        this.users = users;
    }
}
