/*
 * Shows a completion screen with a back title bar and one button that leads to login. onCreate
 * shows the wait dialog, reads the title from the "head_title" extra, builds the title bar and
 * then calls initView, which dismisses the dialog at once, so the dialog only spans the setup
 * steps. Tapping the login button, bound through the xUtils @Event annotation, opens LoginActivity
 * and finishes this screen, so going back from login does not return here.
 */
package com.talvanex.project.personalcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talvanex.R;
import com.talvanex.base.BaseActivity;
import com.talvanex.dialog.CustomWaitDialog;
import com.talvanex.view.TitleBarView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_success)
public class SuccessActivity extends BaseActivity{
    @ViewInject(R.id.btn_to_login)
    private Button mBtnToLogin;

    private static final String TAG = "ForgetPwdActivity";
    // 标题栏 头
    private String title = "";
    private CustomWaitDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before the title bar and the button binding are used.
        x.view().inject(this);
        // 初始化默认信息
        showCustomWaitProgessDialog();
        title = getIntent().getStringExtra("head_title");

        initTitle();
        initView();
    }

    private void initTitle() {
        new TitleBarView(this).setLeftImageRes(R.drawable.btn_back)
                .setLeftTextOrImageListener(leftCilckListener)
                .setMiddleTitleText(title);
    }

    private void initView() {
        dismissCustomWaitProgessDialog();
    }

    // 显示自定义等待进度对话框
    private void showCustomWaitProgessDialog() {
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    // 关闭自定义等待进度对话框
    private void dismissCustomWaitProgessDialog() {
        // Nulling the field means a later show builds a new dialog instead of reusing a dismissed
        // one.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 左边图标点击返回
     */
    private View.OnClickListener leftCilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left_imageview:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Event(value =  {R.id.btn_to_login})
    private void getEvent(View view) {
        switch (view.getId()) {
            /**
             * 登录
             */
            case R.id.btn_to_login:
                Intent intentLoginActivity = new Intent(SuccessActivity.this, LoginActivity.class);
                intentLoginActivity.putExtra("head_title", "登录");
                startActivity(intentLoginActivity);
                // Finishing after starting login takes this screen off the back stack.
                finish();
                break;
        }
    }
}
