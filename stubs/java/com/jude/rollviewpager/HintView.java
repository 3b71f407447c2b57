/*
 * Stand-in for com.jude:rollviewpager (Jude95's RollViewPager banner library); no package registry
 * serves it. Only what the app and this stand-in use.
 */
package com.jude.rollviewpager;

/**
 * The page indicator of a RollPagerView.
 */
public interface HintView {

    void initView(int length);

    void setCurrent(int current);
}
