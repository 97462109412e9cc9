package com.teltavio.lollipop.utils;

import android.os.Parcel;

import java.io.IOException;

/**
 * Sizes of objects as they travel between components.
 */
public class SizeUtils {

    /**
     * The number of bytes {@code value} takes when written into a Parcel, as it is when it rides
     * in an Intent extra. A value that a Parcel cannot hold fails with an IOException.
     */
    public static long getSerializedSize(Object value) throws IOException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeValue(value);
            return parcel.dataSize();
        } catch (RuntimeException e) {
            throw new IOException("cannot write " + value.getClass().getName() + " to a Parcel", e);
        } finally {
            parcel.recycle();
        }
    }
}
