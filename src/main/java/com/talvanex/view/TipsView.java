/*
 * Centres one grey line of text in a frame that stays hidden until doTipsView receives a status
 * message. A loaded status hides the frame when the list has items and otherwise shows an
 * empty-content tip. Failure and no-network statuses each show their own tip.
 */
package com.talvanex.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvanex.constant.Constants;

import java.util.List;

/**
 * 提示视图：不同的状态展示不同的画面。
 * Hidden at first; TASK_COMPLETED = loaded (hidden if the list has items, else "暂无内容"),
 * TASK_FAILED = load failed, TASK_NONETWORK = no network. Other codes leave it as it is.
 */
public class TipsView extends FrameLayout {

    private TextView mTvTips;

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTvTips = new TextView(context);
        mTvTips.setTextColor(Color.parseColor("#777777"));
        mTvTips.setTextSize(15);
        addView(mTvTips, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Hidden from the start so no tip shows before the first status arrives.
        setVisibility(GONE);
    }

    public void doTipsView(Message msg, List<?> list) {
        switch (msg.what) {
            case Constants.TASK_COMPLETED:
                // A null list counts as empty, so a loaded answer without a list still shows the
                // tip.
                if (list != null && !list.isEmpty()) {
                    setVisibility(GONE);
                } else {
                    showTips("暂无内容");
                }
                break;
            case Constants.TASK_FAILED:
                showTips("加载失败");
                break;
            case Constants.TASK_NONETWORK:
                showTips("网络不可用，请检查网络");
                break;
            default:
                break;
        }
    }

    /**
     * Every tip goes through here, so the text is always set before the frame becomes visible.
     */
    private void showTips(String text) {
        mTvTips.setText(text);
        setVisibility(VISIBLE);
    }
}
