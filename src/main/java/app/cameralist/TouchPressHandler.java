/*
 * Touch listener for a camera row in the reorder list: pressing down starts a drag of that row's
 * view holder through the fragment's drag helper.
 */
package app.cameralist;

import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class TouchPressHandler implements View.OnTouchListener {
    public final CameraOrderFragment owner;
    public final CameraOrderFragment.CameraOrderAdapter.CameraOrderViewHolder item;

    public TouchPressHandler(CameraOrderFragment cameraOrderFragment, CameraOrderFragment.CameraOrderAdapter.CameraOrderViewHolder cameraOrderViewHolder) {
        this.owner = cameraOrderFragment;
        this.item = cameraOrderViewHolder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
		CameraOrderFragment cameraOrderFragment = this.owner;
		CameraOrderFragment.CameraOrderAdapter.CameraOrderViewHolder cameraOrderViewHolder = this.item;
		Intrinsics.checkNotNullParameter(cameraOrderFragment, "this$0");
		Intrinsics.checkNotNullParameter(cameraOrderViewHolder, "this$1");
		int action = motionEvent.getAction();
		// Action 0 is ACTION_DOWN and 1 is ACTION_UP. On up, performClick runs so click handling
		// still happens, because returning true below consumes every event, including moves and
		// cancels.
		if (action != 0) {
			if (action == 1) {
				view.performClick();
			}
		} else {
			cameraOrderFragment.getDragHelper().startDrag(cameraOrderViewHolder);
		}
		return true;
    }
}
