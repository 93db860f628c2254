package com.alvavan.rdialer;

/** A feature is enabled and shown unless the server settings say otherwise. */
public class SunnoFeatures {
	private static final SunnoFeatures instance = new SunnoFeatures();

	public static SunnoFeatures getInstance() {
		return instance;
	}

	public boolean isFeatureEnable(String name) {
		return !"false".equals(SunnoSettings.getInstance().getAttributeValue(name, "enable"));
	}

	public boolean isFeatureHide(String name) {
		return "true".equals(SunnoSettings.getInstance().getAttributeValue(name, "hide"));
	}
}
