/*
 * Title row with an expand icon whose selected flag carries the expanded state; no method here
 * changes the image itself.
 */
package com.teltavio.lollipop.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.teltavio.lollipop.R;

public class SettingTitleExpandableVH extends SettingTitleVH {

    private ImageView expandIcon;

    public SettingTitleExpandableVH(View itemView) {
        super(itemView);

        expandIcon = (ImageView) itemView.findViewById(R.id.item_expand_icon);
    }

    /**
     * Both methods here require the layout to have the expand icon.
     */
    public void setExpanded(boolean isExpanded) {
        expandIcon.setSelected(isExpanded);
    }

    public void setExpandIconVisible(boolean isVisible) {
        expandIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
