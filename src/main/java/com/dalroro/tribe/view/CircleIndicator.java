/*
 * Draws one dot view per adapter page and recolours the dots whenever the pager reports a new
 * selection. setViewPager builds the dots and registers this view as the pager's listener.
 * setBackgroundUnSelectedResId repaints at once when a pager is already set, so the two may be
 * called in either order.
 */
package com.dalroro.tribe.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of a ViewPager: the current page's dot is white, the others have
 * the unselected background.
 */
public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private int unselectedResId;

    private ViewPager viewPager;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setBackgroundUnSelectedResId(int resId) {
        unselectedResId = resId;
        if (viewPager != null) {
            onPageSelected(viewPager.getCurrentItem());
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        removeAllViews();
        // Dots are 8dp with 4dp margins on each side; at density 2.0 that is a 16px dot every
        // 32px. The adapter must already be set, and its page count is read only here.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(new View(getContext()), params);
        }
        viewPager.addOnPageChangeListener(this);
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // With no unselected resource set (0), unselected dots become 40%-alpha white ovals;
            // the selected dot is always opaque white.
            if (i == position || unselectedResId == 0) {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(i == position ? 0xFFFFFFFF : 0x66FFFFFF);
                getChildAt(i).setBackground(dot);
            } else {
                getChildAt(i).setBackgroundResource(unselectedResId);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
