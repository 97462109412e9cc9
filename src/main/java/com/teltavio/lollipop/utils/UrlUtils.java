package com.teltavio.lollipop.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.teltavio.lollipop.R;

/**
 * Builds the addresses of the app's web pages.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * A url with a scheme is kept as it is; a path is taken as a page on the app's own host
     * (R.string.lollipop_host), over https.
     */
    public static String buildUrl(Context context, String url) {
        if (TextUtils.isEmpty(url) || Uri.parse(url).getScheme() != null) return url;
        String path = url.startsWith("/") ? url.substring(1) : url;
        return new Uri.Builder().scheme("https")
                .authority(context.getString(R.string.lollipop_host))
                .appendEncodedPath(path)
                .build().toString();
    }
}
