/*
 * Declares static native entry points for face detection, face embeddings and similarity search.
 * Their code lives in the "photoInfer" library, which is loaded once when the class is
 * initialized.
 */
package com.teltavio.lollipop.babyalbum;

// PhotoInfer: JNI functions for photo inference
public class PhotoInfer {
    static {
        // If the library cannot be loaded, class initialization fails with UnsatisfiedLinkError,
        // and no method here can be called.
        System.loadLibrary("photoInfer");
    }

    public static native float[] detectFaces(String imagePath, String[] modelPaths);

    public static native float[] findFaceEmbedding(String image_path, String model_path, float[] faceDetect, float[] result);

    public static native float[] findSimilarity(String patch_path, String dir_path);

    public static native boolean compareSimilarity(float[] embeddingA, float[] embeddingB);

    public static native int[] searchBabyImages(String targetImagePath, String targetEmbeddingPath, String[] otherEmbeddingPaths, float[] groundTruthTarget);
}
