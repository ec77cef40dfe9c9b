/*
 * Stand-in for the game's native library libmainclient.so (the cocos2d-x game itself), which is not in the
 * tree: it implements PlatformHelper's native callbacks by handing each one to org.cocos2dx.lib.GameCallbacks.
 * Built by the build with gcc for the machine it runs on.
 */
#include <jni.h>

static void hand_on(JNIEnv *env, const char *name, jint code, jstring a, jstring b, jstring c, jstring d)
{
	jclass game = (*env)->FindClass(env, "org/cocos2dx/lib/GameCallbacks");
	jmethodID received = (*env)->GetStaticMethodID(env, game, "received",
			"(Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, game, received, (*env)->NewStringUTF(env, name), code, a, b, c, d);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_PlatformHelper_nativeInitSDKCallback(JNIEnv *env, jclass cls, jint retCode)
{
	hand_on(env, "initSDKCallback", retCode, NULL, NULL, NULL, NULL);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_PlatformHelper_nativeLoginCallback(JNIEnv *env, jclass cls, jint retCode,
		jstring userName, jstring userId, jstring token, jstring jsonArgs)
{
	hand_on(env, "loginCallback", retCode, userName, userId, token, jsonArgs);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_PlatformHelper_nativeLogoutCallback(JNIEnv *env, jclass cls, jint reason)
{
	hand_on(env, "logoutCallback", reason, NULL, NULL, NULL, NULL);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_PlatformHelper_nativePayCallback(JNIEnv *env, jclass cls, jint retCode,
		jstring jsonArgs)
{
	hand_on(env, "payCallback", retCode, jsonArgs, NULL, NULL, NULL);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_PlatformHelper_nativeCommonCallback(JNIEnv *env, jclass cls, jstring what,
		jint retCode, jstring jsonArgs)
{
	hand_on(env, "commonCallback", retCode, what, jsonArgs, NULL, NULL);
}
