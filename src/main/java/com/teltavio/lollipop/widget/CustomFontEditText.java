/*
 * An EditText that loads its typeface from asset fonts and hides the soft keyboard when it loses
 * focus. applyFont first excludes the view from autofill. It then uses the layout's font name
 * (first entry of the CustomFontTextView styleable) under "fonts/", or, if there is none, the full
 * asset path in a string resource. Font-loading exceptions are caught and leave the existing
 * typeface. The stored context serves both the string lookup and the input-method service.
 */
package com.teltavio.lollipop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.teltavio.lollipop.R;

/**
 * Custom Font EditText
 */
public class CustomFontEditText extends AppCompatEditText {

    public Context context;

    public CustomFontEditText(Context context) {
        super(context);
        // The field has to be set before applyFont, whose fallback and onFocusChanged both read
        // it.
        this.context = context;
        this.applyFont(null);
    }

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyFont(attrs);
    }

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        applyFont(attrs);
    }

    @Override
    public final void onFocusChanged(boolean focused, int direction,
                               Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The keyboard is hidden only when focus is lost. Hiding it is tied to this view's window
        // token, so it only applies while the view is attached.
        if (!focused) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
        }
    }

    public final void applyFont(AttributeSet attrs) {
        // This runs in every constructor path, so the field and all its descendants stay out of
        // autofill whether or not attributes are given.
        setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        if (attrs != null) {
            TypedArray types = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
            // For example, "title.ttf" resolves to "fonts/title.ttf", while the resource fallback
            // is taken as a full path.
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
            // Recycling after the try/catch frees the TypedArray even when the asset cannot be
            // loaded.
            types.recycle();
        } else {
            // With no attributes, only the resource path is attempted.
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
