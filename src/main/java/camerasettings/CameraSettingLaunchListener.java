package camerasettings;

import android.content.DialogInterface;

import com.teltavio.lollipop.camerasettings.CameraSettingActivity;

import mg.Intrinsics;

import app.camera.dialog.DialogHelper;

/**
 * Dialog button handler whose action depends on kind: 0 runs the dropout-camera work, and any
 * other value runs the clear-history work. A new action therefore needs its own case ahead of
 * default.
 */
public final class CameraSettingLaunchListener implements DialogInterface.OnClickListener {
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
                CameraSettingActivity.CameraSettingLauncher launcher = CameraSettingActivity.Companion;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The dialog is shown before the work is started, so it is already up when the
                // work begins.
                DialogHelper.showDialog(activity, null);
                CameraSettingViewModel cameraSettingViewModel = activity.getCameraSettingViewModel();
                aj.d0_2.i0(cameraSettingViewModel.viewModelScope, null, null,
                        (DropoutCameraContinuation) new DropoutCameraContinuation(cameraSettingViewModel, null), 3);

                break;
            default:
                CameraSettingActivity activity1 = this.activity;
                CameraSettingActivity.CameraSettingLauncher launcher1 = CameraSettingActivity.Companion;
                Intrinsics.checkNotNullParameter(activity1, "this$0");
                DialogHelper.showDialog(activity1, null);
                CameraSettingViewModel cameraSettingViewModel1 = activity1.getCameraSettingViewModel();
                aj.d0_2.i0(cameraSettingViewModel1.viewModelScope, null, null,
                        (ClearHistoryCoroutine) new ClearHistoryCoroutine(cameraSettingViewModel1, null), 3);
                break;
        }
    }
}
