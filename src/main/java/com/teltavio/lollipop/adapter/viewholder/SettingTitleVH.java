/*
 * Base settings row holding the title view and a row position, with setters for the title text,
 * font weight and one of three text sizes. Subclasses add views and override setPosition.
 */
package com.teltavio.lollipop.adapter.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.widget.CustomFontTextView;

public class SettingTitleVH extends RecyclerView.ViewHolder {

    private CustomFontTextView titleView;
    private int position;

    public SettingTitleVH(View itemView) {
        super(itemView);
        titleView = (CustomFontTextView) itemView.findViewById(R.id.item_title);
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    public TextView getTitleView(){
        return titleView;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTextSizeLevel(int textSizeLevel) {
        float textSizeDimen;
        // Level 0 is large and 1 is middle; 2, and any other value such as 7 or -1, is small.
        switch (textSizeLevel) {
            case 0:
                textSizeDimen = titleView.getResources().getDimension(R.dimen.default_text_size_large);
                break;
            case 1:
                textSizeDimen = titleView.getResources().getDimension(R.dimen.default_text_size_middle);
                break;
            case 2:
            default:
                textSizeDimen = titleView.getResources().getDimension(R.dimen.default_text_size_small);
                break;
        }
        // getDimension and getTextSize are both in pixels, so the size is set in pixel units to
        // avoid rescaling, and the call is skipped when the size is already equal.
        if (textSizeDimen != titleView.getTextSize())
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDimen);
    }

    public void setTypeface(CustomFontTextView.FontWeight fontStyle) {
        titleView.setTypeface(fontStyle);
    }
}
