/*
 * Test helpers that step activities as the platform would under Robolectric. Each start builds an
 * activity from an intent and carries it through its lifecycle, unwrapping the tab host to its
 * home tab's activity. home and signIn chain launch, typing credentials, clicking sign in, waiting
 * for the registration result and starting whatever came next. The start test itself serves the
 * stub data and prints the signed-in home list.
 */
package com.alvavan.rdialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvavan.sip.ua.IUserListener;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ProviderServer;

/** The start command (see README), and the host's part: it builds each started activity. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Set on every start of a MainActivity; tests read its tab widget.
	 */
	static MainActivity tabHost;

	@Test
	public void start() throws Exception {
		// Serves the stub folder itself, so the printout reflects the shared stub files.
		serve(new File("stubs/data"));
		HomeActivity home = home("alice", "secret");
		System.out.println(((TextView) home.findViewById(R.id.myDisplayName)).getText() + "   ["
				+ ((TextView) home.findViewById(R.id.signInOutButton)).getText() + "]");
		ListView list = home.findViewById(R.id.homeListView);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Disabled rows are marked, and text views that are not visible print nothing.
			System.out.print(list.getAdapter().isEnabled(i) ? " " : " (disabled)");
			for (int id : new int[] {R.id.genericListTextView, R.id.genericListInfoTextView, R.id.genericListDetailTextView}) {
				TextView text = row.findViewById(id);
				System.out.print(text.getVisibility() == View.VISIBLE ? "  " + text.getText() : "");
			}
			System.out.println();
		}
	}

	static HttpServer serve(File data) throws IOException {
		return ProviderServer.start(URI.create(SunnoFactory.getConfiguration("server")).getPort(), data);
	}

	static Intent started() {
		// Each call takes one started intent off Robolectric's queue, so a second call gets the
		// next one, or null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String startedName() {
		Intent intent = started();
		// Strips the package, so com.alvavan.sip.activity.SMS gives SMS.
		return intent == null ? null : intent.getComponent().getClassName().replaceAll(".*\\.", "");
	}

	static Activity launch() {
		// Starts the activity the package declares as its launcher.
		return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.alvavan.rdialer"));
	}

	static Activity next() {
		return start(started());
	}

	private static Activity start(Intent intent) {
		ActivityController<? extends Activity> controller;
		try {
			// create runs onCreate; a class name that can't be loaded fails the test.
			controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		// As on Android, an activity that finishes in onCreate goes no further.
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
		}
		// The home tab's intent is started here and that activity is returned, while the host is
		// kept in tabHost.
		if (controller.get() instanceof MainActivity) {
			tabHost = (MainActivity) controller.get();
			return start(shadowOf(shadowOf(tabHost.getTabHost()).getSpecByTag("home")).getContentAsIntent());
		}
		return controller.get();
	}

	/** From the launcher, with nothing signed in: signs in on the sign-in screen; returns home. */
	static HomeActivity home(String user, String password) {
		launch();
		return signIn(user, password);
	}

	/** Signs in on the sign-in screen started last, as a user would; returns home. */
	static HomeActivity signIn(String user, String password) {
		// Takes the last started intent, which must be the sign-in screen.
		Activity signIn = next();
		((EditText) signIn.findViewById(R.id.username)).setText(user);
		((EditText) signIn.findViewById(R.id.password)).setText(password);
		signIn.findViewById(R.id.signInButton).performClick();
		// gotoRegistration starts the home tabs right after registration begins, so this only
		// waits for the result to reach the user before home is built.
		awaitResult();
		// Home is returned on failure too, where it shows the cause as its label.
		return (HomeActivity) next();
	}

	static void awaitResult() {
		// An array so the anonymous listener can set the flag.
		boolean[] done = {false};
		IUserListener listener = new IUserListener() {
			public void onProfileChange() {
			}

			public void onOnline(boolean online, int cause) {
				done[0] = true;
			}
		};
		// addListener reports a stored result at once, so this relies on setAccount having cleared
		// the previous one; otherwise the wait would end on that old result.
		SunnoFactory.getUser().addListener(listener);
		idleUntil(() -> done[0]);
		// Removed so later results don't reach this call's listener.
		SunnoFactory.getUser().removeListener(listener);
	}

	static void idleUntil(BooleanSupplier condition) {
		// Up to 500 rounds of about 10 ms, near 5 seconds in all, each idling the main looper so
		// posted results run. A timeout returns quietly and leaves the caller's assertions to
		// fail.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			LockSupport.parkNanos(10_000_000);
		}
	}
}
