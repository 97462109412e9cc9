/*
 * Stand-in for the app's native library "photoInfer" (libphotoInfer.so), which is not in this tree:
 * the face models of com.teltavio.lollipop.babyalbum.PhotoInfer (AI album). It runs no model: every
 * image holds one face in its top-left 16x16 pixels, every face has the same embedding, and so every
 * searched image shows the baby. Built by build/native.sh for the JVM that runs the tests and the start.
 */
#include <jni.h>

#define EMBEDDING 4

/* 15 values per face: image index, box (x1, y1, x2, y2), five landmarks (x, y). */
JNIEXPORT jfloatArray JNICALL Java_com_teltavio_lollipop_babyalbum_PhotoInfer_detectFaces(JNIEnv *env, jclass cls,
        jstring modelPath, jobjectArray imagePaths) {
    jsize n = imagePaths ? (*env)->GetArrayLength(env, imagePaths) : 0;
    jfloatArray out = (*env)->NewFloatArray(env, n * 15);
    for (jsize i = 0; i < n; i++) {
        jfloat face[15] = { (jfloat) i, 0, 0, 16, 16, 5, 6, 11, 6, 8, 9, 5, 12, 11, 12 };
        (*env)->SetFloatArrayRegion(env, out, i * 15, 15, face);
    }
    return out;
}

JNIEXPORT jfloatArray JNICALL Java_com_teltavio_lollipop_babyalbum_PhotoInfer_findFaceEmbedding(JNIEnv *env, jclass cls,
        jstring imagePath, jstring modelPath, jfloatArray face, jfloatArray landmarks) {
    jfloat embedding[EMBEDDING] = { 0.5f, 0.5f, 0.5f, 0.5f };
    jfloatArray out = (*env)->NewFloatArray(env, EMBEDDING);
    (*env)->SetFloatArrayRegion(env, out, 0, EMBEDDING, embedding);
    return out;
}

JNIEXPORT jfloatArray JNICALL Java_com_teltavio_lollipop_babyalbum_PhotoInfer_findSimilarity(JNIEnv *env, jclass cls,
        jstring patchPath, jstring dirPath) {
    return (*env)->NewFloatArray(env, 0);
}

JNIEXPORT jboolean JNICALL Java_com_teltavio_lollipop_babyalbum_PhotoInfer_compareSimilarity(JNIEnv *env, jclass cls,
        jfloatArray a, jfloatArray b) {
    return JNI_TRUE;
}

/* The indexes of the images that show the baby: all of them. */
JNIEXPORT jintArray JNICALL Java_com_teltavio_lollipop_babyalbum_PhotoInfer_searchBabyImages(JNIEnv *env, jclass cls,
        jstring detectorPath, jstring recognizerPath, jobjectArray imagePaths, jfloatArray target) {
    jsize n = imagePaths ? (*env)->GetArrayLength(env, imagePaths) : 0;
    jintArray out = (*env)->NewIntArray(env, n);
    for (jint i = 0; i < n; i++) (*env)->SetIntArrayRegion(env, out, i, 1, &i);
    return out;
}
