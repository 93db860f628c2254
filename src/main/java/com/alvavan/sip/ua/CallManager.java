/*
 * register runs two HTTP GETs on a new thread: first sign-in, then settings, the second only when
 * sign-in succeeded. It then posts to the main looper. There, on success, the reply becomes the
 * user's profile and the settings are loaded before setOnline, so listeners see both. unregister
 * only reports the user offline with cause 0.
 */
package com.alvavan.sip.ua;

import android.os.Handler;
import android.os.Looper;

import com.alvavan.rdialer.SettingsServer;
import com.alvavan.rdialer.SunnoFactory;
import com.alvavan.sip.User;
import com.alvavan.util.Http;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/** Registers off the main thread; the result reaches the user's listeners on the main thread. */
public class CallManager {
	private final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * Starts idle and is only read in this class.
	 */
	private int state = CallState.UA_STATE_IDLE;

	public int getState() {
		return state;
	}

	public void register() {
		// Taken once, so the thread and the posted task update the same User.
		User user = SunnoFactory.getUser();
		new Thread(() -> {
			Properties reply = get(user.getUrl().page("signin"));
			// A reply without result, such as the empty one from a failed request, reads as -1 and
			// counts as failure.
			int cause = Integer.parseInt(reply.getProperty("result", "-1"));
			// On failure this is null, but load below runs only when cause is 0, so the null is
			// never passed on.
			Properties settings = cause == 0 ? get(user.getUrl().page("settings")) : null;
			main.post(() -> {
				if (cause == 0) {
					user.setProfile(reply);
					SettingsServer.getInstance().load(settings);
				}
				user.setOnline(cause == 0, cause);
			});
		}).start();
	}

	public void unregister() {
		SunnoFactory.getUser().setOnline(false, 0);
	}

	private static Properties get(String url) {
		Properties properties = new Properties();
		// Http.get gives null on any failure, which leaves the properties empty.
		String body = Http.get(url);
		if (body != null) {
			try {
				properties.load(new StringReader(body));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return properties;
	}
}
