/* Stand-in for the native library mcdNdkMethods (not to be had): the functions the code declares, each
 * answering a value set for this machine (setting.h; names and defaults in stubs/README.md). */
#include "setting.h"

/* il.co.calrivia.mcdonalds.managers.GooglePlacesManager: companion @JvmStatic google(), the places key */
JNIEXPORT jstring JNICALL
Java_il_co_calrivia_mcdonalds_managers_GooglePlacesManager_google(JNIEnv *env, jclass cls) {
    return setting(env, "stubs.ndk.google", "local-places-key");
}

/* il.co.calrivia.mcdonalds.server_responses.GeneralDeclarationResponse: storylyInstanceToken() */
JNIEXPORT jstring JNICALL
Java_il_co_calrivia_mcdonalds_server_1responses_GeneralDeclarationResponse_storylyInstanceToken(JNIEnv *env, jobject self) {
    return setting(env, "stubs.ndk.storylyInstanceToken", "local-stories-token");
}
