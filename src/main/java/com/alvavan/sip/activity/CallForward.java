package com.alvavan.sip.activity;

import android.app.Activity;

/**
 * An empty activity with no behaviour beyond the platform Activity.
 */
public class CallForward extends Activity {
}
