/*
 * Wraps the five title-bar views found in an Activity's layout and offers setters for the left
 * icon, the middle title, the right icon and text, and the click listeners. Each setter returns
 * this, so calls can be chained one after another.
 */
package com.talvanex.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvanex.R;

/**
 * 标题栏：作用于 Activity 布局中 include 的 layout_title_bar，设置方法可链式调用
 */
public class TitleBarView {

    private ImageView mLeftImageView;
    private TextView mLeftTextView;
    private TextView mMiddleTextView;
    private ImageView mRightImageView;
    private TextView mRightTextView;

    /**
     * The views are looked up once, so construct this after the content view is set; every id must
     * be in that layout for the setters to work.
     */
    public TitleBarView(Activity activity) {
        mLeftImageView = (ImageView) activity.findViewById(R.id.title_left_imageview);
        mLeftTextView = (TextView) activity.findViewById(R.id.title_left_textview);
        mMiddleTextView = (TextView) activity.findViewById(R.id.title_middle_textview);
        mRightImageView = (ImageView) activity.findViewById(R.id.title_right_imageview);
        mRightTextView = (TextView) activity.findViewById(R.id.title_right_textview);
    }

    public TitleBarView setLeftImageRes(int resId) {
        // Only the image changes; the left side's visibility is left as the layout has it.
        mLeftImageView.setImageResource(resId);
        return this;
    }

    /**
     * 左边点击事件，图片和文字都可以触发
     */
    public TitleBarView setLeftTextOrImageListener(View.OnClickListener listener) {
        mLeftImageView.setOnClickListener(listener);
        mLeftTextView.setOnClickListener(listener);
        return this;
    }

    public TitleBarView setMiddleTitleText(String text) {
        mMiddleTextView.setText(text);
        return this;
    }

    /**
     * 右边图片，设置后显示
     */
    public TitleBarView setRightImageRes(int resId) {
        // The class has no call that hides the right views, so once shown they stay visible.
        mRightImageView.setImageResource(resId);
        mRightImageView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 右边文字，设置后显示
     */
    public TitleBarView setRightText(String text) {
        mRightTextView.setText(text);
        mRightTextView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 右边点击事件，图片和文字都可以触发
     */
    public TitleBarView setRightTextOrImageListener(View.OnClickListener listener) {
        mRightImageView.setOnClickListener(listener);
        mRightTextView.setOnClickListener(listener);
        return this;
    }
}
