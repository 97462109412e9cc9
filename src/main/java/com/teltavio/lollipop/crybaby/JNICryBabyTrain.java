/*
 * Declares the native methods of a training library and loads its shared libraries when the class
 * is first used. The libraries load in the order listed, and if any of them is missing, class
 * initialization fails with UnsatisfiedLinkError.
 */
package com.teltavio.lollipop.crybaby;

public class JNICryBabyTrain {

    static {
        System.loadLibrary("fftw3");
        System.loadLibrary("iconv");
        System.loadLibrary("wavpack");
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("CryBabyTrain");
        System.loadLibrary("JNICryBabyTrain");
    }


    public native int initCryBabyTrainNative(String lpcPath, String labelFile);

    public native int invokeOnTrain();

    public native int invokeKeepLearning();

    public native int invokeSetProgressThres(int prog);

    public native float[] invokeGetProgress();

    public native String invokeGetWVPath();

    public native String invokeGetModelPath();

    public native String invokeGetLogFileName();

    /**
     * Returns null when the native progress array is empty; otherwise the array is wrapped in a
     * TrainProgress.
     */
    public TrainProgress getTrainProgress(String sampleName) {
        float[] progressInfo = invokeGetProgress();
        if (progressInfo.length > 0) {
            return new TrainProgress(progressInfo);
        }
        return null;
    }
}
