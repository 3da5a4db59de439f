/*
 * Declares a Fragment subclass that adds no members.
 */
package com.hyphenate.chatuidemo.ui;

import android.app.Fragment;

public class SettingsFragment extends Fragment {
}
