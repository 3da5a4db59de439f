/*
 * Declares an Activity subclass that adds no members.
 */
package com.hyphenate.chatuidemo.ui;

import android.app.Activity;

public class MainActivity extends Activity {
}
