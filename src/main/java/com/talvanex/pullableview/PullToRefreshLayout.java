/*
 * Layout that wraps one content child and adds a text header above it and a footer below it.
 * dispatchTouchEvent turns vertical drags into one offset that setOffset applies to all three
 * views. A drag moves them at half finger speed and starts only when the content reports
 * canPullDown or canPullUp through Pullable. Releasing at one header height or more enters
 * REFRESHING or LOADING, holds the offset at ±mHeadHeight and calls the listener. The caller must
 * then call refreshFinish or loadmoreFinish to return to INIT; until then touches go straight to
 * the children and no new pull can start.
 */
package com.talvanex.pullableview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的布局。布局里只放一个实现了 Pullable 的子控件（content_view），
 * 头布局和尾布局在代码里添加。
 */
public class PullToRefreshLayout extends RelativeLayout {
    /**
     * Only one state holds at a time; any state other than INIT blocks new pulls and autoRefresh.
     */
    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private int state = INIT;
    private OnRefreshListener mListener;
    private View mContentView;
    private TextView mHeadView;
    private TextView mFootView;
    /**
     * Header and footer are both this tall, and a pull must reach it to trigger an action.
     */
    private int mHeadHeight;
    // 当前偏移：下拉为正，上拉为负
    private float mOffset;
    private float mLastY;
    // 这次手势是否已经变成了拉动
    private boolean mPulling;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 50dp in pixels, for example 150 px on a screen of density 3.
        mHeadHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before the header and footer are added, so the content must be the first child
        // declared in the XML.
        mContentView = getChildAt(0);
        mHeadView = createTipView("下拉刷新");
        mFootView = createTipView("上拉加载更多");
        addView(mHeadView);
        addView(mFootView);
    }

    private TextView createTipView(String text) {
        TextView view = new TextView(getContext());
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mHeadHeight));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        view.setText(text);
        return view;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // Places the children itself instead of using RelativeLayout rules. The header sits just
        // above the top edge and the footer just below the bottom edge, so both stay hidden until
        // the offset moves them in.
        mContentView.layout(0, 0, width, height);
        mHeadView.layout(0, -mHeadHeight, width, 0);
        mFootView.layout(0, height, width, height + mHeadHeight);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * 进入页面时自动刷新：onRefresh 稍后才调用，用的是那时设置好的监听
     */
    public void autoRefresh() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The state is checked when the posted task runs, so the auto refresh is skipped
                // if a pull or load started in the meantime.
                if (state != INIT) {
                    return;
                }
                startRefresh();
            }
        });
    }

    /**
     * 刷新完成，隐藏头布局。没有在刷新时调用也没关系。
     */
    public void refreshFinish(int refreshResult) {
        // Acts only while REFRESHING, so it cannot end a load that is still running.
        if (state == REFRESHING) {
            state = INIT;
            mHeadView.setText("下拉刷新");
            setOffset(0);
        }
    }

    /**
     * 加载完成，隐藏尾布局。没有在加载时调用也没关系。
     */
    public void loadmoreFinish(int refreshResult) {
        // Acts only while LOADING, so it cannot end a refresh that is still running.
        if (state == LOADING) {
            state = INIT;
            mFootView.setText("上拉加载更多");
            setOffset(0);
        }
    }

    private void startRefresh() {
        state = REFRESHING;
        mHeadView.setText("正在刷新...");
        // Holds the content one header height down so the header stays fully shown while the
        // listener works.
        setOffset(mHeadHeight);
        if (mListener != null) {
            // The listener runs within this call, so it may call refreshFinish at once and the
            // layout returns to INIT straight away.
            mListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        state = LOADING;
        mFootView.setText("正在加载...");
        // Holds the content one footer height up so the footer stays fully shown while loading.
        setOffset(-mHeadHeight);
        if (mListener != null) {
            mListener.onLoadMore(this);
        }
    }

    /**
     * All three views move together, so the header and footer stay on the content's edges; mOffset
     * keeps the same value for the touch logic.
     */
    private void setOffset(float offset) {
        mOffset = offset;
        mContentView.setTranslationY(offset);
        mHeadView.setTranslationY(offset);
        mFootView.setTranslationY(offset);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (state != INIT) {
            // mLastY still follows the finger, so if the state returns to INIT in the middle of a
            // gesture, the next move starts from the current position instead of jumping.
            mLastY = ev.getY();
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger movement since the last event, positive downward.
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                Pullable pullable = mContentView instanceof Pullable ? (Pullable) mContentView : null;
                float offset = mOffset;
                // A downward offset keeps following the finger both ways; a new pull-down starts
                // only from rest, moving down, with the content at its top. Halving dy adds
                // resistance: a 100 px drag moves 50 px, and Math.max stops the offset from
                // crossing zero into a pull-up.
                if (offset > 0 || (offset == 0 && dy > 0 && pullable != null && pullable.canPullDown())) {
                    offset = Math.max(0, offset + dy / 2);
                } else if (offset < 0 || (offset == 0 && dy < 0 && pullable != null && pullable.canPullUp())) {
                    // Same rule for pull-up; Math.min stops the offset from crossing above zero in
                    // one step.
                    offset = Math.min(0, offset + dy / 2);
                }
                // An unchanged offset means this move was not a pull, for example dragging up at
                // the top with the offset at 0.
                if (offset != mOffset) {
                    setOffset(offset);
                    if (!mPulling) {
                        // 拉动开始后，子控件不再收到这次手势
                        mPulling = true;
                        // A copy of the event marked ACTION_CANCEL makes the children drop their
                        // pressed state and scrolling for this gesture; later moves return true
                        // without reaching them.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    return true;
                }
                // Once pulling, moves that leave the offset unchanged, such as when it is held at
                // 0, are still consumed so the content does not scroll during the gesture.
                if (mPulling) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    // Only an ACTION_UP at one header height or more starts the action. At density
                    // 3 (150 px), a 320 px drag gives offset 160 and refreshes, while a 280 px
                    // drag gives 140 and springs back.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mOffset >= mHeadHeight) {
                        startRefresh();
                    } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mOffset <= -mHeadHeight) {
                        startLoadMore();
                    } else {
                        setOffset(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        // No pull in progress: events go on as usual so the children can scroll and handle clicks.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Both callbacks run on the main thread inside startRefresh or startLoadMore, and each must be
     * answered by the matching finish call or the layout stays locked.
     */
    public interface OnRefreshListener {
        /**
         * 下拉刷新
         */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /**
         * 上拉加载
         */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
