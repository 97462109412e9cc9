/*
 * Touch handler on a list item's drag handle: on finger-down it asks the fragment's
 * ItemTouchHelper to begin dragging that item's row.
 */
package app.cameraview;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

import kotlin.jvm.internal.Intrinsics;

/**
 * Lets a drag start from a handle by passing its view holder to itemTouchHelper.startDrag on touch-down.
 */
public final class DragStartTouchListener implements View.OnTouchListener {
    /**
     * Fragment that owns the ItemTouchHelper.
     */
    public final WidgetToolsFragment arg$0;
    /**
     * Holder of the row to drag; the helper identifies the item by this holder.
     */
    public final WidgetToolsFragment.WidgetAdapter.DragHandleViewHolder arg$1;

    public DragStartTouchListener(WidgetToolsFragment widgetToolsFragment, WidgetToolsFragment.WidgetAdapter.DragHandleViewHolder dragHandleViewHolder) {
        this.arg$0 = widgetToolsFragment;
        this.arg$1 = dragHandleViewHolder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        WidgetToolsFragment widgetToolsFragment = this.arg$0;
        WidgetToolsFragment.WidgetAdapter.DragHandleViewHolder dragHandleViewHolder = this.arg$1;
        Intrinsics.checkNotNullParameter(widgetToolsFragment, "this$0");
        Intrinsics.checkNotNullParameter(dragHandleViewHolder, "this$1");
        motionEvent.getAction();
        // Action 0 is MotionEvent.ACTION_DOWN, so the drag starts once per touch, and move and up
        // events are not acted on here.
        if (motionEvent.getAction() == 0) {
            ItemTouchHelper itemTouchHelper = widgetToolsFragment.getItemTouchHelper();
            // The helper is a late-initialised property; touching a handle before the fragment
            // sets it throws UninitializedPropertyAccessException.
            if (itemTouchHelper == null) {
                Intrinsics.throwUninitializedPropertyAccessException("itemTouchHelper");
                throw null;
            }
            itemTouchHelper.startDrag(dragHandleViewHolder);
        }
        // Returning true for every event consumes the whole gesture, so the handle view gets no
        // click or long-press handling of its own.
        return true;
    }
}
