/*
 * Shows the "about us" text by posting one request to the server and writing the returned article
 * into mTvContent. onCreate shows the wait dialog, sends the request from initData, then sets up
 * the title bar and calls initView, which dismisses the dialog again. The response comes back
 * through onSuccess, tagged "1001". onSuccess reads a "code" status and, when it is "ok", parses a
 * nested "data" object. The activity's title comes from the "head_title" extra of the starting
 * intent.
 */
package com.talvanex.project.personalcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talvanex.R;
import com.talvanex.base.BaseActivity;
import com.talvanex.dialog.CustomWaitDialog;
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.ToastUtils;
import com.talvanex.view.TitleBarView;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述:关于我们
 */

@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity implements HttpUtils.HttpCallback {
    private static final String TAG = "AboutActivity";
    private CustomWaitDialog progressDialog;
    private String title = "";
    private Intent intent = null;
    /**
     * Only this endpoint is used; the "c" and "a" entries of the request map choose the server
     * action.
     */
    private String url = "https://www.talvanex.example/mobile/index.php";
    @ViewInject(R.id.tv_content)
    private TextView mTvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);//注入视图，使用该方法可以调用控件
        // The dialog is shown before the request goes out, so that it is already up when loading
        // starts.
        showCustomWaitProgessDialog();
        initData();
        title = getIntent().getStringExtra("head_title");
        initTitle();
        initView();
    }

    private void initData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("c", "member");
        map.put("a", "about_us");
        // "1001" is a request tag that HttpUtils hands back as the code argument of onSuccess and
        // onError; it lets one callback tell its requests apart.
        new HttpUtils().Post("1001", url, map, this);
    }

    //返回监听
    private View.OnClickListener leftCilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.title_left_imageview) {
                finish();//返回上一个Activity
            }
        }
    };

    //使用标题类
    private void initTitle() {
        new TitleBarView(AboutActivity.this).setLeftImageRes(R.drawable.btn_back).setLeftTextOrImageListener(leftCilckListener).setMiddleTitleText(title);
    }

    private void initView() {
        // initView does nothing but dismiss the dialog, and onCreate calls it in the same pass
        // that sends the request.
        dismissCustomWaitProgessDialog();
    }

    // 显示自定义等待对话框
    private void showCustomWaitProgessDialog() {
        // The dialog is created only on first use; dismissCustomWaitProgessDialog nulls the field,
        // so the next show builds a new instance.
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    // 关闭自定义等待对话框
    private void dismissCustomWaitProgessDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference means a second dismiss call is a no-op instead of touching a
            // dismissed dialog.
            progressDialog = null;
        }
    }

    @Override
    public void onSuccess(String result, String code) {
        switch (code) {
            case "1001":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    // "fail" and "ok" are tested separately, so any other status value changes
                    // nothing on screen.
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        String data = jsonObject.getString("data");
                        // "data" is read as a string and parsed a second time, because the article
                        // sits in a nested object.
                        JSONObject dataObject = JSON.parseObject(data);
                        // A missing article_content becomes "", so the TextView is cleared instead
                        // of being given null.
                        String s = dataObject.getString("article_content")==null?"":dataObject.getString("article_content");
                        mTvContent.setText(s);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(String errorMsg, String code) {

    }
}
