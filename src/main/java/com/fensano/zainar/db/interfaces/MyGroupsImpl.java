/*
 * Declares the store of the user's groups, looked up by group id, by a separate IM group id, by
 * name or by the quit flag. It also provides bulk insert, listing, clearing, and an int total
 * message count across groups.
 */
package com.fensano.zainar.db.interfaces;

import com.fensano.zainar.db.dao.MyGroupsDao;

import java.util.ArrayList;
import java.util.List;

public interface MyGroupsImpl {

    void addMyGroup(MyGroupsDao myGroup);

    void deleteByGroupId(String groupId);

    void updateMyGroup(MyGroupsDao myGroup);

    MyGroupsDao getMyGroupByGroupId(String groupId);
    MyGroupsDao getMyGroupByGroupIMId(String IMgroupId);

    List<MyGroupsDao> getMyGroupByGroupName(String NickName);

    List<MyGroupsDao> getMyGroupByQuit(boolean quit);

    ArrayList<MyGroupsDao> queryForAll();

    int create(MyGroupsDao myGroup);

    void insert(ArrayList<MyGroupsDao> myGroupDaoList);

    void deleteAll();

    int getTotalMsgCount();

}
