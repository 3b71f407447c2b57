/*
 * Stand-in for com.jude:rollviewpager (Jude95's RollViewPager banner library); no package registry
 * serves it. Only what the app uses.
 */
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.jude.rollviewpager.HintView;

/**
 * A centred row of round dots; the current one has focusColor, the others normalColor.
 */
public class ColorPointHintView extends LinearLayout implements HintView {

    private int mFocusColor;
    private int mNormalColor;

    public ColorPointHintView(Context context, int focusColor, int normalColor) {
        super(context);
        mFocusColor = focusColor;
        mNormalColor = normalColor;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);
    }

    @Override
    public void initView(int length) {
        removeAllViews();
        for (int i = 0; i < length; i++) {
            View dot = new View(getContext());
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(mNormalColor);
            dot.setBackground(drawable);
            LayoutParams params = new LayoutParams(dp(8), dp(8));
            params.setMargins(dp(4), 0, dp(4), 0);
            addView(dot, params);
        }
    }

    @Override
    public void setCurrent(int current) {
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == current ? mFocusColor : mNormalColor);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
