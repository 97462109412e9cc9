/*
 * Shows one dot per ViewPager page and marks the dot of the current page. The constructors all
 * build an inner horizontal container, centred inside this layout. setViewPager fills that
 * container with ImageViews, using the current dotSize and dotResource, selects the first dot and
 * registers this view as a page-change listener. After that, onPageSelected moves the selected
 * state from dot to dot. Dots are built only in setViewPager, so the size and drawable setters
 * must be called before it to have any effect, and the drawable decides how a selected dot looks.
 */
package com.teltavio.lollipop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;
import com.teltavio.lollipop.R;

/**
 * Custom Dot Page Indicator
 */
public class CirclePageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Child index i is the dot for page i, which onPageSelected relies on when it looks up a dot
     * by page position.
     */
    public LinearLayout dotContainer;

    public int dotSize = 30;
    public int dotResource = R.drawable.dot;

    public CirclePageIndicator(Context context) {
        super(context);
        initContainer();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContainer();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContainer();
    }

    /**
     * The container wraps its content and has centre gravity within this layout, and this layout's
     * own gravity centres it again.
     */
    public final void initContainer() {
        dotContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        dotContainer.setLayoutParams(lp);
        addView(dotContainer);

        setGravity(Gravity.CENTER);
    }

    /**
     * Read only when setViewPager builds dots; dots that already exist keep their old size.
     */
    public void setDotSize(int dotSize) {
        this.dotSize = dotSize;
    }

    public void setDotResource(int dotResource) {
        this.dotResource = dotResource;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Every dot is cleared first and then the one at position is selected, so only one dot is
     * selected afterwards.
     */
    @Override
    public final void onPageSelected(int position) {
        for (int i = 0; i < dotContainer.getChildCount(); i++) {
            dotContainer.getChildAt(i).setSelected(false);
        }
        dotContainer.getChildAt(position).setSelected(true);
    }

    public void setViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(this);
        // The dot count is read from the adapter at this moment; a later change in page count
        // shows only after this method is called again.
        int numberOfItem = viewPager.getAdapter().getCount();
        // Removing the old dots first means a repeat call replaces the dots instead of appending
        // to them.
        dotContainer.removeAllViews();
        for(int i=0; i<numberOfItem; i++) {
            // Each dot box is dotSize+30 wide and dotSize high, and 15 pixels of padding on each
            // side leave dotSize for the image. For example, dotSize 30 gives a 60x30 box with a
            // 30x30 image area.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize + 30, dotSize);
            ImageView iv = new ImageView(getContext());
            iv.setLayoutParams(lp);
            iv.setImageResource(dotResource);
            iv.setPadding(15, 0, 15, 0);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Page 0 starts selected, to match a pager that opens on its first page.
            if(i == 0)
                iv.setSelected(true);
            dotContainer.addView(iv);
        }
    }
}
