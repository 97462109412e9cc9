/*
 * Shared base for swipeable event rows that hold either a text or a video content layout. The
 * constructor finds the swipe, delete and selection views, then calls resetContentViews, which
 * hides both content layouts. Subclasses override resetContentViews to pick one layout, store it
 * in content and show it. After that, setOnClickListener wires one listener to the content, delete
 * button and selection overlay, and setData tags the same views with the item, so the listener can
 * read the item from whichever view was clicked. Each step skips views the layout lacks.
 */
package com.teltavio.lollipop.adapter.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.teltavio.lollipop.R;
import com.daimajia.swipe.SwipeLayout;

public class EventVideoItemBase extends RecyclerView.ViewHolder {

    protected SwipeLayout swipeLayout;
    protected View deleteButton;
    protected View selectedLayout;
    protected ImageView selectedImage;
    protected View content;

    public EventVideoItemBase(View itemView) {
        super(itemView);

        swipeLayout = (SwipeLayout) itemView.findViewById(R.id.event_video_swipe_item);
        deleteButton = itemView.findViewById(R.id.event_video_delete_button);
        selectedLayout = itemView.findViewById(R.id.event_video_selected_layout);
        selectedImage = (ImageView) itemView.findViewById(R.id.event_video_selected);

        // Virtual dispatch means a subclass override of resetContentViews already runs here,
        // before the subclass constructor body.
        resetContentViews();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        setContentOnClickListener(listener);
        setDeleteOnClickListener(listener);
        setSelectedOnClickListener(listener);
    }

    private void setContentOnClickListener(View.OnClickListener listener) {
        if (content != null) {
            content.setOnClickListener(listener);
        }
    }

    private void setDeleteOnClickListener(View.OnClickListener listener) {
        if (deleteButton != null) {
            deleteButton.setOnClickListener(listener);
        }
    }

    private void setSelectedOnClickListener(View.OnClickListener listener) {
        if (selectedLayout != null) {
            selectedLayout.setOnClickListener(listener);
        }
    }

    /**
     * The item view is tagged unconditionally; the other three views are tagged only when present.
     */
    public void setData(Object data) {
        itemView.setTag(data);

        if (deleteButton != null) {
            deleteButton.setTag(data);
        }

        if (content != null) {
            content.setTag(data);
        }

        if (selectedLayout != null) {
            selectedLayout.setTag(data);
        }
    }

    /**
     * Separate from setData, so the swipe layout can carry a different tag from the item.
     */
    public void setSwipeData(Object data) {
        if (swipeLayout != null) {
            swipeLayout.setTag(data);
        }
    }

    public void setSelectedVisible(boolean selected) {
        if (selectedLayout != null) {
            selectedLayout.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing unless both the check image and the overlay exist; when selected, the overlay
     * gets the translucent background and the check image shows.
     */
    public void setSelectedState(boolean selected) {
        if (selectedImage != null && selectedLayout != null) {
            selectedImage.setVisibility(selected ? View.VISIBLE : View.GONE);
            selectedLayout.setBackgroundResource(selected ? R.color.lollipop_70_percent_transparent_background : R.color.lollipop_transparent);
        }
    }

    public void resetContentViews() {
        View textLayout = itemView.findViewById(R.id.list_item_event_content_text);
        if (textLayout != null) {
            textLayout.setVisibility(View.GONE);
        }

        View videoLayout = itemView.findViewById(R.id.list_item_event_content_video);
        if (videoLayout != null) {
            videoLayout.setVisibility(View.GONE);
        }
    }

}
