/*
 * Stand-in for the cocos2d-x engine (org.cocos2dx.lib), which is not in the tree: plain, it lets the game
 * activity and the notification service run.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

	private static boolean surfaceInit = true;

	public static void nativeSetSurfaceInit(boolean init) {
		surfaceInit = init;
	}
}
