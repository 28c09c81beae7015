/*
 * Declares the store of users being picked for a group: per-user add, update, lookup and delete,
 * nickname search, and lookups on the member, admin, add and delete flags, plus bulk insert,
 * listing and clearing.
 */
package com.fensano.zainar.db.interfaces;

import com.fensano.zainar.db.dao.CreateGroupUserDao;

import java.util.ArrayList;
import java.util.List;

public interface CreateGroupUserImpl {

    void addCreateGroupUser(CreateGroupUserDao CreateGroupUser);

    void deleteByUserId(int userId);

    void updateCreateGroupUser(CreateGroupUserDao CreateGroupUser);

    CreateGroupUserDao getCreateGroupUserByUserId(int userId);

    List<CreateGroupUserDao> getCreateUserByNickname(String nickName);

    /**
     * Each flag lookup takes one boolean and returns a List; the two-flag variant takes the member
     * and admin flags together.
     */
    List<CreateGroupUserDao> getByIsMember(boolean isMember);

    List<CreateGroupUserDao> getByIsAdmin(boolean isAdmin);

    List<CreateGroupUserDao> getByIsAddMember(boolean isAddMember);

    List<CreateGroupUserDao> getByIsAddAdmin(boolean isAddAdmin);

    List<CreateGroupUserDao> getByIsDeleteMember(boolean isDeleteMember);

    List<CreateGroupUserDao> getByIsDeleteAdmin(boolean isDeleteAdmin);

    List<CreateGroupUserDao> getByIsMemberAndIsAdmin(boolean isMember, boolean IsAdmin);

    ArrayList<CreateGroupUserDao> queryForAll();

    int create(CreateGroupUserDao CreateGroupUser);

    void deleteAll();

    void insert(ArrayList<CreateGroupUserDao> createGroupUsers);
}
