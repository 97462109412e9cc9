/*
 * Native conversions from width-by-height ARGB pixels to semi-planar or planar YUV 4:2:0 bytes;
 * the library loads when the class is initialized.
 */
package com.teltavio.lollipop.videoencode;

public class ConversionWrapper {
    static {
        System.loadLibrary("ImageConversion");
    }
    public static native byte[] JNIARGB2YUV420SP(int[] src, int width, int height);
    public static native byte[] JNIARGB2YUV420P(int[] src, int width, int height);
}
