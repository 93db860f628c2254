/*
 * One shared instance holds the last server Properties and answers lookups by joining element and
 * attribute with a dot, so ("sip", "encryption") reads the key sip.encryption.
 */
package com.alvavan.rdialer;

import java.util.Properties;

/** The settings the server sent last, as element.attribute=value. */
public class SunnoSettings {
	private static final SunnoSettings instance = new SunnoSettings();
	private Properties settings = new Properties();

	public static SunnoSettings getInstance() {
		return instance;
	}

	public void load(Properties settings) {
		// The passed object replaces the old one whole, so keys that were only in the earlier
		// settings are gone.
		this.settings = settings;
	}

	public String getAttributeValue(String element, String attribute) {
		return settings.getProperty(element + "." + attribute);
	}
}
