/*
 * Wraps each click in a 60 second lockout: the click runs normally, then the button is disabled
 * and its label counts the remaining seconds until the saved label comes back.
 */
package com.talvanex.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码按钮：点击后倒计时 60 秒，期间不可再点。
 * The countdown starts in performClick, so it works whatever OnClickListener xUtils sets.
 */
public class CountDownTimerButton extends Button {

    private CountDownTimer mTimer;

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        // While a countdown runs, the click is dropped and reported as unhandled.
        if (mTimer != null) {
            return false;
        }
        boolean handled = super.performClick();
        final CharSequence text = getText();
        setEnabled(false);
        mTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 999 rounds the seconds up, so 59,400 ms shows 60s and 1 ms shows 1s
                // rather than 0s.
                setText("重新获取(" + (millisUntilFinished + 999) / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                setText(text);
                setEnabled(true);
                // Clearing the timer is what lets the next click start a new countdown.
                mTimer = null;
            }
        }.start();
        return handled;
    }
}
