/*
 * Bundles a PartyGroupInfo with a PartyInformation through plain accessors. PartyGroupInfo does
 * not implement Serializable, so Java serialization of this object fails on a non-null Group of
 * that class.
 */
package com.fensano.zainar.net.pojo;

import java.io.Serializable;

public class PartyGroupDetail implements Serializable {

    public PartyGroupInfo getGroup() {
        return Group;
    }
    public void setGroup(PartyGroupInfo group) {
        Group = group;
    }
    public PartyInformation getParticipants() {
        return Participants;
    }
    public void setParticipants(PartyInformation participants) {
        Participants = participants;
    }

    private static final long serialVersionUID = 8471126704341306726L;

    private PartyGroupInfo Group;

    private PartyInformation Participants;

}
