/*
 * Declares the contact-friend store: per-user add, update, lookup and delete, nickname search,
 * bulk insert, full listing and clearing. User ids are int, and a single-user lookup returns one
 * ContactFriendDao.
 */
package com.fensano.zainar.db.interfaces;

import com.fensano.zainar.db.dao.ContactFriendDao;

import java.util.ArrayList;
import java.util.List;

public interface ContactFriendImpl {


    void addContactFriend(ContactFriendDao contactFriend);

    void deleteByUserId(int userId);

    void updateContactFriend(ContactFriendDao contactFriend);

    ContactFriendDao getContactFriendByUserId(int userId);

    List<ContactFriendDao> getContactFriendByNickname(String nickName);

    ArrayList<ContactFriendDao> queryForAll();

    int create(ContactFriendDao ContactFriend);

    void deleteAll();

    void insert(ArrayList<ContactFriendDao> contactFriends);
}
