/*
 * Stand-in for the 5+ (DCloud) runtime's feature manager, handed to a plug-in's
 * init; the app uses none of its members.
 */
package io.dcloud.common.DHInterface;

public abstract class AbsMgr {
}
