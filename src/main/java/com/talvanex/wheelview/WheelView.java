/*
 * Draws adapter-supplied item views in a vertical strip between two lines that frame the centre
 * slot, shifted by a pixel offset. A drag moves the offset directly. On release, a Scroller
 * animates it to the nearest item, driven by a main-thread Runnable every 16 ms. finishScrolling
 * then fixes the current index and notifies the listeners. Item height is measured once from item
 * 0 and cached, and setViewAdapter resets all of this state.
 */
package com.talvanex.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.talvanex.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：上下拖动或甩动滚动各项，停下时对齐到一项，
 * 然后通知 OnWheelChangedListener（当前项变了时）和 OnWheelScrollListener。
 */
public class WheelView extends View {
    private WheelViewAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    // 滚动位置（像素）：等于 i * itemHeight 时第 i 项在正中
    private float scrollPos;
    private int itemHeight;
    /**
     * Views cached by index and offered back to the adapter as convertView, so each index keeps
     * the view it was first given.
     */
    private SparseArray<View> itemViews = new SparseArray<View>();

    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    /**
     * Set by the first move of a drag and cleared only in finishScrolling, so it also covers the
     * snap that follows.
     */
    private boolean scrolling;
    private float lastY;
    private VelocityTracker velocityTracker;
    private Scroller scroller;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Paint linePaint = new Paint();

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            scroller.computeScrollOffset();
            scrollPos = scroller.getCurrY();
            invalidate();
            if (scroller.isFinished()) {
                finishScrolling();
            } else {
                handler.postDelayed(this, 16);
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        linePaint.setColor(Color.LTGRAY);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    /**
     * 换数据时回到第一项
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // The running snap is stopped first so it cannot write an old offset onto the new data.
        handler.removeCallbacks(scrollRunnable);
        scroller.forceFinished(true);
        scrolling = false;
        itemViews.clear();
        itemHeight = 0;
        currentItem = 0;
        scrollPos = 0;
        requestLayout();
        invalidate();
    }

    private int getItemsCount() {
        return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
    }

    private View getItemView(int index) {
        // Whatever the adapter returns replaces the cached view for this index.
        View view = viewAdapter.getItem(index, itemViews.get(index), null);
        if (view.getLayoutParams() == null) {
            // 没有父控件时生成的项没有 LayoutParams，重新设置文字时 TextView 需要它
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        itemViews.put(index, view);
        return view;
    }

    private int getItemHeight() {
        if (itemHeight == 0 && getItemsCount() > 0) {
            View view = getItemView(0);
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = view.getMeasuredHeight();
        }
        // With no items or a zero measured height, the 40 dp fallback is returned but not cached,
        // so a later call measures again.
        if (itemHeight <= 0) {
            return (int) (40 * getResources().getDisplayMetrics().density);
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact height the wheel asks for visibleItems rows, e.g. 5 rows of 40 px give
        // 200 px; the width always takes the spec size.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : getItemHeight() * visibleItems;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int h = getItemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, linePaint);
        canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, linePaint);
        // Only rows near the window are drawn. With height 200, row height 40 and offset 80, first
        // is 0 and last is 5 (clamped to count - 1), and row 2 is translated to 80, filling 80 to
        // 120 around the centre at 100.
        int first = Math.max(0, (int) ((scrollPos - centerY) / h) - 1);
        int last = Math.min(count - 1, (int) ((scrollPos + centerY) / h) + 1);
        for (int i = first; i <= last; i++) {
            View view = getItemView(i);
            // Each view is measured and laid out at full width and one row height before drawing,
            // since it is never attached to a parent.
            view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            view.layout(0, 0, getWidth(), h);
            canvas.save();
            canvas.translate(0, centerY + i * h - scrollPos - h / 2f);
            view.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for an empty wheel lets the touch go elsewhere, so nothing scrolls
        // before data arrives.
        if (getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A touch stops a running snap but leaves scrolling true, so a drag that
                // interrupts a snap sends no second start notice.
                handler.removeCallbacks(scrollRunnable);
                scroller.forceFinished(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                // A finger moving up (negative dy) raises the offset and brings later items to the
                // centre; the clamp keeps the offset between the first and last item.
                scrollPos = clampPos(scrollPos - dy);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A tap with no move leaves scrolling false, so nothing snaps and no listener is
                // told.
                if (scrolling) {
                    // 甩动再滑一段，然后对齐到最近的一项
                    int h = getItemHeight();
                    // The target adds a quarter second of fling travel. With row height 40, offset
                    // 50 and velocity -200 px/s, the target is 100, which rounds to item 3 at
                    // offset 120.
                    float target = clampPos(scrollPos - velocity / 4);
                    int targetPos = Math.round(target / h) * h;
                    // Scroller works in ints, so the start truncates the offset; finishScrolling
                    // then snaps it exactly.
                    scroller.startScroll(0, (int) scrollPos, 0, targetPos - (int) scrollPos, 300);
                    handler.post(scrollRunnable);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private float clampPos(float pos) {
        // With no items the maximum is negative, and every position clamps to 0.
        float max = (getItemsCount() - 1) * getItemHeight();
        return Math.max(0, Math.min(max, pos));
    }

    private void finishScrolling() {
        int h = getItemHeight();
        int count = getItemsCount();
        scrolling = false;
        if (count == 0) {
            return;
        }
        // The index comes from the settled offset and is clamped to the item range.
        int newItem = Math.max(0, Math.min(count - 1, Math.round(scrollPos / h)));
        scrollPos = newItem * h;
        invalidate();
        // Change listeners hear only a real change of item, while scroll listeners are told the
        // drag finished every time.
        if (newItem != currentItem) {
            int oldItem = currentItem;
            currentItem = newItem;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, oldItem, newItem);
            }
        }
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingFinished(this);
        }
    }
}
