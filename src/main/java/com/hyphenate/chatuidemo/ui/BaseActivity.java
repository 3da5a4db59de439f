/*
 * back(View) finishes the activity and never reads its view, so null is accepted.
 */
package com.hyphenate.chatuidemo.ui;

import android.app.Activity;
import android.view.View;

public class BaseActivity extends Activity {

	public void back(View view) {
		finish();
	}
}
