/*
 * Declares native open, close and audio-write calls, implemented by the rtmp-jni library loaded
 * when the class initializes.
 */
package com.teltavio.lollipop.player.rtmpclient;

public class RTMPMuxer {
    public native int open(String url);
    public native int close();
    public native int writeAudio(byte[] array, int offset, int length, int flag);

    static {
        System.loadLibrary("rtmp-jni");
    }
}
