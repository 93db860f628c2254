/*
 * Holds app-wide static state: one User, the configuration read once from the
 * configuration.properties resource, a CallManager that exists only while signed in, the
 * signed-out flag and the current tab host. gotoRegistration is the sign-in path: it loads the
 * saved account into the user, creates or reuses the manager, and starts registration. It then
 * starts the home tabs or the sign-in screen. halt unregisters and drops the manager, so isOn
 * turns false until the next sign-in.
 */
package com.alvavan.rdialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alvavan.sip.User;
import com.alvavan.sip.activity.CallScreen;
import com.alvavan.sip.ua.CallManager;

import java.io.IOException;
import java.util.Properties;

/** The app's state: the user, the call manager while on, the configuration and the tab host. */
public class SunnoFactory {
	/**
	 * A single User for the whole process; setAccount replaces its credentials and clears its
	 * profile for each sign-in.
	 */
	private static final User user = new User();
	private static final Properties configuration = new Properties();
	private static CallManager callMgr;
	private static boolean userSignedOut;
	private static ITabEvents tabEvents;

	static {
		// If the read fails, the failure is only printed and the configuration stays empty, so
		// getConfiguration returns null.
		try {
			configuration.load(SunnoFactory.class.getResourceAsStream("/configuration.properties"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static User getUser() {
		return user;
	}

	/**
	 * On means a manager exists; it says nothing about whether registration succeeded.
	 */
	public static boolean isOn() {
		return callMgr != null;
	}

	public static CallManager getCallMgr() {
		return callMgr;
	}

	public static void halt() {
		// Does nothing when already off. Dropping the manager after unregister makes the next
		// gotoRegistration build a fresh one.
		if (callMgr != null) {
			callMgr.unregister();
			callMgr = null;
		}
	}

	public static String getConfiguration(String key) {
		return configuration.getProperty(key);
	}

	public static int getConfigurationInt(String key, int def) {
		// The default is used only when the key is absent. A present value is trimmed and then
		// parsed, so " 5060 " gives 5060 and any non-numeric text throws NumberFormatException.
		return Integer.parseInt(configuration.getProperty(key, String.valueOf(def)).trim());
	}

	public static boolean useEncryption() {
		// True only when the last loaded server settings hold sip.encryption=enable; before any
		// load there is no such key, so it is false.
		return "enable".equals(SunnoSettings.getInstance().getAttributeValue("sip", "encryption"));
	}

	public static void setUserSignedOut(boolean signedOut) {
		userSignedOut = signedOut;
	}

	public static boolean isUserSignedOut() {
		return userSignedOut;
	}

	public static void setTabEvents(ITabEvents events) {
		tabEvents = events;
	}

	public static void updateTab() {
		if (tabEvents != null) {
			tabEvents.updateTab();
		}
	}

	public static void gotoCallScreen(Context context) {
		context.startActivity(new Intent(context, CallScreen.class));
	}

	/** Signs in at once with autoLogin and a saved account, else opens the sign-in screen. */
	public static void gotoRegistration(Activity activity, boolean autoLogin, boolean gotoHome,
			boolean newTask, boolean fromReceivers) {
		SharedPreferences account = activity.getSharedPreferences("account", Context.MODE_PRIVATE);
		String username = account.getString("username", null);
		Intent intent = new Intent(activity, SignInActivity.class).putExtra("gotoHome", gotoHome);
		// With autoLogin false or no saved user name, the sign-in screen opens instead.
		if (autoLogin && username != null) {
			user.setAccount(username, account.getString("password", ""));
			// An existing manager is reused, so repeated sign-ins register the same one.
			if (callMgr == null) {
				callMgr = new CallManager();
			}
			callMgr.register();
			// With gotoHome false the caller stays where it is and nothing is started, even if
			// newTask was asked for.
			if (!gotoHome) {
				return;
			}
			// CLEAR_TOP with SINGLE_TOP brings an existing tab host to the front instead of
			// stacking another one.
			intent = new Intent(activity, MainActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		// Applies to whichever intent was chosen, the sign-in screen or the home tabs.
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		activity.startActivity(intent);
	}
}
