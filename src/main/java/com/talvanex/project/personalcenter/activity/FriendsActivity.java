/*
 * Shows the friends feed by loading HTML from the server into a WebView. Each onResume reads
 * member_id from the "loginUser" preferences, which LoginActivity writes, and sends it as user_id
 * in a GET tagged "1001". onSuccess configures the WebView and renders the reply body as HTML. The
 * title bar's right text opens AppearActivity to post, and coming back resumes this screen and
 * reloads the feed. The back key steps through the WebView's history before leaving.
 */
package com.talvanex.project.personalcenter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONException;
import com.talvanex.R;
import com.talvanex.base.BaseActivity;
import com.talvanex.dialog.CustomWaitDialog;
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.view.TitleBarView;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_friends)
public class FriendsActivity extends BaseActivity implements HttpUtils.HttpCallback{
    private static final String TAG = "FriendsActivity";
    @ViewInject(R.id.webView)
    private WebView mWebView;

    private CustomWaitDialog progressDialog;
    private String title = "";
    private Intent intent = null;
    private String member_mobile = "";
    /**
     * Refreshed from preferences on every onResume and sent as user_id.
     */
    private String member_id = "";
    private String key = "";
    private String url = "https://www.app-server.example/chat/index.php";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        title = getIntent().getStringExtra("head_title");
        // Both title-bar buttons share titleClickListener, which tells them apart by view id.
        new TitleBarView(this).setLeftImageRes(R.drawable.btn_back).setLeftTextOrImageListener(titleClickListener)
                .setMiddleTitleText(title).setRightText("发表").setRightTextOrImageListener(titleClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate makes the feed reload each time the screen returns
        // to the front, for example after posting from AppearActivity.
        initData();
    }

    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any click other than the right text, in practice the left back image, finishes the
            // activity.
            if (v.getId() == R.id.title_right_textview) {
                intent = new Intent(FriendsActivity.this, AppearActivity.class);
                intent.putExtra("head_title", "发表");
                startActivity(intent);
            } else {
                finish();
            }
        }
    };

    /**
     * 初始化数据
     */
    private void initData() {
        // Missing keys default to "", so a user who is not logged in sends an empty user_id.
        SharedPreferences sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        member_mobile = sp.getString("member_mobile", "");
        member_id = sp.getString("member_id", "");
        key = sp.getString("key", "");

        HashMap<String, String> map = new HashMap<>();
        map.put("c","friends");
        map.put("a","index");
        map.put("user_id", member_id);
        LogUtils.d(TAG,"map:"+map);
        new HttpUtils().Get("1001", url, map, this);

    }

    private void showCustomWaitProgessDialog() {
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

    @Override
    public void onSuccess(String result, String code) {
        switch (code) {
            case "1001":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    // The settings are applied again on every reply. LOAD_NO_CACHE makes the
                    // WebView ignore cached resources, so each reload shows fresh content.
                    mWebView.getSettings().setJavaScriptEnabled(true);
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    mWebView.setWebViewClient(new MyWebViewClient());
                    mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

                    // The reply is rendered directly as HTML. With a null base URL the page's
                    // origin is about:blank, so relative links in it do not resolve against the
                    // server.
                    mWebView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void onError(String errorMsg, String code) {
    }

    /**
     * Loads each clicked link inside this same WebView and returns true, so navigation stays in
     * the app instead of opening an external browser.
     */
    public class MyWebViewClient extends WebViewClient {

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * 捕捉返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // While the WebView has history, Back returns to the previous page. Only when none is left
        // is the key passed on to the activity, which normally closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            ret = true;
        } else
            ret = super.onKeyDown(keyCode, event);
        return ret;
    }
}
