/*
 * Shows the sign-in layout. Its button stores the typed user name and password in the private
 * "account" preferences, then asks SunnoFactory to sign in with autoLogin, which reads that saved
 * account back, and closes this screen.
 */
package com.alvavan.rdialer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

/** The sign-in screen: saves the account and signs in with it. */
public class SignInActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin);
		findViewById(R.id.signInButton).setOnClickListener(v -> {
			// commit writes synchronously, so gotoRegistration below already finds the new user
			// name and password.
			getSharedPreferences("account", MODE_PRIVATE).edit()
					.putString("username", ((EditText) findViewById(R.id.username)).getText().toString())
					.putString("password", ((EditText) findViewById(R.id.password)).getText().toString())
					.commit();
			// gotoHome defaults to true when the starting intent has no such extra; newTask and
			// fromReceivers are always false from here.
			SunnoFactory.gotoRegistration(this, true, getIntent().getBooleanExtra("gotoHome", true), false, false);
			finish();
		});
	}
}
