package com.alvavan.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alvavan.rdialer.SunnoFactory;

public class HttpService {
	/** Opens a page of the provider in the browser, signed in as the user. */
	public static void autoLogin(Context context, String page) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SunnoFactory.getUser().getUrl().page(page))));
	}
}
