/*
 * Shows a list of account settings rows, each with a title and a colour-coded value, and reports
 * taps on them. Each row view is inflated with the adapter itself as its click handler, and
 * binding stores the row's AccountItem in the view's tag, so onClick can read the position held by
 * the item and pass it to the registered OnAccountClickListener.
 */
package com.teltavio.lollipop.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.adapter.item.AccountItem;
import com.teltavio.lollipop.adapter.viewholder.AccountItemInfoViewHolder;

import java.util.ArrayList;

public class AccountListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public static final String TAG = "AccountListAdapter";
    /**
     * Backing list read by binding and counting; starts empty.
     */
    private ArrayList<AccountItem> accounts = new ArrayList<>();
    /**
     * Must be set before a row can be tapped, since onClick calls it without a null check.
     */
    private OnAccountClickListener itemClickListener;

    public void setItemOnClickListener(OnAccountClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItemViewHolder((AccountItemInfoViewHolder) viewHolder, position);
    }

    public AccountItemInfoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater mInflater = LayoutInflater.from(context);
        AccountItemInfoViewHolder viewHolder;
        View view = mInflater.inflate(R.layout.list_item_account_setting, parent, false);
        // One adapter-wide handler serves every row; the row is identified later through its tag,
        // not through the holder.
        view.setOnClickListener(this);
        viewHolder = new AccountItemInfoViewHolder(view);
        return viewHolder;
    }

    public void bindItemViewHolder(AccountItemInfoViewHolder viewHolder, int position) {
        AccountItem item = accounts.get(position);
        viewHolder.setTitle(item.getTitle());
        viewHolder.setValue(item.getValue());
        viewHolder.setValueColor(item.getValueColor());
        // The tag is what onClick reads, so it must be refreshed on every bind as holders are
        // recycled between rows.
        viewHolder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    @Override
    public void onClick(View v) {
        // Reports the position stored in the AccountItem, not the adapter position of the view, so
        // callers get whatever position the item was built with.
        itemClickListener.onClick(v, ((AccountItem) v.getTag()).getPosition());
    }

    public interface OnAccountClickListener {
        void onClick(View v, int position);
    }
}
