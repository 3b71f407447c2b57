/*
 * GridView that tells PullToRefreshLayout through Pullable when it can be pulled, handing both
 * checks to ListPulls so grids and lists use the same top and bottom rules.
 */
package com.talvanex.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可下拉刷新、上拉加载的 GridView
 */
public class PullableGridView extends GridView implements Pullable {

    public PullableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return ListPulls.canPullDown(this);
    }

    @Override
    public boolean canPullUp() {
        return ListPulls.canPullUp(this);
    }
}
