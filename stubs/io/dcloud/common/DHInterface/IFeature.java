/*
 * Stand-in for the 5+ (DCloud) runtime's plug-in interface, which no registry
 * serves here: the runtime calls init, then execute for each action of the page.
 */
package io.dcloud.common.DHInterface;

public interface IFeature {

	void dispose(String appId);

	void init(AbsMgr featureMgr, String featureName);

	String execute(IWebview webview, String action, String[] args);
}
