/*
 * Stand-in for the Hyphenate chat SDK's group manager: the groups are kept in
 * memory, put in with addGroup in place of the chat server's data.
 */
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {

	private final Map<String, EMGroup> groups = new HashMap<String, EMGroup>();

	public void addGroup(String groupId, List<String> members) {
		groups.put(groupId, new EMGroup(members));
	}

	// the group held under groupId, or null
	public EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}
}
