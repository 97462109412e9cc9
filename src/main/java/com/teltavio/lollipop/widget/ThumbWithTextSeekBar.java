/*
 * Draws the last number given to setLabelText centred on the seek bar's thumb, after the normal
 * drawing, in 12sp text coloured with the theme's textColorPrimary.
 */
package com.teltavio.lollipop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar that draws a label (the selected value) centred on its thumb.
 */
public class ThumbWithTextSeekBar extends AppCompatSeekBar {
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String labelText = "";

    public ThumbWithTextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Sets the number shown on the thumb.
     */
    public void setLabelText(int value) {
        labelText = String.valueOf(value);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a label has been set, since the label starts empty.
        if (getThumb() == null || labelText.isEmpty()) return;
        Rect bounds = getThumb().getBounds();
        // The thumb's bounds lie in the track's coordinates, which are shifted by the left padding
        // minus the thumb offset, so both are added back.
        float x = getPaddingLeft() - getThumbOffset() + bounds.exactCenterX();
        // The ascent is negative, so with ascent -11 and descent 3 the baseline sits 4px below the
        // thumb's centre and the text looks vertically centred.
        float y = getPaddingTop() + bounds.exactCenterY() - (labelPaint.descent() + labelPaint.ascent()) / 2;
        labelPaint.setColor(getCurrentTextColor());
        canvas.drawText(labelText, x, y, labelPaint);
    }

    private int getCurrentTextColor() {
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.textColorPrimary, value, true)) {
            // A colour given as a resource is loaded from it; otherwise data holds the colour
            // itself. Opaque black is used when the theme lacks the attribute.
            return value.resourceId != 0 ? getContext().getResources().getColor(value.resourceId) : value.data;
        }
        return 0xFF000000;
    }
}
