/*
 * Text variant of the event row: it shows the text content layout and binds its date, description
 * and queued icon.
 */
package com.teltavio.lollipop.adapter.viewholder;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltavio.lollipop.R;

public class EventVideoItemTextViewHolder extends EventVideoItemBase {

    private TextView dateText;
    private ImageView queuedIcon;
    private TextView descriptionText;

    public EventVideoItemTextViewHolder(View itemView) {
        super(itemView);

        // The base constructor already ran this override; repeating it finds the same views and
        // keeps the text layout shown.
        resetContentViews();
    }

    @Override
    public void resetContentViews() {
        super.resetContentViews();

        content = itemView.findViewById(R.id.list_item_event_content_text);
        // Must follow super.resetContentViews, which hides both layouts; otherwise nothing would
        // show.
        content.setVisibility(View.VISIBLE);

        dateText = (TextView) content.findViewById(R.id.event_video_list_queued_date);
        queuedIcon = (ImageView) content.findViewById(R.id.event_video_list_queued_icon);
        descriptionText = (TextView) content.findViewById(R.id.event_video_list_description);
    }

    public void centerSelectedImage() {
        // The cast requires the check image's parent to be a LinearLayout; the gravity is changed
        // on the existing params object.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) selectedImage.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
    }

    public void setDate(String date) {
        dateText.setText(date);
    }

    public void setDescription(String description) {
        descriptionText.setText(description);
    }

    public void setQueuedIconVisible(boolean visible) {
        // INVISIBLE keeps the icon's space, so the text does not shift when it hides.
        queuedIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
