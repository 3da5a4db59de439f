/*
 * Stand-in for the Hyphenate chat SDK's group: its member list only.
 */
package com.hyphenate.chat;

import java.util.List;

public class EMGroup {

	private final List<String> members;

	EMGroup(List<String> members) {
		this.members = members;
	}

	public List<String> getMembers() {
		return members;
	}
}
