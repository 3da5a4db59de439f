/*
 * Keeps static references to the web app container, task fragment, login, settings and main
 * screens so other code can reach these instances directly.
 */
package cn.lannorex.util;

import com.hyphenate.chatuidemo.ui.LoginActivity;
import com.hyphenate.chatuidemo.ui.MainActivity;
import com.hyphenate.chatuidemo.ui.SettingsFragment;
import com.hyphenate.chatuidemo.ui.TaskFragment;

import io.dcloud.WebAppContainer;

public class CallHelper {

	public static WebAppContainer wac;
	public static TaskFragment tf;
	public static LoginActivity la;
	public static SettingsFragment sf;
	public static MainActivity ma;
}
