/*
 * Binds a caller-supplied list of BabyVideo rows to swipeable RecyclerView items, each showing a
 * name, a preview image, a description, a date and a favorite tag. Holders come from
 * createGifVideoViewHolder and share two click listeners. The listeners find the holder through
 * the clicked view's tag and pass the item position or name to the OnGifVideoActionListener.
 */
package com.teltavio.lollipop.photo.album;

import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.adapter.viewholder.GifVideoVH;
import com.teltavio.lollipop.utils.DateFormatter;
import com.teltavio.lollipop.util.ImageLoader;
import com.teltavio.lollipop.provider.LollipopContent;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;

/**
 * List adapter that shows GIF video items.
 *
 */
public class GifVideoListAdapter extends RecyclerSwipeAdapter {
    private static final String TAG = "GifVideoListAdapter";

    /**
     * The same list object the caller passed in. Changes the caller makes to it appear here once
     * the adapter is notified.
     */
    private ArrayList<LollipopContent.BabyVideo> videos;

    private OnGifVideoActionListener actionListener;

    /**
     * Clicks report an adapter position, but deletes report the row's name. Two videos with the
     * same name cannot be told apart by onItemDelete.
     */
    public interface OnGifVideoActionListener {
        void onItemClick(int position);

        void onItemDelete(String name);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder is created by createGifVideoViewHolder.
        bindGifVideoViewHolder((GifVideoVH) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGifVideoViewHolder(parent, viewType);
    }

    GifVideoListAdapter(ArrayList<LollipopContent.BabyVideo> videos) {
        this.videos = videos;
    }

    public LollipopContent.BabyVideo getVideo(int position) {
        return videos.get(position);
    }

    @NonNull
    public GifVideoVH createGifVideoViewHolder(ViewGroup parent, int viewType) {
        // Here we use the layout parameters that we set in XML
        // and inflate it for every child.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_gif_video, parent, false);

        GifVideoVH holder = new GifVideoVH(view);
        // All holders share these two listeners. Each listener looks up its holder from the
        // clicked view's tag and ignores views with no tag.
        holder.setDeleteOnClickListener(deleteClickListener);
        holder.setOnClickListener(itemClickListener);

        return holder;
    }

    public void bindGifVideoViewHolder(@NonNull GifVideoVH holder, int adapterPosition) {
        LollipopContent.BabyVideo video = videos.get(adapterPosition);

        holder.setText(video.name);

        // Preset to default drawable resource before loading.
        holder.getPreviewImage().setImageResource(R.drawable.icon_event_empty);

        String videoPreviewPhotoUrl = video.previewUrl;
        // The placeholder just set is passed as the current drawable when the image load starts.
        ImageLoader.INSTANCE.load(holder.itemView.getContext(), holder.getPreviewImage(), Uri.parse(videoPreviewPhotoUrl), holder.getPreviewImage().getDrawable());

        final long timestamp = video.createdTime;
        final String description = video.description;

        // When the description is null or empty, the label plus the holder's text is shown
        // instead. That text was set from video.name above, so setText must run first.
        holder.getDescriptionText().setText(TextUtils.isEmpty(description) ?
                holder.itemView.getContext().getString(R.string.picture_of_the_day_gif_label) + holder.getText() : description);
        // The list date comes from createdTime, while the player's panel uses recordTime.
        holder.getDateText().setText(DateFormatter.format(timestamp, "yyyy.MM.dd", "default_timezone", false));

        final boolean favorite = video.favorite;
        holder.getFavoriteTag().setVisibility(favorite ? View.VISIBLE : View.GONE);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the video's database id, not its position.
        return getVideo(position).id;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GifVideoVH holder = (GifVideoVH) view.getTag();
            if (holder != null) {
                holder.getSwipeLayout().a(false);

                if (actionListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
                    // removed. The value is passed on unchecked.
                    actionListener.onItemClick(holder.getAdapterPosition());
                }
            }
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GifVideoVH holder = (GifVideoVH) view.getTag();
            if (holder != null) {
                holder.getSwipeLayout().a(true);

                if (actionListener != null) {
                    // The name comes from the holder's text, which was set from video.name when
                    // the row was bound.
                    actionListener.onItemDelete(holder.getText());
                }
            }
        }
    };

    public void setActionListener(OnGifVideoActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Overridden to do nothing, so a call closes no open rows.
     */
    @Override
    public void closeAllItems() {
        // Nothing to do
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every position uses the same swipe layout id.
        return R.id.event_video_swipe_item;
    }
}
