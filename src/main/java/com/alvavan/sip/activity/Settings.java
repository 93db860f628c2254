package com.alvavan.sip.activity;

import android.app.Activity;

/**
 * An empty activity with no behaviour of its own.
 */
public class Settings extends Activity {
}
