/*
 * Header row for a category, reusing the base selection methods to drive a single header image.
 * The selected flag, set by setSelectedVisible, gates clicks, and the highlighted flag, set by
 * setSelectedState, picks the icon. Row clicks reach this holder, which forwards them to the
 * stored listener only while selected is true.
 */
package com.teltavio.lollipop.adapter.viewholder;

import androidx.appcompat.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import com.teltavio.lollipop.R;

public class EventVideoItemCategoryViewHolder extends EventVideoItemBase implements View.OnClickListener {

    private TextView categoryText;
    private AppCompatImageView headerImage;
    private boolean selected = false;
    private boolean highlighted = false;
    private View.OnClickListener clickListener;

    public EventVideoItemCategoryViewHolder(View itemView) {
        super(itemView);

        categoryText = (TextView) itemView.findViewById(R.id.event_category_text);
        headerImage = (AppCompatImageView) itemView.findViewById(R.id.event_video_header_image);

        itemView.setOnClickListener(this);
    }

    public void setCategoryText(String categoryText) {
        this.categoryText.setText(categoryText);
    }

    @Override
    public void setSelectedVisible(boolean selected) {

        if (headerImage != null) {
            this.selected = selected;
            // Example: selected and highlighted shows the day-on icon, selected alone the off
            // icon, and not selected the logo; the flag is updated only when the image exists.
            headerImage.setImageResource(selected ? highlighted ? R.drawable.icon_select_day_on : R.drawable.icon_select_off : R.drawable.icon_logo);
        }
    }

    @Override
    public void setSelectedState(boolean highlighted) {
        this.highlighted = highlighted;

        if (headerImage != null) {
            headerImage.setImageResource(highlighted ? R.drawable.icon_select_day_on : R.drawable.icon_select_off);
        }
    }

    @Override
    public void onClick(View view) {
        if (selected) {
            clickListener.onClick(view);
        }
    }

    /**
     * Stores the listener instead of attaching it, so the base wiring is skipped.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
