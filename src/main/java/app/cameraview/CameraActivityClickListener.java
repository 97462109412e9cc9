/*
 * Holds the activity and a branch selector fixed at construction; each click reads both and
 * performs one of two actions, and nothing changes between clicks.
 */
package app.cameraview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.teltavio.lollipop.cameraview.CameraActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * Branch 0 stops talking on the CameraActivity. Any other action opens this app's system
 * details screen.
 */
public final class CameraActivityClickListener implements View.OnClickListener {
    public final int action;
    public final CameraActivity activity;

    public CameraActivityClickListener(CameraActivity cameraActivity, int action) {
        this.action = action;
        this.activity = cameraActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                CameraActivity cameraActivity = this.activity;
                Intrinsics.checkNotNullParameter(cameraActivity, "this$0");
                // The activity decides whether a talk session is running; the listener makes no
                // check of its own.
                cameraActivity.stopTalkingIfActive();
                return;
            default:
                Context context = this.activity;
                Intrinsics.checkNotNullParameter(context, "this$0");
                // Builds the same package: URI settings intent as AppSettingsActivityClickListener
                // and starts it from the activity, so back returns to the camera screen.
                context.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.fromParts("package", context.getPackageName(), null)));
                return;
        }
    }
}
