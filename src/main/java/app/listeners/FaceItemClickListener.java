/*
 * Handles a tap on one face row in a single-selection list. The fragment's selected position is
 * the shared state, with -1 meaning nothing is selected yet. On a row that is not already
 * selected, the listener clears the previous row's selected flag and asks the adapter to redraw
 * that row. It then marks the tapped row's icon and list item as selected and stores the new
 * position. Last, it passes the face held in the row's view tag to the callback.
 */
package app.listeners;

import android.view.View;

import com.teltavio.lollipop.babyalbum.SelectFaceFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FaceItemClickListener implements View.OnClickListener {
    public final SelectFaceFragment.FaceAdapter.FaceViewHolder holder;
    public final SelectFaceFragment fragment;
    public final SelectFaceFragment.FaceAdapter adapter;
    public final Function1<DetectedFace, Unit> onClick;

    public FaceItemClickListener(SelectFaceFragment.FaceAdapter.FaceViewHolder holder,
                                 SelectFaceFragment fragment,
                                 SelectFaceFragment.FaceAdapter adapter,
                                 Function1<DetectedFace, Unit> onClick) {
        this.holder = holder;
        this.fragment = fragment;
        this.adapter = adapter;
        this.onClick = onClick;
    }

    @Override
    public void onClick(View v) {
        // Tapping the already-selected row does nothing, so a selection is never cleared from
        // here.
        boolean isSelected = (fragment.getSelectedPosition() == holder.getAdapterPosition());
        if (!isSelected) {
            int previousPosition = fragment.getSelectedPosition();
            if (previousPosition != -1) {
                adapter.getCurrentList().get(previousPosition).setSelected(false);
                adapter.notifyItemChanged(fragment.getSelectedPosition());
            }
            holder.getSelectIcon().setSelected(true);

            fragment.setSelectedPosition(holder.getAdapterPosition());
            adapter.getCurrentList().get(fragment.getSelectedPosition()).setSelected(true);

            Object tag = holder.getRoot().getTag();
            // The callback runs only when the root view's tag is a DetectedFace; any other tag
            // skips it.
            DetectedFace face = tag instanceof DetectedFace ? (DetectedFace) tag : null;

            if (face != null) {
                onClick.invoke(face);
            }
        }
    }
}
