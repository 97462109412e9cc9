/*
 * A horizontal scroll view whose flings travel at a third of the requested speed and which reports
 * each change of scroll position to an optional listener. The listener is set through
 * setScrollViewListener and receives the new and previous horizontal offsets.
 */
package com.teltavio.lollipop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import app.ui.OnValuesChangedListener;

public class DataHistoryScrollView extends HorizontalScrollView {
    public DataHistoryScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DataHistoryScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DataHistoryScrollView(Context context) {
        super(context);
    }

    @Override
    public final void fling(int velocityX) {
        // Integer division cuts the speed; for example, 3000 px/s becomes 1000 px/s, so the
        // content coasts a shorter distance.
        super.fling(velocityX / 3);
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, scroll changes are handled only by the base class.
        if(scrollListener != null) {
            scrollListener.onValuesChanged(l, oldl);
        }
    }

    @Override
    public final void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public OnValuesChangedListener scrollListener = null;
    public void setScrollViewListener(OnValuesChangedListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
