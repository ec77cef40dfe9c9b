/*
 * Holds public static, non-final settings that any code can reassign: a debug flag, off by
 * default, and three code strings.
 */
package com.vellalio.rxdg.welrizo;

public class WelrizoSDKConfig {

	static public boolean debugMode = false;
	static public String siteCode = "LMSDANDROID";
	static public String gameCode = "LMSD";
	static public String serverCode = "lmsd";
	
}
