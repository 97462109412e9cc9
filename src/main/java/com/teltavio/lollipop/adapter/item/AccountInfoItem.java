package com.teltavio.lollipop.adapter.item;

import android.content.Context;

import com.teltavio.lollipop.settings.SettingConfig.SettingItemType;

/**
 * The account row: the user's name, avatar and, as the value line, the email.
 */
public class AccountInfoItem extends NormalItem {
    private String name;
    private String avatarUrl;

    public AccountInfoItem(Context context, int id, SettingItemType type) {
        super(context, id, type);
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
