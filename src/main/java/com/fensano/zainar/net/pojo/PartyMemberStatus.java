/*
 * Splits members into two lists of the same PartyMember type. The setters store the given
 * references, and nothing here stops one member appearing in both.
 */
package com.fensano.zainar.net.pojo;

import java.util.List;

public class PartyMemberStatus {
	private List<PartyMember> Participants;
	private List<PartyMember> NonParticipants;

	public List<PartyMember> getParticipants() {
		return Participants;
	}

	public void setParticipants(List<PartyMember> participants) {
		Participants = participants;
	}

	public List<PartyMember> getNonParticipants() {
		return NonParticipants;
	}

	public void setNonParticipants(List<PartyMember> nonParticipants) {
		NonParticipants = nonParticipants;
	}
}
