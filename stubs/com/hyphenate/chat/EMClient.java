/*
 * Stand-in for the Hyphenate chat SDK's client, which no registry serves here:
 * only what the app calls. It holds no connection to the chat server.
 */
package com.hyphenate.chat;

public class EMClient {

	private static final EMClient instance = new EMClient();
	private final EMGroupManager groupManager = new EMGroupManager();

	public static EMClient getInstance() {
		return instance;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}
}
