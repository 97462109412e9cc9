/*
 * Shows one row per record of a database Cursor, with an optional footer view after the last
 * record. Each bind moves the cursor to the row's position and builds a ShareUserItem from it. The
 * avatar is loaded through ImageLoader, and an online badge shows when the CameraStatus selection
 * is valid and its watchClients contains the user's id. Relation keys are turned into labels
 * through two parallel string arrays, and row clicks are passed on with the clicked view.
 */
package com.teltavio.lollipop.adapter;

import android.content.Context;
import android.database.Cursor;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.adapter.item.ShareUserItem;
import com.teltavio.lollipop.adapter.viewholder.ListHolder;
import com.teltavio.lollipop.adapter.viewholder.ShareUserItemViewHolder;
import messaging.CameraStatus;
import com.teltavio.lollipop.util.ImageLoader;

import java.util.Arrays;
import java.util.List;

public class ShareUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    private Cursor cursor;
    private CameraStatus selection;
    private OnShareUserClickListener clickListener;
    private View footerView = null;
    /**
     * Matched by index with relationLabels: the key at index i shows the label at index i.
     */
    private List<String> relationKeys;
    private List<String> relationLabels;

    /**
     * The cursor may be null, and then only the footer, if any, is counted.
     */
    public ShareUserAdapter(Context context, Cursor c, CameraStatus item) {
        this.context = context;
        this.selection = item;
        this.cursor = c;
        this.relationKeys = Arrays.asList(context.getResources().getStringArray(R.array.parse_live_view_manager_invite_relation_array));
        this.relationLabels = Arrays.asList(context.getResources().getStringArray(R.array.live_view_manager_invite_relation_array));
    }

    /**
     * Only swaps the reference and does not close the previous cursor.
     */
    public void swapCursor(Cursor c) {
        cursor = c;
        notifyDataSetChanged();
    }

    public void setFooterView(View view) {
        this.footerView = view;
        // The insertion is reported at the new last position: with 4 cursor rows the count becomes
        // 5, so position 4 is inserted.
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Returns null for positions outside the cursor or a failed move. As a side effect, it leaves
     * the shared cursor at that position.
     */
    public ShareUserItem getShareUserItem(int position) {
        if (cursor != null && position > -1 && position < cursor.getCount()) {
            if (cursor.moveToPosition(position)) {
                ShareUserItem item = new ShareUserItem(cursor);
                return item;
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the footer at the last position, and type 1 is every user row.
        if (position == getItemCount() - 1 && footerView != null) return 0;
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if(viewType != 0){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_share_user, parent, false);
            // Only user rows get the click listener, while the footer holder wraps the footer view
            // as it is.
            v.setOnClickListener(this);
            vh = new ShareUserItemViewHolder(v);
        } else {
            vh = new ListHolder(footerView);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ShareUserItemViewHolder){
            ShareUserItem item = getShareUserItem(position);
            if(item != null){
                ShareUserItemViewHolder userHolder = (ShareUserItemViewHolder)holder;

                // user icon
                int radius = (int) context.getResources().getDimension(R.dimen.btn_size);
                // Clearing the bitmap and resetting the default background first keeps a recycled
                // row from showing the previous user's avatar while the new one loads.
                userHolder.getIconView().setImageBitmap(null);
                userHolder.getIconView().setClickable(true);
                userHolder.getIconView().setBackgroundResource(R.drawable.icon_user_default_bg_gray);
                ImageLoader.INSTANCE.loadImage(context, userHolder.getIconView(), item.getAvatarUrl(), R.drawable.icon_user_default_bg_gray, radius, 0);
                // The badge needs a non-null, valid selection whose watchClients has this user's
                // id as a key.
                userHolder.setOnlineVisible(selection != null && selection.mValid && selection.watchClients.containsKey(item.getUserId()));
                // user name
                userHolder.setName(!TextUtils.isEmpty(item.getDisplayName()) ? item.getDisplayName() : item.getUserName());
                // highlight
                userHolder.setHighlighted(item.isHighlighted());
                userHolder.setSelected(item.isSelected());
                // relationship
                int relationIndex = relationKeys.indexOf(item.getRelation());
                // A relation that is not among the keys shows an empty label.
                userHolder.setRelationship(relationIndex >= 0 ? relationLabels.get(relationIndex) : "");
                // save item data
                userHolder.setTag(item);
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        count = footerView != null ? 1 : 0;

        // With 3 cursor rows and a footer the count is 4, and with a null cursor it is 1 or 0.
        return cursor != null ? cursor.getCount() + count : count;
    }

    @Override
    public void onClick(View v) {
        // There is no null check, so setItemOnClickListener must be called before rows are
        // clicked.
        clickListener.onShareUserClick(v);
    }

    public void setItemOnClickListener(OnShareUserClickListener listener) {
        clickListener = listener;
    }

    public void releaseImages() {
        // Clears the ImageLoader cache for this adapter's context.
        ImageLoader.INSTANCE.clearCache(context);
    }

    public interface OnShareUserClickListener {
        void onShareUserClick(View v);
    }
}
