/*
 * Base for the app's activities: after the framework's onCreate it injects the xUtils views, so
 * ContentView and ViewInject fields are set before a subclass's own onCreate code runs.
 * openActivity starts another activity with an empty intent.
 */
package com.talvanex.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.xutils.x;

/**
 * Activity 基类：注入 xUtils 的视图
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SplashActivity has no inject call of its own, so the views are injected here.
        x.view().inject(this);
    }

    /**
     * 打开一个 Activity，不带参数
     */
    protected void openActivity(Class<?> pClass) {
        startActivity(new Intent(this, pClass));
    }
}
