/*
 * Holds one account's credentials, the profile properties from its last successful sign-in, and
 * the last online result with its cause. setOnline pushes a result to each listener, while
 * addListener replays a stored result so a late listener still learns the state. setAccount clears
 * both profile and result, so a new account starts unknown. Url builds provider page links that
 * carry the current credentials as query parameters.
 */
package com.alvavan.sip;

import com.alvavan.rdialer.SunnoFactory;
import com.alvavan.sip.ua.IUserListener;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/** The account: its profile, its last registration result and its listeners. */
public class User {
	private final List<IUserListener> listeners = new CopyOnWriteArrayList<>();
	private String username = "";
	private String password = "";
	private Properties profile = new Properties();
	/**
	 * null means no result since the last setAccount; the Boolean type keeps that state apart from
	 * offline.
	 */
	private Boolean online;
	/**
	 * The server's result code, 0 on success; unregister also reports 0 with online false.
	 */
	private int cause;

	public void setAccount(String username, String password) {
		this.username = username;
		this.password = password;
		// A fresh profile per account, so the previous user's balance or forwarding number never
		// shows for the new one.
		profile = new Properties();
		online = null;
	}

	public void setProfile(Properties profile) {
		this.profile = profile;
	}

	public void setOnline(boolean online, int cause) {
		this.online = online;
		this.cause = cause;
		for (IUserListener listener : listeners) {
			// Every listener also gets onProfileChange, because a successful result follows the
			// profile set just before it.
			listener.onOnline(online, cause);
			listener.onProfileChange();
		}
	}

	/** A listener added after a registration result is told that result at once. */
	public void addListener(IUserListener listener) {
		listeners.add(listener);
		if (online != null) {
			listener.onOnline(online, cause);
		}
	}

	public void removeListener(IUserListener listener) {
		listeners.remove(listener);
	}

	public String getUsername() {
		return username;
	}

	public String getHandphone() {
		return profile.getProperty("handphone");
	}

	public String getBalance() {
		// Gives an empty string rather than null when the profile has no balance.
		return profile.getProperty("balance", "");
	}

	public String getCurrency() {
		return profile.getProperty("currency");
	}

	public String getForwardNo() {
		return profile.getProperty("forwardno");
	}

	public String getForwardTimeout() {
		return profile.getProperty("forwardtimeout");
	}

	public boolean getEnableIM() {
		// parseBoolean is false for a missing key or for any text other than "true" in any case.
		return Boolean.parseBoolean(profile.getProperty("im"));
	}

	public boolean useTunnel() {
		return Boolean.parseBoolean(profile.getProperty("tunnel"));
	}

	public Url getUrl() {
		// Url is an inner class, so each link reads the username and password current when page is
		// called.
		return new Url();
	}

	/** The provider's pages, signed in as this user. */
	public class Url {
		public String adv() {
			return page("adv");
		}

		public String page(String name) {
			return SunnoFactory.getConfiguration("server") + name
					+ "?user=" + URLEncoder.encode(username, StandardCharsets.UTF_8)
					+ "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8);
		}
	}
}
