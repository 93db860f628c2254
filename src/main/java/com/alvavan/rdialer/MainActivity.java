/*
 * Hosts the tab set and registers itself with SunnoFactory as the tab listener. It enables the tab
 * widget only while the user is not signed out, both when it is created and whenever
 * SunnoFactory.updateTab calls back.
 */
package com.alvavan.rdialer;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/** The launcher: a tab host whose Home tab is HomeActivity. */
public class MainActivity extends TabActivity implements ITabEvents {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator("Home")
				.setContent(new Intent(this, HomeActivity.class)));
		// Registered before the first updateTab, so later sign-in and sign-out changes made
		// through SunnoFactory.updateTab reach this host.
		SunnoFactory.setTabEvents(this);
		updateTab();
	}

	public void updateTab() {
		// A signed-out user gets a disabled tab widget; any other state enables it.
		getTabWidget().setEnabled(!SunnoFactory.isUserSignedOut());
	}
}
