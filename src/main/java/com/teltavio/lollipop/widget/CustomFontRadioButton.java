/*
 * A RadioButton whose typeface is loaded from app assets during construction. The font file named
 * in the layout (first entry of the CustomFontTextView styleable) is read from under "fonts/".
 * Without that entry, or without attributes, the asset path stored in a string resource is used.
 * Any failure while loading is caught, so the button simply keeps its current typeface.
 */
package com.teltavio.lollipop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.teltavio.lollipop.R;

public class CustomFontRadioButton extends RadioButton {

    public Context context;

    public CustomFontRadioButton(Context context) {
        super(context);
        // This must precede applyFont, because the fallback reads its string resource via this
        // field.
        this.context = context;
        applyFont(null);
    }

    public CustomFontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyFont(attrs);
    }

    public CustomFontRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        applyFont(attrs);
    }

    public final void applyFont(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray types = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
            // The attribute value is joined to the "fonts/" folder, so "title.ttf" becomes
            // "fonts/title.ttf". The fallback string is already a complete asset path.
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
            // This is placed after the try/catch, so the TypedArray is freed even if creating the
            // typeface threw.
            types.recycle();
        } else {
            // Created in code, the button has no font name, so only the resource path is tried.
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
