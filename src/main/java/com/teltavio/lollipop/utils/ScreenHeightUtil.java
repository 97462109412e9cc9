package com.teltavio.lollipop.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Sizes and full-screen switching for the older video screens, and the intent that opens a
 * player screen.
 */
public final class ScreenHeightUtil {

    private static final int FULL_SCREEN_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private ScreenHeightUtil() {
    }

    /**
     * The height of a 16:9 video shown across the full screen width in portrait, from the
     * display metrics.
     */
    public static int getHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels * 9 / 16;
    }

    public static int getVideoViewHeight(Context context) {
        return getHeight(context);
    }

    public static int getScreenHeight(Context context) {
        return getHeight(context);
    }

    /** Hides the status and navigation bars; they come back for a while on a swipe. */
    public static void enterFullScreen(View decorView) {
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | FULL_SCREEN_FLAGS);
    }

    /** Clears only the flags enterFullScreen set. */
    public static void exitFullScreen(View decorView) {
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~FULL_SCREEN_FLAGS);
    }

    public static void hideSystemUi(View decorView) {
        enterFullScreen(decorView);
    }

    public static void showSystemUi(View decorView) {
        exitFullScreen(decorView);
    }

    /**
     * An intent for a player screen with the video type, the video path and whether the player
     * shows its controller, in the extras the player screens read. The extras are a Bundle, so
     * callers may add to intent.getExtras().
     */
    public static Intent createPlayerIntent(Context context, Class<?> playerClass, int videoType,
            String videoPath, boolean showController) {
        Intent intent = new Intent(context, playerClass);
        Bundle extras = new Bundle();
        extras.putInt("VideoPlayerUtils.video_type", videoType);
        extras.putString("VideoPlayerUtils.video_path", videoPath);
        extras.putBoolean("VideoPlayerUtils.video_controller", showController);
        intent.putExtras(extras);
        return intent;
    }

    public static Intent createIntent(Context context, Class<?> playerClass, int videoType,
            String videoPath, boolean showController) {
        return createPlayerIntent(context, playerClass, videoType, videoPath, showController);
    }

    public static Intent buildIntent(Context context, Class<?> playerClass, int videoType,
            String videoPath, boolean showController) {
        return createPlayerIntent(context, playerClass, videoType, videoPath, showController);
    }
}
