/*
 * Plain state of an editable settings row, with no logic: the hint and the focus flag can be set,
 * the error and the text can only be read, and each string is null until assigned.
 */
package com.teltavio.lollipop.adapter.item;

import android.content.Context;

import com.teltavio.lollipop.settings.SettingConfig.SettingItemType;

/**
 * A text input row with a hint, an error and its text.
 */
public class EditItem extends SettingItem {
    private String hint;
    private String error;
    private String text;
    /**
     * Starts false; nothing here clears it after it is read, so callers reset it through
     * setFocusRequested.
     */
    private boolean focusRequested;

    public EditItem(Context context, int id, SettingItemType type) {
        super(context, id, type);
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getError() {
        return error;
    }

    public String getText() {
        return text;
    }

    public boolean isFocusRequested() {
        return focusRequested;
    }

    public void setFocusRequested(boolean focusRequested) {
        this.focusRequested = focusRequested;
    }
}
