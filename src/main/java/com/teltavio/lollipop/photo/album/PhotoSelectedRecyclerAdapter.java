/*
 * Binds a list of PhotoItem objects to square thumbnail cells, each with a remove icon.
 * onCreateViewHolder delegates to inflateViewHolder, which sizes every inflated cell to
 * thumbnailSize on both sides. onBindViewHolder delegates to bindPhoto, which records the position
 * and id on the holder and loads the image from the item's path. A tap on the icon only reports
 * the holder's stored position to the RemoveListener, which must change the list and refresh the
 * adapter itself.
 */
package com.teltavio.lollipop.photo.album;

import android.content.Context;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.util.ImageLoader;
import com.teltavio.lollipop.videoencode.PhotoItem;

import java.util.List;

public class PhotoSelectedRecyclerAdapter
        extends RecyclerView.Adapter<PhotoSelectedRecyclerAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so changes made by the owner appear once it calls a notify
     * method; getItemCount reads its size on every call.
     */
    private final List<PhotoItem> photos;
    private final Context context;
    private final int thumbnailSize;
    private final RemoveListener removeListener;

    interface RemoveListener {
        void onRemove(int position);
    }

    public PhotoSelectedRecyclerAdapter(Context context, List<PhotoItem> data, int thumbSize,
            RemoveListener listener) {
        photos = data;
        this.context = context;
        this.thumbnailSize = thumbSize;
        this.removeListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView photoImage;
        ImageView iconView;
        /**
         * Written on every bind and not otherwise updated, so it is the item's index as of the
         * last bind.
         */
        int position;
        long photoId;

        RemoveListener removeListener;

        public ViewHolder(View itemView, int thumbSize, RemoveListener listener) {
            super(itemView);

            // Inflating with the parent but without attaching gives the view non-null layout
            // params; overwriting both sides makes every cell a thumbSize square.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = thumbSize;
            layoutParams.width = thumbSize;

            removeListener = listener;
            photoImage = (ImageView) itemView.findViewById(R.id.selected_photo_image);
            iconView = (ImageView) itemView.findViewById(R.id.selected_photo_icon);
            iconView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (removeListener != null) {
                // A null listener makes the icon tap do nothing.
                removeListener.onRemove(position);
            }
        }
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_selected_photo, parent, false);
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();

        return new ViewHolder(v, thumbnailSize, removeListener);
    }

    public void bindPhoto(ViewHolder viewHolder, int position) {
        PhotoItem p = photos.get(position);

        viewHolder.position = position;
        viewHolder.photoId = p.getId();

        ImageLoader.display(context, viewHolder.photoImage, Uri.parse(p.getPath()));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindPhoto(holder, position);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }
}
