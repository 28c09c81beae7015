/*
 * Declares bulk insert, clearing, per-user lookup and deletion, and nickname search for ContactDao
 * records.
 */
package com.fensano.zainar.db.interfaces;

import com.fensano.zainar.db.dao.ContactDao;

import java.util.ArrayList;
import java.util.List;

public interface ContactIF {
	
	public void insert(ArrayList<ContactDao> contacts);
	
	public void deleteAll();
	
	public void delContactByUserId(int userId);
	
	public List<ContactDao> getContactByNickname(String nickNameString);

	public ContactDao getContactByUserId(int userId);
}
