/*
 * Draws one circle per page of an attached ViewPager and repaints when the pager reports a newly
 * selected page. setViewPager registers this view as a page change listener and copies the current
 * item. onPageSelected updates currentPage, and onDraw reads the adapter count on each draw.
 * Nothing is drawn until a pager with an adapter is attached.
 */
package com.ralbetra.dictionarylibrary.pageIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of the pager, centred in a row; the current page's dot is filled and the
 * others are outlined. Follows the pager's page changes.
 */
public class CirclePageIndicator extends View implements PageIndicator, ViewPager.OnPageChangeListener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp in pixels; at density 2 the radius is 8 px and the stroke width 8/3, about 2.67 px.
        radius = 4 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.parseColor("#1565C0"));
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        // Read after registering, so the first draw already marks the pager's current page before
        // any selection event.
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float step = 3 * radius;
        // Centres the row, since the outer dot centres lie step*(count-1) apart. With width 200,
        // radius 8 and three pages, step is 24, so the centres fall at 76, 100 and 124.
        float left = (getWidth() - step * (count - 1)) / 2;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, centerY, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    /**
     * Scroll progress is ignored, so the filled dot jumps only when a page is selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
