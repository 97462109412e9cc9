package app.cameraview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.teltavio.lollipop.cameraview.CameraActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * Branch 0 stops talking on the CameraActivity. Any other $r8$classId opens this app's system
 * details screen.
 */
public final class CameraActivityClickListener implements View.OnClickListener {
    public final int $r8$classId;
    public final CameraActivity f$0;

    public CameraActivityClickListener(CameraActivity cameraActivity, int i) {
        this.$r8$classId = i;
        this.f$0 = cameraActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            case 0:
                CameraActivity cameraActivity = this.f$0;
                CameraActivity.Companion companion = CameraActivity.Companion;
                Intrinsics.checkNotNullParameter(cameraActivity, "this$0");
                cameraActivity.stopTalkingIfActive();
                return;
            default:
                Context context = this.f$0;
                CameraActivity.Companion companion2 = CameraActivity.Companion;
                Intrinsics.checkNotNullParameter(context, "this$0");
                // The "package" URI carries this app's own name, so the details screen opens for
                // this app.
                context.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.fromParts("package", context.getPackageName(), null)));
                return;
        }
    }
}
