package com.teltavio.lollipop.utils;

import android.net.Uri;

/**
 * Video types of the older player screens by the scheme of the video's url: 1 an RTMP live
 * stream, 2 an RTSP live stream; other urls and local files are the given default type (3, a
 * seekable video).
 */
public final class LiveUrlBuilder {

    private LiveUrlBuilder() {
    }

    public static int detectVideoType(String videoPath, int defaultType) {
        String scheme = videoPath != null ? Uri.parse(videoPath).getScheme() : null;
        if ("rtmp".equalsIgnoreCase(scheme)) {
            return 1;
        }
        if ("rtsp".equalsIgnoreCase(scheme)) {
            return 2;
        }
        return defaultType;
    }
}
