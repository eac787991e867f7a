package com.android.audiobook.customclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose height, unless fixed by its parent, wraps the page in view, so it can sit in
 * a scrolling screen. It measures again whenever another page is selected.
 */
public class HeightWrappingViewPager extends ViewPager {

    public HeightWrappingViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                requestLayout();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pager's own measure creates the pages around the current item.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        PagerAdapter adapter = getAdapter();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY || adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Returns the page already made for the current item.
        Object currentPage = adapter.instantiateItem(this, getCurrentItem());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (adapter.isViewFromObject(child, currentPage)) {
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
                return;
            }
        }
    }
}
