/*
 * A ViewPager that pages through a BannerAdapter's views without end and can advance itself on a
 * timer. The wrapping PagerAdapter reports a huge page count and maps each page back into the real
 * items. A main-thread Handler reposts one Runnable every LOOP_DELAY ms, and that Runnable is
 * removed when the view leaves its window. setScrollerDuration swaps the pager's internal Scroller
 * by reflection to change the animation length.
 */
package com.dorrebex.emergency.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.dorrebex.emergency.adapters.BannerAdapter;

import java.lang.reflect.Field;
import java.util.LinkedList;

/**
 * 轮播图：逐页显示BannerAdapter的视图，每隔LOOP_DELAY毫秒自动翻到下一页，循环往复
 */
public class BannerView extends ViewPager {

    private static final int LOOP_DELAY = 3000;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mLoopRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick moves one page forward and schedules the next one, so the loop repeats
            // until its callbacks are removed.
            setCurrentItem(getCurrentItem() + 1);
            mHandler.postDelayed(this, LOOP_DELAY);
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 页数取极大值，第position页显示适配器的第position % getCount()项，向后翻页即可无限循环
     */
    public void setAdapter(final BannerAdapter adapter) {
        setAdapter(new PagerAdapter() {
            // Views removed in destroyItem are kept here and handed back to the adapter's getView
            // as the reuse candidate.
            private LinkedList<View> recycledViews = new LinkedList<>();

            @Override
            public int getCount() {
                // An empty adapter reports 0 pages, so instantiateItem never runs and the modulo
                // by zero cannot happen.
                return adapter.getCount() == 0 ? 0 : Integer.MAX_VALUE;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // For example, with 3 items, page 7 shows item 7 % 3 = 1. poll returns null when
                // no view is waiting, and the adapter then receives null.
                View view = adapter.getView(position % adapter.getCount(), recycledViews.poll());
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
                recycledViews.add((View) object);
            }
        });
    }

    /**
     * 开始自动轮播
     */
    public void startLoop() {
        // Any pending tick is removed first, so calling startLoop twice does not run two loops at
        // double speed.
        mHandler.removeCallbacks(mLoopRunnable);
        mHandler.postDelayed(mLoopRunnable, LOOP_DELAY);
    }

    /**
     * 设置翻页动画时长：替换ViewPager的私有Scroller
     *
     * @param duration 毫秒
     */
    public void setScrollerDuration(final int duration) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            // The replacement Scroller ignores the duration it is passed and always uses the one
            // given here.
            field.set(this, new Scroller(getContext()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // If the field cannot be found or set, the error is only printed and the default
            // scroll speed stays.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the callback stops the Handler from paging a view that is no longer attached.
        mHandler.removeCallbacks(mLoopRunnable);
        super.onDetachedFromWindow();
    }
}
