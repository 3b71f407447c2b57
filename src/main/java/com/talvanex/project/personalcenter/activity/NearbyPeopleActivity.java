/*
 * Shows the nearby-people screen with a title bar and a back arrow. onCreate shows the wait dialog
 * and sets up the title, then initView dismisses the dialog, so it closes within the same onCreate
 * call.
 */
package com.talvanex.project.personalcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talvanex.R;
import com.talvanex.base.BaseActivity;
import com.talvanex.dialog.CustomWaitDialog;
import com.talvanex.view.TitleBarView;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

/**
 * description: 主界面的附近的人界面
 */
@ContentView(R.layout.activity_nearby_people)
public class NearbyPeopleActivity extends BaseActivity {
    private static final String TAG = "NearbyPeopleActivity";
    //菊花加载对话框
    private CustomWaitDialog progressDialog;
    private String title = "";//标题内容
    private Intent intent = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注入框架，必须调用
        x.view().inject(this);
        showCustomWaitProgessDialog();
        title = getIntent().getStringExtra("head_title");
        initTitle();
        initView();
    }

    private void initTitle() {
        new TitleBarView(this)
                .setLeftImageRes(R.drawable.btn_back)
                .setLeftTextOrImageListener(leftCilckListener)
                .setMiddleTitleText(title);
    }

    private void initView() {
        // Dismissing clears progressDialog, so a later show would create a new dialog.
        dismissCustomWaitProgessDialog();
    }

    /**
     * 左上角的返回箭头的监听
     */
    private View.OnClickListener leftCilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the title-bar left image finishes the activity.
            switch (v.getId()) {
                case R.id.title_left_imageview:
                    finish();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * <p>
     * 显示菊花等待框
     * </p>
     */
    private void showCustomWaitProgessDialog() {
        // Creates the dialog only when none is held and sets its loading text once.
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(this);
            // 加载框，剧中就好了
            // 设置提示信息
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    /**
     * <p>
     * 销毁菊花等待框
     * </p>
     */
    private void dismissCustomWaitProgessDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
