/*
 * Runnable that stores one camera's latest value in the adapter's lastTemperatures map, keyed by
 * camera id, and then asks the adapter to refresh that camera's row.
 */
package app.cameralist;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateCameraValueTask implements Runnable {
    public final String cameraId;
    public final CameraListFragment owner;
    public final double value;

    public UpdateCameraValueTask(CameraListFragment cameraListFragment, String str, double d) {
        this.owner = cameraListFragment;
        this.cameraId = str;
        this.value = d;
    }

    @Override
    public final void run() {
        HashMap<String, Double> d;
        CameraListFragment cameraListFragment = this.owner;
        String str = this.cameraId;
        double d2 = this.value;
        int i = CameraListFragment.defaultFlag;
        Intrinsics.checkNotNullParameter(cameraListFragment, "this$0");
        Intrinsics.checkNotNullParameter(str, "$cameraId");
        CameraListAdapter cameraListAdapter = cameraListFragment.adapter;
        // A missing adapter or map skips the store but not the redraw step below; a later value
        // for the same camera id replaces the earlier one.
        if (!(cameraListAdapter == null || (d = cameraListAdapter.lastTemperatures) == null)) {
            d.put(str, Double.valueOf(d2));
        }
        // While a drag is in progress no row change is signalled; the stored value is shown the
        // next time the row is bound.
        if (!cameraListFragment.isDragging) {
            CameraListAdapter cameraListAdapter2 = cameraListFragment.adapter;
            if (cameraListAdapter2 != null) {
                cameraListAdapter2.notifyCameraChanged(str);
            }
        }
    }
}
