/* Stand-in for the native library ndkMethods (not to be had): the functions the code declares, each
 * answering a value set for this machine (setting.h; names and defaults in stubs/README.md). */
#include "setting.h"

#define APPLICATION_TOKEN setting(env, "stubs.ndk.applicationToken", "local-application-token")
/* 32 characters: a 256-bit AES key as bytes, or a 128-bit one as hex */
#define ENCRYPTION_KEY setting(env, "stubs.ndk.encryptionKey", "0123456789abcdef0123456789abcdef")
#define SALT setting(env, "stubs.ndk.salt", "local-salt")
#define STORYLY_INSTANCE_TOKEN setting(env, "stubs.ndk.storylyInstanceToken", "local-stories-token")

/* il.co.calrivia.server_requests.ApplicationTokenServerRequest: companion @JvmStatic applicationToken() */
JNIEXPORT jstring JNICALL
Java_il_co_calrivia_server_1requests_ApplicationTokenServerRequest_applicationToken(JNIEnv *env, jclass cls) {
    return APPLICATION_TOKEN;
}

/* il.co.calrivia.base.BaseEncryption: companion encryptionKey() and salt() */
JNIEXPORT jstring JNICALL
Java_il_co_calrivia_base_BaseEncryption_00024Companion_encryptionKey(JNIEnv *env, jobject companion) {
    return ENCRYPTION_KEY;
}

JNIEXPORT jstring JNICALL
Java_il_co_calrivia_base_BaseEncryption_00024Companion_salt(JNIEnv *env, jobject companion) {
    return SALT;
}

/* il.co.calrivia.mcdonalds.server_requests.ApplicationTokenServerRequest: static applicationToken() */
JNIEXPORT jstring JNICALL
Java_il_co_calrivia_mcdonalds_server_1requests_ApplicationTokenServerRequest_applicationToken(JNIEnv *env, jclass cls) {
    return APPLICATION_TOKEN;
}

/* il.co.calrivia.mcdonalds.managers.LoginManager: static salt() */
JNIEXPORT jstring JNICALL
Java_il_co_calrivia_mcdonalds_managers_LoginManager_salt(JNIEnv *env, jclass cls) {
    return SALT;
}

/* il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse: static storylyInstanceToken() */
JNIEXPORT jstring JNICALL
Java_il_co_calrivia_mcdonalds_server_1responses_GetGeneralDeclarationResponse_storylyInstanceToken(JNIEnv *env, jclass cls) {
    return STORYLY_INSTANCE_TOKEN;
}
