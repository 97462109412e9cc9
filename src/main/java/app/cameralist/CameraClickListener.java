/*
 * Acts as the click listener for two kinds of view in CameraListAdapter, told apart by the id
 * given at construction, and forwards each click to the adapter's CameraListListener.
 */
package app.cameralist;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class CameraClickListener implements android.view.View.OnClickListener {
    public final int id;
    public final CameraListAdapter owner;

    @Override
    public final void onClick(View view) {
        // Id 0 calls onActionClick with no arguments; every other id calls onViewClick with the
        // clicked view.
        switch (this.id) {
            case 0:
                CameraListAdapter cameraListAdapter = this.owner;
                Intrinsics.checkNotNullParameter(cameraListAdapter, "this$0");
                cameraListAdapter.listener.onActionClick();
                return;
            default:
                CameraListAdapter cameraListAdapter2 = this.owner;
                int i2 = CameraListAdapter.CameraViewHolder.LIVE_STATE_NONE;
                Intrinsics.checkNotNullParameter(cameraListAdapter2, "this$0");
                CameraListAdapter.CameraListListener cameraListListener = cameraListAdapter2.listener;
                Intrinsics.checkNotNullExpressionValue(view, "v");
                cameraListListener.onViewClick(view);
                return;
        }
    }

    public CameraClickListener(CameraListAdapter cameraListAdapter, int i) {
        this.id = i;
        this.owner = cameraListAdapter;
    }
}
