/*
 * An empty activity that adds no behaviour to the platform Activity.
 */
package com.alvavan.rdialer;

import android.app.Activity;

public class About extends Activity {
}
