/*
 * Stand-in for the 5+ (DCloud) runtime's page: its context, and the way a
 * script is handed to the page.
 */
package io.dcloud.common.DHInterface;

import android.content.Context;

public interface IWebview {

	Context getContext();

	void evalJS(String script);
}
