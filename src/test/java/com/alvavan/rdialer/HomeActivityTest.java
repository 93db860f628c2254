/*
 * Drives the home screen end to end under Robolectric against a local stub provider server. Each
 * test copies the stub data folder into a temporary folder, serves it, signs in through the real
 * screens with Start, and asserts on the label, list rows, menu and started activities. A test can
 * rewrite the served settings file before signing in to switch features. tearDown halts the static
 * session so it does not leak into the next test, then stops the server.
 */
package com.alvavan.rdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alvavan.sip.ua.CallManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Copying keeps one test's settings rewrites out of the shared stub files and away from
		// other tests.
		for (File file : new File("stubs/data").listFiles()) {
			Files.copy(file.toPath(), data.getRoot().toPath().resolve(file.getName()));
		}
		// Served on the configured server port, so the app's page URLs reach it.
		server = Start.serve(data.getRoot());
	}

	@After
	public void tearDown() {
		// SunnoFactory is static; without halt the next test would begin with a manager already
		// on.
		SunnoFactory.halt();
		// A zero-second delay frees the port at once for the next test's server.
		server.stop(0);
	}

	private void settings(String settings) throws Exception {
		// The server reads this file on every settings request, so a rewrite must come before the
		// sign-in that should see it.
		Files.writeString(data.getRoot().toPath().resolve("settings"), settings);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String label(HomeActivity home) {
		return ((TextView) home.findViewById(R.id.myDisplayName)).getText().toString();
	}

	private static View row(HomeActivity home, int position) {
		ListView list = home.findViewById(R.id.homeListView);
		// Builds a fresh row view from the adapter, so it reflects the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static String tap(HomeActivity home, int position) {
		((ListView) home.findViewById(R.id.homeListView)).performItemClick(null, position, position);
		// Gives the simple name of the activity the tap started, or null if it started none.
		return Start.startedName();
	}

	private static boolean settingsEnabled(HomeActivity home) {
		// Runs create and then prepare on a fresh menu, in the order the platform uses before
		// showing one.
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		home.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.menu_home_settings).isEnabled();
	}

	@Test
	public void startSignsInToAHomeOfTheProfileAndAdThenSignsInAtOnceWithTheSavedAccount() {
		HomeActivity home = Start.home("alice", "secret");
		assertEquals("alice", label(home));
		assertTrue(((ToggleButton) home.findViewById(R.id.signInOutButton)).isChecked());
		assertTrue(settingsEnabled(home));
		// With default settings all four rows show. Row 0 carries the balance with its currency,
		// and row 3 carries forwarding with its timeout and number.
		assertEquals(4, ((ListView) home.findViewById(R.id.homeListView)).getCount());
		assertEquals("USD 12.50", text(row(home, 0), R.id.genericListDetailTextView));
		View forward = row(home, 3);
		assertEquals("Call Forwarding On", text(forward, R.id.genericListTextView));
		assertEquals("30s", text(forward, R.id.genericListDetailTextView));
		assertEquals("5551234", text(forward, R.id.genericListInfoTextView));
		WebView browser = home.findViewById(R.id.webkit);
		// The ad page loads asynchronously, so the looper is idled until a URL arrives.
		Start.idleUntil(() -> shadowOf(browser).getLastLoadedUrl() != null);
		assertEquals("data:text/html,<b>Ad</b>", shadowOf(browser).getLastLoadedUrl());
		assertEquals(View.VISIBLE, browser.getVisibility());

		// With the session halted, launching again should make home finish itself while the saved
		// account signs in without the sign-in screen.
		SunnoFactory.halt();
		// Start.launch unwraps the tab host, so this is the new home activity, not the host.
		assertTrue(Start.launch().isFinishing());
		Start.awaitResult();
		assertTrue(Start.next().findViewById(R.id.homeListView).isEnabled());
	}

	@Test
	public void badAccountsShowTheCauseAndTheNameRowSignsInAgain() {
		// nobody has no account file, so the server answers 8251 and the label shows that cause as
		// text.
		HomeActivity home = Start.home("nobody", "x");
		assertEquals("Invalid User ID", label(home));
		assertFalse(home.findViewById(R.id.homeListView).isEnabled());
		assertFalse(settingsEnabled(home));

		// Clicking the name row should open the sign-in screen again, which signIn then fills.
		home.findViewById(R.id.homeRowOne).performClick();
		home = Start.signIn("alice", "wrong");
		// alice exists but the password differs, so the server answers 8250.
		assertEquals("Invalid password", label(home));
	}

	@Test
	public void rowsFollowTheServerFeatures() throws Exception {
		// Hides call forwarding and disables SMS, balance and ads; features left unset stay
		// enabled and shown.
		settings("callforward.hide=true\nsms.enable=false\nbalance.enable=false\nads.enable=false\n");
		HomeActivity home = Start.home("alice", "secret");
		ListView list = home.findViewById(R.id.homeListView);
		// Three rows, because the hidden forwarding row is dropped. Disabled SMS stays at position
		// 2 but can't be clicked, and the disabled balance loses its detail.
		assertEquals(3, list.getCount());
		assertEquals(View.GONE, row(home, 0).findViewById(R.id.genericListDetailTextView).getVisibility());
		assertFalse(list.getAdapter().isEnabled(2));
		assertEquals(View.GONE, home.findViewById(R.id.webkit).getVisibility());
	}

	@Test
	public void tapsOpenTheirScreensAndSmsWithoutANumberAsksToVerify() {
		HomeActivity home = Start.home("alice", "secret");
		assertEquals("CallHistory", tap(home, 1));
		assertEquals("CallForward", tap(home, 3));
		// alice has no mobile number, so SMS starts nothing and asks to verify; accepting should
		// open the provider page in the browser.
		assertNull(tap(home, 2));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] browser = new Intent[1];
		// The browser intent starts after a delay, so the loop waits for it; the array lets the
		// lambda hand it out.
		Start.idleUntil(() -> (browser[0] = Start.started()) != null);
		assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
		// The credentials appear in the query exactly as User.Url builds them.
		assertEquals("http://127.0.0.1:8089/sign-in-wap?user=alice&password=secret", browser[0].getDataString());
	}

	@Test
	public void smsOpensWithANumberOrWhenTheServerTurnsTheCheckOff() throws Exception {
		// bob's stub data gives a red balance, no forwarding detail and a mobile number, so SMS
		// opens directly.
		HomeActivity home = Start.home("bob", "hunter2");
		assertEquals(Color.rgb(200, 0, 0), ((TextView) row(home, 0).findViewById(R.id.genericListDetailTextView)).getCurrentTextColor());
		assertEquals(View.GONE, row(home, 3).findViewById(R.id.genericListDetailTextView).getVisibility());
		assertEquals("SMS", tap(home, 2));

		// With the mobile check turned off, alice, who has no number, opens SMS after signing in
		// again.
		settings("sms.checkmobile=disable\n");
		home.findViewById(R.id.homeRowOne).performClick();
		assertEquals("SMS", tap(Start.signIn("alice", "secret"), 2));
	}

	@Test
	public void toggleSignsOutAndInAgainAndTheTabsFollow() {
		HomeActivity home = Start.home("alice", "secret");
		ToggleButton toggle = home.findViewById(R.id.signInOutButton);
		// Signing out should disable the list and, through SunnoFactory.updateTab, the tab widget.
		toggle.performClick();
		assertFalse(toggle.isChecked());
		assertFalse(home.findViewById(R.id.homeListView).isEnabled());
		assertFalse(Start.tabHost.getTabWidget().isEnabled());

		toggle.performClick();
		// Signing back in registers on another thread, so the result is awaited before checking.
		Start.awaitResult();
		assertTrue(toggle.isChecked());
		assertTrue(home.findViewById(R.id.homeListView).isEnabled());
		assertTrue(Start.tabHost.getTabWidget().isEnabled());
	}

	@Test
	public void menuAndACallInProgressOpenTheirScreensAndExitHalts() throws Exception {
		HomeActivity home = Start.home("alice", "secret");
		shadowOf(home).clickMenuItem(R.id.menu_home_settings);
		assertEquals("Settings", Start.startedName());
		shadowOf(home).clickMenuItem(R.id.menu_home_about);
		assertEquals("About", Start.startedName());

		// Reflection forces the manager's state to a non-idle value so onResume sees a call in
		// progress and opens the call screen.
		Field state = CallManager.class.getDeclaredField("state");
		state.setAccessible(true);
		state.setInt(SunnoFactory.getCallMgr(), 1);
		home.onResume();
		assertEquals("CallScreen", Start.startedName());

		// Exit should halt the session, so isOn is false, and finish home.
		shadowOf(home).clickMenuItem(R.id.menu_home_exit);
		assertFalse(SunnoFactory.isOn());
		assertTrue(home.isFinishing());
	}
}
