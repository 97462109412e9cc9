package com.teltavio.lollipop;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Opens other apps from the older screens.
 */
public final class Navigator {

    private Navigator() {
    }

    /**
     * Opens the user's email app, where a verification mail can be read. Nothing happens when no
     * email app is installed.
     */
    public static void openMailApp(Context context) {
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
