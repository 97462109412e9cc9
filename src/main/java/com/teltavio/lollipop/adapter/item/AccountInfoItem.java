package com.teltavio.lollipop.adapter.item;

import android.content.Context;

import com.teltavio.lollipop.settings.SettingConfig.SettingItemType;

/**
 * The account row: the user's name, avatar and, as the value line, the email.
 */
public class AccountInfoItem extends NormalItem {
    private String name;
    private String avatarUrl;
    private int defaultIcon;

    public AccountInfoItem(Context context, int id, SettingItemType type) {
        super(context, id, type);
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /** The name shown on the row. */
    public void setText(String name) {
        this.name = name;
    }

    public void setAvatar(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /** The drawable shown while the avatar loads or when there is none. */
    public void setDefaultIcon(int defaultIcon) {
        this.defaultIcon = defaultIcon;
    }
}
