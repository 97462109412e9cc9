/*
 * A CheckBox that sets its typeface from an asset font as it is built. A font name read from the
 * layout (first entry of the CustomFontTextView styleable) is looked up under "fonts/". If no name
 * is given, or the view is built in code without attributes, the asset path stored in a string
 * resource is loaded. Exceptions while loading are swallowed, which leaves the default typeface in
 * place.
 */
package com.teltavio.lollipop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.teltavio.lollipop.R;

public class CustomFontCheckBox extends CheckBox {

    public Context context;

    public CustomFontCheckBox(Context context) {
        super(context);
        // Assigned before applyFont runs, since the fallback branch resolves its string resource
        // through this field.
        this.context = context;
        applyFont(null);
    }

    public CustomFontCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyFont(attrs);
    }

    public CustomFontCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        applyFont(attrs);
    }

    public final void applyFont(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray types = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
            // A value such as "title.ttf" is prefixed to give "fonts/title.ttf"; the fallback
            // resource string is passed to the asset manager unchanged.
            String fontLabel = types.getString(0);

            try {
                if (fontLabel != null) {
                    Typeface regularFontTypeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontLabel);
                    setTypeface(regularFontTypeFace);
                } else {
                    Typeface regularFontTypeFace = Typeface.createFromAsset(getContext().getAssets(), context.getString(R.string.custom_font_edit_text_text));
                    setTypeface(regularFontTypeFace);
                }
            } catch (Exception e) {

            }
            // This call sits after the try/catch, so the TypedArray is recycled whether or not the
            // font loaded.
            types.recycle();
        } else {
            // When the view is created in code, no name is available, so the resource path is the
            // only font tried.
            try {
                TypedArray types = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
                Typeface regularFontTypeFace = Typeface.createFromAsset(getContext().getAssets(), context.getString(R.string.custom_font_edit_text_text));
                setTypeface(regularFontTypeFace);
                types.recycle();
            } catch (Exception e) {

            }
        }
    }

}
