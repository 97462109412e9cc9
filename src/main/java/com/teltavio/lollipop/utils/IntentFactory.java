package com.teltavio.lollipop.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teltavio.lollipop.camerasettings.CameraSettingActivity;
import com.teltavio.lollipop.settings.WebViewActivity;

/**
 * Intents of the older screens: web pages in the app's WebViewActivity, and the screens a camera
 * row opens.
 */
public final class IntentFactory {

    private IntentFactory() {
    }

    /**
     * Opens the url in WebViewActivity, titled with the clicked view's text when it is a
     * TextView. Gives null when there is no url.
     */
    public static Intent createIntent(Context context, View view, String url) {
        if (context == null || TextUtils.isEmpty(url)) return null;
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webview_url", url);
        if (view instanceof TextView)
            intent.putExtra("webview_title", ((TextView) view).getText().toString());
        return intent;
    }

    public static final class NavigationIntents {

        private NavigationIntents() {
        }

        /**
         * Opens the settings of the given camera.
         */
        public static Intent createDeviceIntent(Context context, String cameraId) {
            return CameraSettingActivity.launcher.createIntent(context, cameraId);
        }
    }
}
