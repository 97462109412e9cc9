/*
 * Binds a row made of an icon and a label, finding both views once when the holder is created.
 */
package com.teltavio.lollipop.adapter.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltavio.lollipop.R;

public class EventTypeVH extends RecyclerView.ViewHolder {

    private ImageView icon;
    private TextView text;

    public EventTypeVH(View view) {
        super(view);

        icon = (ImageView) view.findViewById(R.id.list_item_icon);
        text = (TextView) view.findViewById(R.id.list_item_text);
    }

    /**
     * Both setters take resource ids: a drawable for the icon and a string for the label.
     */
    public void setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
    }

    public void setText(int textRes) {
        text.setText(textRes);
    }
}
