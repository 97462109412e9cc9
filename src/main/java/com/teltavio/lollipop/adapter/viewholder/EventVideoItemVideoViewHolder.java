/*
 * Video variant of the event row: it shows the video content layout, binds date and description,
 * exposes the preview image for the caller to load, and rebuilds a row of type icons on each bind.
 */
package com.teltavio.lollipop.adapter.viewholder;

import androidx.appcompat.widget.AppCompatImageView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltavio.lollipop.R;

import java.util.ArrayList;

public class EventVideoItemVideoViewHolder extends EventVideoItemBase {

    private TextView dateText;
    private ImageView previewImage;
    private LinearLayout typeIconContainer;
    private TextView descriptionText;

    public EventVideoItemVideoViewHolder(View itemView) {
        super(itemView);

        // The base constructor already ran this override; repeating it finds the same views and
        // keeps the video layout shown.
        resetContentViews();
    }

    @Override
    public void resetContentViews() {
        super.resetContentViews();

        content = itemView.findViewById(R.id.list_item_event_content_video);
        // Must follow super.resetContentViews, which hides both layouts.
        content.setVisibility(View.VISIBLE);

        descriptionText = (TextView) content.findViewById(R.id.event_video_list_description);
        dateText = (TextView) content.findViewById(R.id.event_video_list_date);
        previewImage = (ImageView) content.findViewById(R.id.event_video_list_preview_image);
        typeIconContainer = (LinearLayout) content.findViewById(R.id.event_video_list_type_icon);
    }

    public void alignSelectedTopLeft() {
        // The cast requires the check image's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) selectedImage.getLayoutParams();
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    }

    public void setDate(String date) {
        dateText.setText(date);
    }

    public void setDescription(String description) {
        descriptionText.setText(description);
    }

    public void setTypeIcons(ArrayList<Integer> typeIcons) {
        if (typeIconContainer == null) {
            return;
        }

        // Clearing first drops the icons a recycled row showed for its previous item; an empty
        // list leaves the container empty.
        typeIconContainer.removeAllViews();

        // typeIcons must be non-null with no null elements, since each element is unboxed to a
        // resource id.
        for (int icon : typeIcons) {
            // getDimension returns pixels as a float, and the cast truncates them, so 24.75
            // becomes 24.
            int iconSize = (int) itemView.getContext().getResources().getDimension(R.dimen.event_icon_size);
            int iconPadding = (int) itemView.getContext().getResources().getDimension(R.dimen.event_icon_padding);

            AppCompatImageView imageView = new AppCompatImageView(itemView.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            // Each icon is an iconSize square with iconPadding to its right, so three icons span
            // three sizes plus three paddings.
            layoutParams.setMargins(0, 0, iconPadding, 0);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(icon);
            typeIconContainer.addView(imageView);
        }
    }

    public ImageView getPreviewImage() {
        return previewImage;
    }
}
