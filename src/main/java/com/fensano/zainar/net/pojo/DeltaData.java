/*
 * Wraps the list of Friend records under the key Friend, which also names its element type.
 */
package com.fensano.zainar.net.pojo;

import java.util.List;

public class DeltaData {

	private List<Friend> Friend;

	public List<Friend> getFriend() {
		return Friend;
	}

	public void setFriend(List<Friend> friend) {
		Friend = friend;
	}


	
	
	
}
