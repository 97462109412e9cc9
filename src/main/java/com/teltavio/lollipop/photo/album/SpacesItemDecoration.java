/*
 * Gives every RecyclerView item fixed left, right and bottom insets, and applies the top inset
 * only to the item at layout position 0. Because the top inset appears once, adjacent items are
 * separated by the bottom inset alone.
 */
package com.teltavio.lollipop.photo.album;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int left;
    private final int right;
    private final int top;
    private final int bottom;

    public SpacesItemDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = left;
        outRect.right = right;
        outRect.bottom = bottom;

        // Add top margin only for the first item
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.top = top;
        }
    }
}
