package com.teltavio.lollipop.crybaby;

/**
 * One reading of the native trainer's progress: the values invokeGetProgress returned.
 */
public class TrainProgress {
    private final float[] progress;

    public TrainProgress(float[] progress) {
        this.progress = progress;
    }

    public float[] getProgress() {
        return progress;
    }
}
