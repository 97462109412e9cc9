/*
 * Runs a deferred UI step chosen by an integer kind over three untyped captured arguments. Kind 1
 * applies a camera status response to the activity. It changes views only when the activity's
 * current camera id still equals the captured one, so a response for a camera the user has since
 * left is dropped. On a match it swaps the controls for an error panel when the camera reports
 * standby or privacy mode.
 */
package app.dispatch;

import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.api.ApiResponse;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.seltavio.SeltaVioActivity;

import messaging.CameraStatus;
import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class MixedTaskRunnable implements Runnable {

    public final Object target;
    public final Object payload;
    public final Object extra;
    public final int kind;

    public MixedTaskRunnable(Object target, Object payload, Object extra, int kind) {
        this.target = target;
        this.payload = payload;
        this.extra = extra;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                Objects.requireNonNull(target);
                Intrinsics.checkNotNullParameter(null, "this$0");
                throw null;
            }
            case 1: {
                SeltaVioActivity self = (SeltaVioActivity) target;
                String cameraId = (String) payload;
                ApiResponse resource = (ApiResponse) extra;
                Intrinsics.checkNotNullParameter(self, "this$0");
                Intrinsics.checkNotNullParameter(cameraId, "$cameraId");
                Intrinsics.checkNotNullParameter(resource, "$resource");
                // cameraId is a Kotlin lateinit property, and reading it before assignment throws
                // UninitializedPropertyAccessException, so the throw null after it is never
                // reached.
                String id = self.cameraId;
                if (id == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cameraId");
                    throw null;
                }
                if (Intrinsics.areEqual(id, cameraId)) {
                    CameraStatus status = (CameraStatus) resource.body;
                    if (status != null) {
                        // Standby is checked first, so a status with both flags set shows the
                        // standby text. Either way the control panel and progress bar become GONE
                        // (8) and the error layout VISIBLE (0). A null body, or a body with
                        // neither flag, leaves the views as they are.
                        if (status.mStandbyMode) {
                            ((FrameLayout) self.findViewCached(R.id.control_panel)).setVisibility(8);
                            ((ProgressBar) self.findViewCached(R.id.progress_bar)).setVisibility(8);
                            ((ConstraintLayout) self.findViewCached(R.id.layout_video_error_view)).setVisibility(0);
                            ((TextView) self.findViewCached(R.id.text_video_error_view)).setText(self.getString(R.string.guest_video_standby));
                        } else if (status.mPrivacyMode) {
                            ((FrameLayout) self.findViewCached(R.id.control_panel)).setVisibility(8);
                            ((ProgressBar) self.findViewCached(R.id.progress_bar)).setVisibility(8);
                            ((ConstraintLayout) self.findViewCached(R.id.layout_video_error_view)).setVisibility(0);
                            ((TextView) self.findViewCached(R.id.text_video_error_view)).setText(self.getString(R.string.guest_video_privacy));
                        }
                    }
                }
                return;
            }
            // Kinds other than 0 and 1 do nothing.
            default:
                return;
        }
    }
}
