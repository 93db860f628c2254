package com.alvavan.util;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Http {
	/** The body of a GET, or null on any failure. */
	public static String get(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
