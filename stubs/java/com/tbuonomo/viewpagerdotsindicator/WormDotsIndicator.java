// Stand-in for WormDotsIndicator (com.tbuonomo:dotsindicator; Maven Central holds only its POM, no AAR).
// It follows the attached ViewPager2: one dot per page, the current one selected; dots are plain
// child views with no drawing of their own.
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

public class WormDotsIndicator extends LinearLayout {
    private ViewPager2 viewPager2;
    private int selectedPosition;

    public WormDotsIndicator(Context context) { super(context); }

    public WormDotsIndicator(Context context, AttributeSet attrs) { super(context, attrs); }

    public WormDotsIndicator(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setViewPager2(ViewPager2 viewPager2) {
        this.viewPager2 = viewPager2;
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        refreshDots();
    }

    private void refreshDots() {
        removeAllViews();
        int count = viewPager2.getAdapter() == null ? 0 : viewPager2.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) addView(new View(getContext()));
        select(viewPager2.getCurrentItem());
    }

    private void select(int position) {
        if (getChildCount() != (viewPager2.getAdapter() == null ? 0 : viewPager2.getAdapter().getItemCount())) {
            refreshDots();
            return;
        }
        selectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(i == position);
    }

    public int getSelectedPosition() { return selectedPosition; }
}
