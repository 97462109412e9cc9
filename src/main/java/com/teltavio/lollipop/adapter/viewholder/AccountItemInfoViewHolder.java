/*
 * Binds a two-text row, a title and a value, finding both views once so that rebinding a recycled
 * row needs no further lookups.
 */
package com.teltavio.lollipop.adapter.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltavio.lollipop.R;

public class AccountItemInfoViewHolder extends RecyclerView.ViewHolder {

    private TextView title;
    private TextView value;

    public AccountItemInfoViewHolder(View itemView) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.setting_account_item_title);
        value = (TextView) itemView.findViewById(R.id.setting_account_item_value);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setValue(String value) {
        this.value.setText(value);
    }

    /**
     * The argument is a resolved color value, not a color resource id.
     */
    public void setValueColor(int color) {
        this.value.setTextColor(color);
    }
}
