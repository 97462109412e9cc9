package com.teltavio.lollipop.adapter.item;

import android.content.Context;
import android.content.res.Resources;

import com.teltavio.lollipop.settings.SettingConfig.SettingItemType;

/**
 * One row of SettingAdapter. The id is the row's resource id; when it names a string, that string
 * is the row's title.
 */
public class SettingItem extends ExpandableItem {
    private final int id;
    private final SettingItemType type;
    private String title;

    public SettingItem(Context context, int id, SettingItemType type) {
        this.id = id;
        this.type = type;
        if (context != null && "string".equals(typeName(context, id)))
            this.title = context.getString(id);
    }

    private static String typeName(Context context, int id) {
        try {
            return context.getResources().getResourceTypeName(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public int getId() {
        return id;
    }

    public SettingItemType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
