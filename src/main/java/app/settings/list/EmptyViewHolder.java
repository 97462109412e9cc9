package app.settings.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder for the empty view at the bottom of the list.
 */
public final class EmptyViewHolder extends RecyclerView.ViewHolder {

    /**
     * The footer view is used as is; onBindViewHolder binds nothing to it.
     */
    public EmptyViewHolder(final View itemView) {
        super(itemView);
    }
}
