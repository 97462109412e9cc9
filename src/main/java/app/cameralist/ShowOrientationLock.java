/*
 * Locks the activity to its current orientation with SCREEN_ORIENTATION_LOCKED when a dialog
 * shows; DismissOrientationReset releases the lock. A detached fragment, whose activity is null,
 * is skipped.
 */
package app.cameralist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

public final class ShowOrientationLock implements DialogInterface.OnShowListener {
    public final CameraListFragment owner;

    public ShowOrientationLock(CameraListFragment cameraListFragment) {
        this.owner = cameraListFragment;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Activity activity = this.owner.getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }
}
