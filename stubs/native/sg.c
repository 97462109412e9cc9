/*
 * Stand-in for the app's native library "sg" (libsg.so), which is not in this tree: the three
 * functions of com.teltavio.lollipop.utils.SignatureUtils. The real library holds the app's ids for
 * its servers; this one answers with the ids of the servers the run points the app at, taken from
 * the system property "lollipop.appId" (empty when unset). Built by build/native.sh for the JVM
 * that runs the tests and the start.
 */
#include <jni.h>

static jstring setting(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get,
            (*env)->NewStringUTF(env, "lollipop.appId"), (*env)->NewStringUTF(env, ""));
}

JNIEXPORT jstring JNICALL Java_com_teltavio_lollipop_utils_SignatureUtils_sbSB3(JNIEnv *env, jobject self) {
    return setting(env);
}

JNIEXPORT jstring JNICALL Java_com_teltavio_lollipop_utils_SignatureUtils_uZCBz(JNIEnv *env, jobject self) {
    return setting(env);
}

JNIEXPORT jstring JNICALL Java_com_teltavio_lollipop_utils_SignatureUtils_zIHJl(JNIEnv *env, jobject self) {
    return setting(env);
}
