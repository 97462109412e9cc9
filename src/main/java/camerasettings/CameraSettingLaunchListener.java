/*
 * Handles a dialog button click on the camera settings screen. It calls DialogHelper.showDialog on
 * the activity, then starts a coroutine in the activity's view model scope. Kind 0 runs
 * dropoutCamera on that view model, and any other kind runs clearHistory; the clicked button index
 * is never read.
 */
package camerasettings;

import android.content.DialogInterface;

import com.teltavio.lollipop.camerasettings.CameraSettingActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import androidx.lifecycle.ViewModelKt;

import app.camera.dialog.DialogHelper;

public final class CameraSettingLaunchListener implements DialogInterface.OnClickListener {
    /**
     * Fixed at construction. Only 0 is distinguished, so 1 or any other value takes the
     * clearHistory branch.
     */
    public final int kind;
    public final CameraSettingActivity activity;

    public CameraSettingLaunchListener(CameraSettingActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                CameraSettingActivity activity = this.activity;
                CameraSettingActivity.CameraSettingLauncher launcher = CameraSettingActivity.CameraSettingLauncher;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                DialogHelper.showDialog(activity, null);
                CameraSettingViewModel cameraSettingViewModel = activity.getViewModel();
                // The coroutine belongs to the view model scope, so it keeps running after the
                // dialog closes and is cancelled only with the view model. DEFAULT start schedules
                // it right away.
                BuildersKt.launch(ViewModelKt.getViewModelScope(cameraSettingViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, cont) -> DropoutCameraContinuationKt.dropoutCamera(cameraSettingViewModel, cont));

                break;
            default:
                CameraSettingActivity activity1 = this.activity;
                CameraSettingActivity.CameraSettingLauncher launcher1 = CameraSettingActivity.CameraSettingLauncher;
                Intrinsics.checkNotNullParameter(activity1, "this$0");
                DialogHelper.showDialog(activity1, null);
                CameraSettingViewModel cameraSettingViewModel1 = activity1.getViewModel();
                BuildersKt.launch(ViewModelKt.getViewModelScope(cameraSettingViewModel1), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, cont) -> ClearHistoryCoroutineKt.clearHistory(cameraSettingViewModel1, cont));
                break;
        }
    }
}
