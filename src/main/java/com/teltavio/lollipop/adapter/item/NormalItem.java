/*
 * Keeps the display state of a two-line settings row on top of the title, id and type it inherits
 * from SettingItem. The value line is the subtitle, with getValue and setValue as aliases for it,
 * alongside its colour and visibility and the row's alert, enabled and option flags.
 */
package com.teltavio.lollipop.adapter.item;

import android.content.Context;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.settings.SettingConfig.SettingItemType;

/**
 * A row with a title and a value (subtitle) line.
 */
public class NormalItem extends SettingItem {
    private String subtitle;
    /**
     * A colour resource id, not a colour int; it defaults to the normal black text colour.
     */
    private int subtitleColorRes = R.color.black_text_normal_color;
    /**
     * Visible by default; SettingSwitchItem turns it off in its constructor.
     */
    private boolean subtitleVisible = true;
    private boolean alertIconVisible;
    /**
     * Rows start enabled.
     */
    private boolean enabled = true;
    private boolean option;

    public NormalItem(Context context, int id, SettingItemType type) {
        super(context, id, type);
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getValue() {
        return subtitle;
    }

    public void setValue(String value) {
        setSubtitle(value);
    }

    public int getSubtitleColorRes() {
        return subtitleColorRes;
    }

    /**
     * Takes a colour resource id for the value line.
     */
    public void setTextColor(int colorRes) {
        this.subtitleColorRes = colorRes;
    }

    public boolean isSubtitleVisible() {
        return subtitleVisible;
    }

    public void setValueVisible(boolean visible) {
        this.subtitleVisible = visible;
    }

    public boolean isAlertIconVisible() {
        return alertIconVisible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOption(boolean option) {
        this.option = option;
    }
}
