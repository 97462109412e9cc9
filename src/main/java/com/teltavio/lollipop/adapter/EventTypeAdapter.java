/*
 * Shows a list of event types as icon-and-text rows and reports which type was tapped. Binding
 * stores each row's position in its view tag, and the adapter's own click handler turns that tag
 * back into the EventTypeItem for the registered listener. The last row gets a footer background,
 * while the others reuse a copy of the background captured from the first inflated row.
 */
package com.teltavio.lollipop.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.adapter.item.EventTypeItem;
import com.teltavio.lollipop.adapter.viewholder.EventTypeVH;

import java.util.ArrayList;

public class EventTypeAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * A null list is treated as empty by the count and by getType.
     */
    private ArrayList<EventTypeItem> types;
    private OnTypeClickListener listener;
    /**
     * Background of the first inflated row, kept so new copies can be made for recycled rows.
     */
    private Drawable.ConstantState itemBackground;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItemViewHolder((EventTypeVH) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public EventTypeAdapter(ArrayList<EventTypeItem> _types) {
        types = _types;
    }

    /**
     * Assumes the position is within the list whenever the list is set.
     */
    public EventTypeItem getType(int position) {
        if (types == null) return null;
        return types.get(position);
    }

    public EventTypeVH createItemViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater mInflater = LayoutInflater.from(context);
        EventTypeVH viewHolder;
        View view;
        view = mInflater.inflate(R.layout.list_item_icon_with_text, parent, false);
        view.setOnClickListener(this);
        // Captured once; a ConstantState gives a separate drawable per row through newDrawable
        // instead of sharing one drawable object.
        if (itemBackground == null && view.getBackground() != null) {
            itemBackground = view.getBackground().getConstantState();
        }
        viewHolder = new EventTypeVH(view);
        return viewHolder;
    }

    public void bindItemViewHolder(EventTypeVH viewHolder, int position) {
        viewHolder.setIcon(types.get(position).getIcon());
        viewHolder.setText(types.get(position).getText());
        // The pressed state comes from the item so a chosen type can appear highlighted.
        viewHolder.itemView.setPressed(types.get(position).isPressed());
        viewHolder.itemView.setTag(position);
        // The background is set on every bind because a recycled holder that was the footer can
        // later show a middle row, and the other way round.
        if (position == getItemCount() - 1) {
            viewHolder.itemView.setBackgroundResource(R.drawable.btn_popup_list_item_footer);
        } else {
            viewHolder.itemView.setBackground(itemBackground == null ? null : itemBackground.newDrawable());
        }
    }

    @Override
    public int getItemCount() {
        if (types == null) return 0;
        return types.size();
    }



    public void setItemOnClickListener(OnTypeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The tag is the position set at bind time; listener must already be set.
        int position = (int) v.getTag();
        listener.onClick(getType(position));
    }

    public interface OnTypeClickListener {
        void onClick(EventTypeItem type);
    }
}
