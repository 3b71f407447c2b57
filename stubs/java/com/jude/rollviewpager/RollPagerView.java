/*
 * Stand-in for com.jude:rollviewpager (Jude95's RollViewPager banner library); no package registry
 * serves it. Only what the app uses: a ViewPager with a hint view at the bottom (no auto play).
 */
package com.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.lang.reflect.Field;

public class RollPagerView extends RelativeLayout {

    private ViewPager mViewPager;
    private HintView mHintView;

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateHint();
            }
        });
    }

    /**
     * Duration in ms of the page switch animation (ViewPager's scroller is replaced).
     */
    public void setAnimationDurtion(final int duration) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(mViewPager, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A LoopPagerAdapter starts in the middle of its loop, so both directions can be swiped.
     */
    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        int real = getRealCount();
        if (real > 0) {
            mViewPager.setCurrentItem(adapter.getCount() / 2 / real * real, false);
        }
        updateHint();
    }

    public void setHintView(HintView hintView) {
        if (mHintView != null) {
            removeView((View) mHintView);
        }
        mHintView = hintView;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView((View) hintView, params);
        updateHint();
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * Redraws the dots for the adapter's real count and the current page.
     */
    public void updateHint() {
        if (mHintView == null || mViewPager.getAdapter() == null) {
            return;
        }
        int real = getRealCount();
        mHintView.initView(real);
        if (real > 0) {
            mHintView.setCurrent(mViewPager.getCurrentItem() % real);
        }
    }

    private int getRealCount() {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter instanceof LoopPagerAdapter) {
            return ((LoopPagerAdapter) adapter).getRealCount();
        }
        return adapter == null ? 0 : adapter.getCount();
    }
}
