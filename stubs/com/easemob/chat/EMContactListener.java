// Stand-in for the Easemob chat SDK's EMContactListener: told about the signed-in user's contact
// invitations and changes (delivered by EMContactManager when the user is signed in and a listener set).
package com.easemob.chat;

import java.util.List;

public interface EMContactListener {

	void onContactInvited(String username, String reason);

	void onContactAgreed(String username);

	void onContactRefused(String username);

	void onContactAdded(List<String> usernames);

	void onContactDeleted(List<String> usernames);
}
