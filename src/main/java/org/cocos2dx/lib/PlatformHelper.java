/*
 * Static bridge between game code and one platform SDK object that implements IQdSDKAbstract.
 * Calls going out, such as login, pay, settings and lifecycle events, are forwarded to the SDK
 * stored by init. If no SDK is set, they do nothing or return a fixed fallback value. Results
 * coming back enter through the *Callback methods, which pass them to JNI native functions and do
 * not depend on whether an SDK is set. init must run before any forwarding call can reach the SDK.
 */
package org.cocos2dx.lib;

import android.content.Intent;
import android.util.Log;

public class PlatformHelper {

    private static final String TAG = PlatformHelper.class.getName();
    /**
     * The one shared SDK instance. It stays null until init runs, and every forwarding method
     * checks it for null before using it.
     */
    private static IQdSDKAbstract mSdk = null;
    public static void init(IQdSDKAbstract sdk) {
        Log.d(TAG, "init");
        // Replaces any SDK set earlier. Passing null sends every forwarding method back to its
        // fallback behaviour.
        mSdk = sdk;
    }
    public static void exit() {
        Log.d(TAG, "exit");
        if (mSdk != null)
            mSdk._Qdexit();
    }

    public static boolean queryExit(IQdSDKQueryExitCallback qecb){
        Log.d(TAG, "queryexit");
        // Returns false when no SDK is set, and qecb is then never handed on.
        return mSdk != null ? mSdk._QdqueryExit(qecb) : false;
    }

    public static String invoke(String what, String jsonArgs) {
        Log.d(TAG, "invoke:" + what + ", " + jsonArgs);
        // jsonArgs is logged in full before forwarding. Without an SDK the result is an empty
        // string.
        return mSdk != null ? mSdk._QdInvoke(what, jsonArgs) : "";
    }

    public static void initSDK() {
        Log.d(TAG, "initSDK");
        if (mSdk != null)
            mSdk._QdinitSDK();
    }

    public static void initSDKCallback(int retCode) {
        // Called with a result from SDK code. It reaches native code even when mSdk is null,
        // because callbacks never read it.
        Log.d(TAG, "native initSDKCallback:" + retCode);
        nativeInitSDKCallback(retCode);
    }

    public static int getSDKInitState() {
        return mSdk != null ? mSdk._QdgetSDKInitState() : 0;
    }

    public static String getPlatformId() {
        return mSdk != null ? mSdk._QdgetPlatformId() : "";
    }

    public static String getPlatformSetting(String key){
        return mSdk != null ? mSdk._QdgetPlatformSetting(key) : "";
    }

    public static void setPlatformSetting(String key, String value){
        if(mSdk != null){
            mSdk._QdsetPlatformSetting(key, value);
        }
    }

    public static String getError(String code){
        // Unlike the other string getters, which fall back to an empty string, this one returns a
        // fixed error message when no SDK is set.
        return mSdk != null ? mSdk._QdgetError(code) : "[ERROR] SDK NOT INIT!";
    }

    public static void setUserInfo(String jsonArgs){
        if(mSdk != null){
            mSdk._QdsetUserInfo(jsonArgs);
        }
    }

    public static void openLogin(String jsonArgs) {
        Log.d(TAG, "openLogin:" + jsonArgs);
        if (mSdk != null)
            mSdk._QdopenLogin(jsonArgs);
    }

    public static void login(String jsonArgs) {
        Log.d(TAG, "login:" + jsonArgs);
        if (mSdk != null)
            mSdk._Qdlogin(jsonArgs);
    }

    public static void loginCallback(int retCode, String userName, String userId, String token,
                                     String jsonArgs) {
        Log.d(TAG, "native loginResult:" + retCode);
        nativeLoginCallback(retCode, userName, userId, token, jsonArgs);
    }

    public static int getLoginState(String strReserved) {
        Log.d(TAG, "getLoginState");
        // Falls back to -3 without an SDK. This differs from getSDKInitState, which falls back to
        // 0, so callers must compare against each method's own fallback.
        return  mSdk != null ? mSdk.
            _QdgetLoginState(strReserved) : -3;
    }

    public static void logout(String jsonArgs) {
        Log.d(TAG, "logout:" + jsonArgs);
        if (mSdk != null)
            mSdk._Qdlogout(jsonArgs);
    }

    public static void logoutCallback() {
        // This overload reports logout reason 0. For example, logoutCallback() becomes
        // nativeLogoutCallback(0).
        logoutCallback(0);
    }

    public static void logoutCallback(int logout_reason) {
        Log.d(TAG, "native logoutCallback " + logout_reason);
        nativeLogoutCallback(logout_reason);
    }

    public static void openPay(String jsonArgs) {
        // Logs only the method name, so payment arguments stay out of the log, unlike login, which
        // logs its jsonArgs.
        Log.d(TAG, "openPay:");
        if (mSdk != null)
            mSdk._QdopenPay(jsonArgs);
    }

    public static void payCallback(int retCode, String jsonArgs) {
        Log.d(TAG, "native payCallback: " + String.valueOf(retCode));
        nativePayCallback(retCode, jsonArgs);
    }

    public static void openUserPanel() {
        Log.d(TAG, "openUserPanel");
        if (mSdk != null)
            mSdk._QdopenUserPanel();
    }

    public static void sendSDKStatistic(String jsonArgs) {
        Log.d(TAG, "sendSDKStatistic:");
        if (mSdk != null)
            mSdk._QdSendStatistic(jsonArgs);
    }

    //平台的扩展接口
    public static void sendExtendInfo(String what, String jsonArgs) {
        Log.d(TAG, "sendExtendInfo:" + what);
        if (mSdk != null)
            mSdk._QdSendExtendInfo(what, jsonArgs);
    }

    public static void playAnimation() {
        Log.d(TAG, "playAnimation");
        if (mSdk != null)
            mSdk._QdplayAnimation();
    }

    /********Lifecycle*********/
    public static void onPause() {
        // Lifecycle calls are forwarded without logging and are ignored until an SDK is set.
        if (mSdk != null)
            mSdk._QdonPause();
    }

    public static void onResume() {
        if (mSdk != null)
            mSdk._QdonResume();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSdk != null)
            mSdk._QdonActivityResult(requestCode, resultCode, data);
    }

    public static void commonCallback(String what, int retCode, String jsonArgs){
        Log.d(TAG, "native commonCallback: " + what + ", "
                + String.valueOf(retCode) + ", " + jsonArgs);
        nativeCommonCallback(what, retCode, jsonArgs);
    }

    /**
     * These native methods are private, so native code receives results only through the public
     * callback wrappers above, each of which logs first.
     */
    private static native void nativeInitSDKCallback(int retCode);

    private static native void nativeLoginCallback(int retCode, String userName, String userId, String token,
                                                   String jsonArgs);

    private static native void nativeLogoutCallback(int logout_reason);

    private static native void nativePayCallback(int retCode, String jsonArgs);

    private static native void nativeCommonCallback(String what, int retCode, String jsonArgs);
}
