/*
 * Declares the group-membership store, addressed by String group id and int user id. It covers
 * add, update, per-group deletion and listing, single lookups, bulk insert from any List, listing
 * and clearing.
 */
package com.fensano.zainar.db.interfaces;

import com.fensano.zainar.db.dao.GroupUserDao;

import java.util.ArrayList;
import java.util.List;

public interface GroupUserImpl {

    void addGroupUser(GroupUserDao groupUser);

    void deleteByGroupId(String groupId);

    void updateGroupUser(GroupUserDao groupUser);

    GroupUserDao getGroupUserByGroupIdAndUserId(String groupId, int userId);

    GroupUserDao getGroupUserByUserId(int userId);

    List<GroupUserDao> getGroupUsersByGroupId(String groupId);

    ArrayList<GroupUserDao> queryForAll();

    int create(GroupUserDao groupUser);

    void deleteAll();

    void insert(List<GroupUserDao> groupUsers);

}
