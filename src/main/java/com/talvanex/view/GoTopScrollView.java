/*
 * Shows a go-to-top image only while the view is scrolled down, and jumps back to the top when the
 * image is tapped.
 */
package com.talvanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * 带"回到顶部"图片的 ScrollView：向下滚动时显示图片，回到顶部时隐藏，点击图片回到顶部
 */
public class GoTopScrollView extends ScrollView {

    private ImageView mGoTop;

    public GoTopScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ImageView goTop) {
        mGoTop = goTop;
        // The starting visibility is set at once, since no scroll change may follow.
        mGoTop.setVisibility(getScrollY() > 0 ? VISIBLE : GONE);
        mGoTop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jump raises onScrollChanged with a top of 0, which hides the image.
                scrollTo(0, 0);
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Until setScrollListener is called there is no image to update.
        if (mGoTop != null) {
            mGoTop.setVisibility(t > 0 ? VISIBLE : GONE);
        }
    }
}
