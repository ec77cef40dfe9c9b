/*
 * Stand-in for the cocos2d-x engine (org.cocos2dx.lib), which is not in the tree: plain, it lets the game
 * activity and the notification service run.
 * The Java side of the game's native library stand-in (stubs/native/mainclient.c): every callback the game
 * receives is kept in RECEIVED, in order, as the call's name and arguments.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class GameCallbacks {

	public static final List<String> RECEIVED = new ArrayList<String>();

	public static synchronized void received(String name, int code, String a, String b, String c, String d) {
		StringBuilder call = new StringBuilder(name).append('(').append(code);
		for (String arg : new String[] { a, b, c, d }) {
			if (arg != null) {
				call.append(", ").append(arg);
			}
		}
		RECEIVED.add(call.append(')').toString());
	}
}
