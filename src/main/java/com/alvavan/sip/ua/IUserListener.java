package com.alvavan.sip.ua;

/**
 * Callbacks from User for profile changes and for online results with their cause.
 */
public interface IUserListener {
	void onProfileChange();

	void onOnline(boolean online, int cause);
}
