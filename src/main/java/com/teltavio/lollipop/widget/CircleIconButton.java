/*
 * Image button that draws an optional background from its XML attributes and always measures as a
 * square whose side, 40, 55 or 78 dp, comes from the size mode attribute; it also never becomes
 * clickable through setClickable.
 */
package com.teltavio.lollipop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.utils.PreferenceUtils;

/**
 * Circle icon button with a fixed size chosen by its size mode.
 */
public class CircleIconButton extends AppCompatImageButton {
    private final static int SIZE_NORMAL = 0;
    private final static int SIZE_BIG = 1;
    private final static int SIZE_HUGE = 2;

    private Context context;
    private int backgroundResId;
    private int targetSize;
    private int sizeMode;

    public CircleIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleIconButton, 0, 0);

        try {
            // Indexes 0 and 1 follow the order of the CircleIconButton styleable; -1 marks a
            // missing background, so the drawable step below is skipped.
            backgroundResId = typedArray.getResourceId(0, -1);
            sizeMode = typedArray.getInteger(1, SIZE_NORMAL);
        } finally {
            typedArray.recycle();
        }

        // Any other mode value leaves targetSize at 0, so the button measures as 0 by 0 pixels.
        switch (sizeMode) {
            case SIZE_NORMAL: targetSize = PreferenceUtils.dpToPx(this.context, 40);
                break;
            case SIZE_BIG: targetSize = PreferenceUtils.dpToPx(this.context, 55);
                break;
            case SIZE_HUGE: targetSize = PreferenceUtils.dpToPx(this.context, 78);
                break;
            default:
                break;
        }

        if (backgroundResId > -1) {
            setBackgroundDrawable(AppCompatResources.getDrawable(context, backgroundResId));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent measure specs are ignored; both sides come only from the size mode.
        setMeasuredDimension(targetSize, targetSize);
    }

    /**
     * Returns the side length in pixels, which is both the width and the height.
     */
    public int getTargetWidth() {
        return targetSize;
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(false); // always set to false regardless of parameter value
    }
}
