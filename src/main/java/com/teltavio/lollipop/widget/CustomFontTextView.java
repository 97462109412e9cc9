/*
 * A TextView that picks its typeface from asset fonts in two ways. At construction, applyFont uses
 * the layout's font name under "fonts/", or the default asset path from a string resource, and
 * silently keeps the existing typeface if loading throws. Afterwards, setTypeface(FontWeight)
 * switches fonts by weight, mapping each weight to a string resource that holds an asset path.
 * Both routes read resources through the stored context.
 */
package com.teltavio.lollipop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.teltavio.lollipop.R;

/**
 * Custom Font TextView with selectable font weights.
 */

public class CustomFontTextView extends AppCompatTextView {

    /**
     * Each constant maps to its own string resource in setTypeface(FontWeight); NORMAL is served
     * by the default branch.
     */
    public enum FontWeight {
        NORMAL,
        BLACK,
        LIGHT,
        MEDIUM
    }

    public Context context;

    public CustomFontTextView(Context context) {
        super(context);
        // Set before applyFont, which needs it for the fallback resource lookup.
        this.context = context;
        this.applyFont(null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyFont(attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        applyFont(attrs);
    }

    public final void applyFont(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray types = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
            // "title.ttf" here resolves to the asset "fonts/title.ttf"; the fallback resource
            // string is used as a full path.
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
            // The TypedArray is recycled after the try/catch, so a font error does not skip the
            // release.
            types.recycle();
        } else {
            // Without attributes, no TypedArray is obtained, and only the default resource path is
            // loaded.
            try {
                Typeface regularFontTypeFace = Typeface.createFromAsset(getContext().getAssets(), context.getString(R.string.custom_font_edit_text_text));
                setTypeface(regularFontTypeFace);
            } catch (Exception e) {

            }
        }
    }

    public void setTypeface(FontWeight fontWeight) {
        String fontName = "";
        // BLACK, LIGHT and MEDIUM each read their own resource; every other value falls to the
        // default resource, which is the same path applyFont uses as its fallback.
        switch (fontWeight) {
            case BLACK:
                fontName = context.getString(R.string.custom_font_text_view_text);
                break;
            case LIGHT:
                fontName = context.getString(R.string.custom_font_text_view_text_2);
                break;
            case MEDIUM:
                fontName = context.getString(R.string.custom_font_text_view_text_3);
                break;
            default:
                fontName = context.getString(R.string.custom_font_edit_text_text);
                break;
        }
        // An empty resource string leaves the current typeface unchanged.
        if(TextUtils.isEmpty(fontName))
            return;
        // This method has no try/catch, so a missing asset makes createFromAsset throw to the
        // caller.
        Typeface tf = Typeface.createFromAsset(this.getContext().getAssets(), fontName);
        setTypeface(tf);
    }
}
