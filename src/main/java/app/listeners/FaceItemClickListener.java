package app.listeners;

import android.view.View;

import com.teltavio.lollipop.babyalbum.SelectFaceFragment;

import ag.Unit;
import lg.Function1;

/**
 * Selects one face in the list at a time. Clicking the face that is already selected does nothing.
 */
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
        boolean isSelected = (holder.adapter.fragment.selectedPosition == holder.getAdapterPosition());
        if (!isSelected) {
            int previousPosition = fragment.selectedPosition;
            // A value of -1 means no face was selected, so there is nothing to clear.
            if (previousPosition != -1) {
                ((DetectedFace) adapter.getItem(previousPosition)).selected = false;
                adapter.notifyItemChanged(fragment.selectedPosition);
            }
            // The new position is stored in the fragment before the face is marked, so later
            // clicks compare against it.
            holder.selectIcon.setSelected(true);

            ((DetectedFace) adapter.getItem(
                    (fragment.selectedPosition = holder.getAdapterPosition()))).selected = true;

            Object tag = holder.root.getTag();
            DetectedFace face = tag instanceof DetectedFace ? (DetectedFace) tag : null;

            // The callback runs only when the row's tag holds a DetectedFace.
            if (face != null) {
                onClick.invoke(face);
            }
        }
    }
}
