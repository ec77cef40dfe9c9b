/*
 * Stand-in for the MyCard payment SDK (tw.com.mycard.paymentsdk), which is not served here: only the members
 * the project calls.
 */
package tw.com.mycard.paymentsdk.baseLib;

public class Config {

	public static final String PaySDK_Result = "PaySDK_Result";
}
