/*
 * Declares the party store, filtered by party type together with group id. The impl-package
 * version returns null from the lookups when nothing matches or a query fails.
 */
package com.fensano.zainar.db.interfaces;

import com.fensano.zainar.db.dao.PartyDao;

import java.util.ArrayList;
import java.util.List;

public interface PartyImpl {

    void addParty(PartyDao party);

    int create(PartyDao party);

    void deleteAll();

    void deleteByPartyTypeAndGroupId(int partyType, String groupId);

    void updateParty(PartyDao party);

    List<PartyDao> getPartiesByPartyTypeAndGroupId(int partyType, String groupId);

    void insert(ArrayList<PartyDao> partyDaosList);

    ArrayList<PartyDao> queryForAll();

}
