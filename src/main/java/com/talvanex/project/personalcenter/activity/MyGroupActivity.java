/*
 * Loads the member's group chat page as HTML and shows it in a WebView. initData reads member_id
 * and key from the loginUser preferences and sends them as user_id and token in a GET tagged 1001.
 * onSuccess turns on JavaScript, turns off caching and loads the returned body into the WebView.
 * Links clicked in the page open in the same WebView, and Back steps through the WebView history
 * before it leaves the screen.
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

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * description: 个人中心我的群
 */
@ContentView(R.layout.activity_mygroup)
public class MyGroupActivity extends BaseActivity implements HttpUtils.HttpCallback {
    private static final String TAG = "MyGroupActivity";
    //菊花加载对话框
    private CustomWaitDialog progressDialog;
    private String title = "";//标题内容
    private Intent intent = null;
    @ViewInject(R.id.webView)
    private WebView mWebView;
    private String member_mobile = "";
    private String member_id = "";
    private String key = "";
    private String url = "https://www.talvanex.example/chat/index.php";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注入框架，必须调用
        x.view().inject(this);
        title = getIntent().getStringExtra("head_title");
        initData();
    }

    private void initData() {
        // Uses the same loginUser file as the message screens; a missing key gives an empty
        // string, which is still sent.
        SharedPreferences sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        member_mobile = sp.getString("member_mobile", "");
        member_id = sp.getString("member_id", "");
        key = sp.getString("key", "");

        HashMap<String, String> map = new HashMap<>();
        map.put("c", "index");
        map.put("a", "index");
        map.put("user_id", member_id);
        map.put("token", key);
        LogUtils.d(TAG, "user_id:" + member_id);
        new HttpUtils().Get("1001", url, map, this);
    }

    /**
     * <p>
     * 显示菊花等待框
     * </p>
     */
    private void showCustomWaitProgessDialog() {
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

    //返回网络请求的内容
    @Override
    public void onSuccess(String result, String code) {

        switch (code) {
            case "1001":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    // The WebView settings are applied only when the reply arrives, just before
                    // its content is loaded.
                    mWebView.getSettings().setJavaScriptEnabled(true);
                    // 设置webview缓存
                    // 本地不缓存 正常加载
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    mWebView.setWebViewClient(new MyWebViewClient());
                    // 设置浏览器滚动条样式
                    mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                    // 加载服务器返回的页面内容
                    mWebView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(String errorMsg, String code) {
    }

    /**
     * Keeps navigation inside this WebView by loading each requested URL itself. It returns true
     * so the system does not hand the URL to another app.
     */
    public class MyWebViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 加载新的页面
            view.loadUrl(url);
            // 表示我已经处理过了
            return true;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the WebView has history, Back goes back one page and the key is consumed; otherwise
        // the normal Back handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
