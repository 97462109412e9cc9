/*
 * When a dialog is dismissed, this hands screen orientation back to the system by requesting -1
 * (unspecified). That undoes the lock ShowOrientationLock applies when the dialog shows.
 */
package app.cameralist;

import android.app.Activity;
import android.content.DialogInterface;

public final class DismissOrientationReset implements DialogInterface.OnDismissListener {
    public final CameraListFragment owner;

    public DismissOrientationReset(CameraListFragment cameraListFragment) {
        this.owner = cameraListFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Activity activity = this.owner.getActivity();
        // getActivity is null once the fragment is detached, and then nothing is reset.
        if (activity != null) {
            activity.setRequestedOrientation(-1);
        }
    }
}
