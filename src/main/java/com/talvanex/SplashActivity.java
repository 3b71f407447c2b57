/*
 * Fades the welcome image in from 30% to full opacity over two seconds, then routes the user once
 * the animation ends. The route depends on the isFirstIn flag in the first_pref preferences. A
 * missing or true flag opens the guide pages, and false opens the main screen. The splash activity
 * closes after routing.
 */
package com.talvanex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.talvanex.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 启动页，展示欢迎图片的渐显动画
 * 动画结束后，第一次启动进入引导页面，否则进入主界面
 */
@ContentView(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {
    public static final String TAG = SplashActivity.class.getSimpleName();
    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    @ViewInject(R.id.iv_welcome)
    private ImageView mIvWelcome;
    /**
     * Starts as false but is overwritten from preferences in redirectto before it is read.
     */
    boolean isFirstIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlphaAnimation alpha = new AlphaAnimation(0.3f, 1.0f);
        alpha.setDuration(2000);
        // mIvWelcome is used right after super.onCreate, so it must already be injected by then.
        mIvWelcome.setAnimation(alpha);
        alpha.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Routing happens only after the full two-second fade, not when onCreate returns.
                redirectto();
                //动画播完了，就当前Activity注销掉
                finish();
            }
        });

    }

    private void redirectto() {
        SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        // A missing key counts as a first launch. This class only reads the flag, so the guide
        // keeps showing until the flag is stored as false.
        isFirstIn = preferences.getBoolean("isFirstIn", true);
        if (!isFirstIn) {
            // 跳转到主界面
            openActivity(MainActivity.class);
            finish();
        } else {
            // 如果没有运行过（第一次启动），展示引导页面
            openActivity(GuideActivity.class);
            finish();
        }
    }

}
