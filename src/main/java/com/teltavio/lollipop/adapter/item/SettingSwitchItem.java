package com.teltavio.lollipop.adapter.item;

import android.content.Context;

import com.teltavio.lollipop.settings.SettingConfig.SettingItemType;

/**
 * A row with a switch. The switch shows the checked or unchecked text beside it.
 */
public class SettingSwitchItem extends NormalItem {
    private boolean checked;
    private boolean dividerVisible;
    private boolean switchVisible = true;
    private boolean selectable = true;
    private String checkedText;
    private String uncheckedText;

    public SettingSwitchItem(Context context, int id, SettingItemType type) {
        super(context, id, type);
        setValueVisible(false);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Sets the state without any redraw; the row shows it when next bound.
     */
    public void setCheckedSilently(boolean checked) {
        this.checked = checked;
    }

    /** Whether the row itself can be selected, apart from its switch. */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isDividerVisible() {
        return dividerVisible;
    }

    public boolean isSwitchVisible() {
        return switchVisible;
    }

    public String getCheckedText() {
        return checkedText;
    }

    public String getUncheckedText() {
        return uncheckedText;
    }
}
