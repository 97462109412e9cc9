/*
 * Click handler that opens the system app-details screen for this package, started from the
 * FragmentActivity it was built with.
 */
package app.cameraview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Both branches open the system details screen for this app. The action only decides which
 * captured-name check runs first.
 */
public final class AppSettingsActivityClickListener implements View.OnClickListener {
    /**
     * Selects the switch branch in onClick; 0 and every other value lead to the same intent.
     */
    public final int action;
    /**
     * Used both for the package name and as the context that starts the settings activity.
     */
    public final FragmentActivity activity;

    public AppSettingsActivityClickListener(FragmentActivity fragmentActivity, int action) {
        this.action = action;
        this.activity = fragmentActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                Context context = this.activity;
                Intrinsics.checkNotNullParameter(context, "$this_apply");
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The data URI has the scheme package and this app's package name as its part, for
                // example package:com.example.app, and the settings screen uses it to pick the
                // app.
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                // Started from the activity's own context, so the settings screen opens in the
                // current task and back returns to this activity.
                context.startActivity(intent);
                return;
            default:
                Context context2 = this.activity;
                Intrinsics.checkNotNullParameter(context2, "$this_run");
                Intent intent2 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent2.setData(Uri.fromParts("package", context2.getPackageName(), null));
                context2.startActivity(intent2);
                return;
        }
    }
}
