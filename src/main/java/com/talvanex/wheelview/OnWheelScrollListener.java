/*
 * Told when a drag on a wheel begins and after it has snapped to an item.
 */
package com.talvanex.wheelview;

/**
 * 滚轮开始、结束滚动的监听
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
