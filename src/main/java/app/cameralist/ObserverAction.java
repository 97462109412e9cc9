/*
 * Observes Boolean changes through an androidx Observer and acts for one of two screens, chosen by
 * kind: kind 0 wires a StreamingService to CameraListFragment, and any other kind reacts for
 * CameraSettingActivity. The constructor takes the observed object first (target) and the screen
 * second (owner). onChanged casts both to the types its kind expects, so a mismatched pair throws
 * ClassCastException.
 */
package app.cameralist;

import android.widget.FrameLayout;

import androidx.lifecycle.Observer;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.camerasettings.CameraSettingActivity;
import com.teltavio.lollipop.media.StreamingService;
import com.google.android.material.snackbar.Snackbar;

import camerasettings.CameraSettingViewModel;
import kotlin.jvm.internal.Intrinsics;
import camera.session.CameraSession;

public final class ObserverAction implements Observer {
    public final int kind;
    public final Object owner;
    public final Object target;

    public ObserverAction(Object obj, Object obj2, int i) {
        this.kind = i;
        this.target = obj;
        this.owner = obj2;
    }

    @Override
    public final void onChanged(Object obj) {
        // Only 0 is a distinct kind; every other value runs the camera-setting branch.
        switch (this.kind) {
            case 0:
                StreamingService streamingService = (StreamingService) this.target;
                CameraListFragment cameraListFragment = (CameraListFragment) this.owner;
                Boolean bool = (Boolean) obj;
                int i = CameraListFragment.defaultFlag;
                Intrinsics.checkNotNullParameter(streamingService, "$this_apply");
                Intrinsics.checkNotNullParameter(cameraListFragment, "this$0");
                Intrinsics.checkNotNullExpressionValue(bool, "it");
                // On true, the fragment is added to the service's listeners, every session in the
                // service's map is refreshed, the fragment becomes the picture-in-picture
                // listener, and hasLoadedCameras.m gets the fragment's view lifecycle owner. On
                // false nothing happens.
                if (bool.booleanValue()) {
                    streamingService.listeners.add(cameraListFragment);
                    for (Object session : streamingService.sessions.values()) {
                        ((CameraSession) session).refresh();
                    }
                    streamingService.setPipListener(cameraListFragment);
                    streamingService.hasLoadedCameras.m(cameraListFragment.getViewLifecycleOwner());
                    return;
                }
                return;
            default:
                CameraSettingViewModel cameraSettingViewModel = (CameraSettingViewModel) this.target;
                CameraSettingActivity cameraSettingActivity = (CameraSettingActivity) this.owner;
                Boolean bool2 = (Boolean) obj;
                CameraSettingActivity.CameraSettingLauncher cameraSettingLauncher = CameraSettingActivity.launcher;
                Intrinsics.checkNotNullParameter(cameraSettingViewModel, "$this_apply");
                Intrinsics.checkNotNullParameter(cameraSettingActivity, "this$0");
                // A null value does nothing. Otherwise the outcome depends only on
                // canSaveCamSetting.d(), which is compared with areEqual, so a null result counts
                // as not TRUE.
                if (bool2 != null) {
                    bool2.booleanValue();
                    if (Intrinsics.areEqual(cameraSettingViewModel.canSaveCamSetting.d(), Boolean.TRUE)) {
                        // Snackbar.k gets the container layout, a string resource id and 0, and
                        // refreshFailed.n(null) follows; both run only in the TRUE case.
                        Snackbar.k((FrameLayout) cameraSettingActivity._$_findCachedViewById(R.id.container_layout), 2132017634, 0).o();
                        cameraSettingViewModel.refreshFailed.n(null);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
