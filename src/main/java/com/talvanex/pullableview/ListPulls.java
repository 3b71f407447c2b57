/*
 * Static checks shared by PullableListView and PullableGridView that decide from the visible
 * children whether a list sits at its very top or very bottom.
 */
package com.talvanex.pullableview;

import android.widget.AbsListView;

/**
 * 列表、网格共用的判断：到顶可下拉，到底可上拉（空列表两者都可以）
 */
final class ListPulls {

    private ListPulls() {
    }

    static boolean canPullDown(AbsListView view) {
        if (view.getCount() == 0) {
            return true;
        }
        // The first row must be fully shown; a top below zero would mean it is partly scrolled
        // off.
        return view.getFirstVisiblePosition() == 0 && view.getChildCount() > 0 && view.getChildAt(0).getTop() >= 0;
    }

    static boolean canPullUp(AbsListView view) {
        if (view.getCount() == 0) {
            return true;
        }
        int last = view.getLastVisiblePosition();
        // getChildAt counts only visible children, so subtracting the first visible position turns
        // the adapter index into a child index.
        return last == view.getCount() - 1 && view.getChildCount() > 0
                && view.getChildAt(last - view.getFirstVisiblePosition()).getBottom() <= view.getMeasuredHeight();
    }
}
