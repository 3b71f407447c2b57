/*
 * Entry screen for the people-finding features: a title bar with back, a link to nearby people,
 * and two keyword boxes (hometown and book friends), each with a search icon. Tapping an icon
 * reads its box. If the box is empty it shows a prompt; otherwise it opens the matching result
 * screen, passing the text as the "keywords" extra and "搜一搜" as the title. The wait dialog shown
 * in onCreate is closed at the end of initView.
 */
package com.talvanex.project.personalcenter.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvanex.R;
import com.talvanex.base.BaseActivity;
import com.talvanex.dialog.CustomWaitDialog;
import com.talvanex.utils.ToastUtils;
import com.talvanex.view.TitleBarView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 附近的人搜一搜页面
 */
@ContentView(R.layout.activity_personal_search)
public class PersonalSearchActivity extends BaseActivity {
    @ViewInject(R.id.tv_people_nearby)
    private TextView mTvPeopleNearby;
    @ViewInject(R.id.et_hometown)
    private EditText mEtHometown;
    @ViewInject(R.id.iv_hometown)
    private ImageView mIvHometown;
    @ViewInject(R.id.et_books_friends)
    private EditText mEtFriends;
    @ViewInject(R.id.iv_books_friends)
    private ImageView mIvBooksFriends;
    private CustomWaitDialog progressDialog;
    private String title = "";
    /**
     * Reused by every navigation branch; each branch overwrites it before starting an activity.
     */
    private Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Shown before initView, which dismisses it straight away, since nothing is loaded here.
        showCustomWaitProgessDialog();
        title = getIntent().getStringExtra("head_title");
        initTitle();
        initView();
    }

    private void initTitle() {
        TitleBarView titleBarView = new TitleBarView(this);
        titleBarView.setLeftImageRes(R.drawable.btn_back)
                .setLeftTextOrImageListener(leftCilckListener).setMiddleTitleText(title);
    }

    private void initView() {

        dismissCustomWaitProgessDialog();
    }

    // 自定义加载框
    private void showCustomWaitProgessDialog() {
        // Created lazily; dismiss nulls the field, so a later show would build a new dialog.
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    private void dismissCustomWaitProgessDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 监听事件
     *
     * @param view
     */
    @SuppressLint("NonConstantResourceId")
    @Event({R.id.tv_people_nearby, R.id.iv_hometown, R.id.iv_books_friends})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_people_nearby://附近的人
                intent = new Intent(this, NearbyPeopleActivity.class);
                intent.putExtra("head_title", "附近的人");
                startActivity(intent);
                break;
            case R.id.iv_hometown://搜一搜——户籍
                String hometown = mEtHometown.getText().toString();
                // Only an exactly empty string is rejected; whitespace such as "  " passes and is
                // sent as the keyword.
                if ("".equals(hometown)) {
                    ToastUtils.toastShow(this, "请输入查询关键字", Toast.LENGTH_SHORT);
                } else {
                    // The hometown text goes to SearchHometownActivity unchanged, under the
                    // "keywords" extra.
                    intent = new Intent(this, SearchHometownActivity.class);
                    intent.putExtra("head_title", "搜一搜");
                    intent.putExtra("keywords", hometown);
                    startActivity(intent);
                }
                break;
            case R.id.iv_books_friends://搜一搜——书友
                String friends = mEtFriends.getText().toString();
                // Same empty check as the hometown box, applied to the book-friends text.
                if ("".equals(friends)) {
                    ToastUtils.toastShow(this, "请输入查询关键字", Toast.LENGTH_SHORT);
                } else {
                    intent = new Intent(this, SearchFriendsActivity.class);
                    intent.putExtra("head_title", "搜一搜");
                    intent.putExtra("keywords", friends);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    private View.OnClickListener leftCilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Only the title bar's left image closes the screen.
                case R.id.title_left_imageview:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
