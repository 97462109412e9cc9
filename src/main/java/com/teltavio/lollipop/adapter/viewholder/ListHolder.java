/*
 * A plain holder that looks up no child views; callers work with itemView directly.
 */
package com.teltavio.lollipop.adapter.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class ListHolder extends RecyclerView.ViewHolder {
    public ListHolder(View itemView) {
        super(itemView);
    }
}
