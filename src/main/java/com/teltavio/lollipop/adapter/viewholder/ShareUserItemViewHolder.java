/*
 * Binds a user row with an icon, name, relationship text and online marker, and also holds a
 * status icon and selected and highlighted flags. The views are found once, and the icon view is
 * exposed so the caller can load the picture into it. setSelected and setHighlighted only record
 * their flags and change no view.
 */
package com.teltavio.lollipop.adapter.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltavio.lollipop.R;

public class ShareUserItemViewHolder extends RecyclerView.ViewHolder {

    private ImageView iconView;
    private View onlineIcon;
    private TextView nameText;
    private TextView relationshipText;
    private ImageView statusIcon;

    private boolean selected = false;
    private boolean highlighted = false;

    public ShareUserItemViewHolder(View itemView) {
        super(itemView);

        iconView = (ImageView) itemView.findViewById(R.id.user_icon);
        onlineIcon = itemView.findViewById(R.id.online_icon);
        nameText = (TextView) itemView.findViewById(R.id.share_user_name);
        relationshipText = (TextView) itemView.findViewById(R.id.share_user_relationship);
        statusIcon = (ImageView) itemView.findViewById(R.id.share_user_status);

        // The icon view is disabled once here, and no method in this class re-enables it.
        iconView.setEnabled(false);
    }

    public void setName(String name) {
        nameText.setText(name);
    }

    public void setRelationship(String rel) {
        relationshipText.setText(rel);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public void setOnlineVisible(boolean visible) {
        onlineIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Tags the whole row rather than a child view, so a listener on itemView can read the item
     * back from it.
     */
    public void setTag(Object tag) {
        itemView.setTag(tag);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
