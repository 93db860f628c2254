/*
 * One shared instance loads new server settings into SunnoSettings and then calls every registered
 * listener, so each listener reads the values just stored. The copy-on-write list lets a listener
 * register during a notification without breaking the loop.
 */
package com.alvavan.rdialer;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/** Loads the server settings of each successful sign-in and tells its listeners. */
public class SettingsServer {
	public interface SettingsListener {
		void onSettingsChange();
	}

	private static final SettingsServer instance = new SettingsServer();
	private final List<SettingsListener> listeners = new CopyOnWriteArrayList<>();

	public static SettingsServer getInstance() {
		return instance;
	}

	public void addSettingsListener(SettingsListener listener) {
		listeners.add(listener);
	}

	public void load(Properties settings) {
		SunnoSettings.getInstance().load(settings);
		// Runs after SunnoSettings has been replaced, so onSettingsChange sees the new values.
		for (SettingsListener listener : listeners) {
			listener.onSettingsChange();
		}
	}
}
