/*
 * Draws a grey full ring, then a green arc over it whose sweep is the progress percentage,
 * starting at the top and running clockwise; setProgress stores the value and asks for a redraw.
 */
package com.talvanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：progress 是百分比，不封顶（超过 100 画满一圈）
 */
public class CircleProgressView extends View {

    private int mProgress;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mOval = new RectF();

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A 120 px square gives stroke 10 and radius 50, so the stroke, centred on the circle,
        // spans 45 to 55 px from the centre and stays inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        mOval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(Color.parseColor("#4CAF50"));
        // Progress 25 gives a 90 degree sweep; values above 100 are held to a full circle.
        canvas.drawArc(mOval, -90, 360f * Math.min(mProgress, 100) / 100, false, mPaint);
    }
}
