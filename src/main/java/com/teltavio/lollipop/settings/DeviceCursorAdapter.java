package com.teltavio.lollipop.settings;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * The rows of DeviceManagerActivity: one camera of the camera table per row, shown by name.
 */
public class DeviceCursorAdapter extends CursorAdapter {

    public DeviceCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
    }

    /**
     * The uid of the camera at the position, or null when there is no such row.
     */
    public String getCameraId(int position) {
        Cursor cursor = getCursor();
        if (cursor == null || !cursor.moveToPosition(position)) return null;
        return cursor.getString(cursor.getColumnIndexOrThrow("uid"));
    }
}
