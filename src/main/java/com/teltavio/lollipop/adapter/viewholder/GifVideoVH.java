/*
 * Holds the views of a swipeable row with a preview image, favorite tag, description, date and
 * delete button. The holder finds them once, tags the content layout and delete button with
 * itself, and exposes the rest through getters for the caller to fill. A listener set here
 * receives those tagged views and can get the holder back through getTag. The text field is a
 * string kept on the holder; no view here shows it.
 */
package com.teltavio.lollipop.adapter.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltavio.lollipop.R;
import com.daimajia.swipe.SwipeLayout;

public class GifVideoVH extends RecyclerView.ViewHolder {

    private ImageView previewImage;
    private ImageView favoriteTag;
    private TextView descriptionText;
    private TextView dateText;
    private View deleteButton;
    private SwipeLayout swipeLayout;
    private LinearLayout contentLayout;

    private String text;

    public GifVideoVH(View view) {
        super(view);

        previewImage = (ImageView) view.findViewById(R.id.gif_video_list_preview_image);
        descriptionText = (TextView) view.findViewById(R.id.gif_video_list_description);
        dateText = (TextView) view.findViewById(R.id.gif_video_list_date);
        deleteButton = view.findViewById(R.id.gif_video_delete_button);
        swipeLayout = (SwipeLayout) view.findViewById(R.id.event_video_swipe_item);
        favoriteTag = (ImageView) view.findViewById(R.id.gif_video_favorite_tag);
        contentLayout = (LinearLayout) view.findViewById(R.id.gif_video_list_content_layout);

        contentLayout.setTag(this);
        // Because the tag is the holder rather than an item, a listener reads whatever the holder
        // is bound to at click time.
        deleteButton.setTag(this);
    }

    public void setDeleteOnClickListener(View.OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        contentLayout.setOnClickListener(listener);
    }

    public ImageView getPreviewImage() {
        return previewImage;
    }

    public TextView getDescriptionText() {
        return descriptionText;
    }

    public TextView getDateText() {
        return dateText;
    }

    public SwipeLayout getSwipeLayout() {
        return swipeLayout;
    }

    public ImageView getFavoriteTag() {
        return favoriteTag;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
