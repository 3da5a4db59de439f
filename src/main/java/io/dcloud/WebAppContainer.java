/*
 * Declares an Activity subclass that adds no members.
 */
package io.dcloud;

import android.app.Activity;

public class WebAppContainer extends Activity {
}
