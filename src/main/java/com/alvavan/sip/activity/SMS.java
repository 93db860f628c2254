package com.alvavan.sip.activity;

import android.app.Activity;

/**
 * An empty activity that adds nothing to the platform Activity.
 */
public class SMS extends Activity {
}
