/*
 * Settings row that adds a subtitle and an alert icon to the title row of its base class.
 */
package com.teltavio.lollipop.adapter.viewholder;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import com.teltavio.lollipop.R;

public class SettingNormalItemVH extends SettingTitleVH {

    private TextView subtitle;
    private AppCompatImageView alertIcon;

    public SettingNormalItemVH(View itemView) {
        super(itemView);
        subtitle = (TextView) itemView.findViewById(R.id.item_sub_title);
        alertIcon = (AppCompatImageView) itemView.findViewById(R.id.camera_setting_alert_icon);
    }

    /**
     * setSubtitle and setSubtitleColor require the layout to have the subtitle view, while the
     * visibility setters below skip a missing view.
     */
    public void setSubtitle(String text) {
        subtitle.setText(text);
    }

    public void setSubtitleColor(@ColorInt int color) {
        subtitle.setTextColor(color);
    }

    public void setSubtitleVisible(boolean isVisible) {
        if (subtitle != null) {
            subtitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setAlertIconVisible(boolean isVisible) {
        if (alertIcon != null) {
            alertIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
}
