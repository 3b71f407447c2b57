/*
 * Lets the logged-in user post a piece of text. The title bar's back image closes the screen. Its
 * right-hand "发表" text sends the text field's content, with the member id from shared preferences,
 * as a request tagged "1001". onSuccess then shows a result toast and closes the screen when the
 * reply is "ok".
 */
package com.talvanex.project.personalcenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_appear)
public class AppearActivity extends BaseActivity implements HttpUtils.HttpCallback {

    /**
     * Tag used when logging the parsed reply in onSuccess.
     */
    private static final String TAG = "AppearActivity";

    /*================ 注入标题栏 =================*/
    private String title = "";  						// 头部Title

    /*================ 注入布局 =================*/
    @ViewInject(R.id.et_content) private EditText mEtContent;
    @ViewInject(R.id.iv_image) private ImageView m_iv_image;
    @ViewInject(R.id.gridview) private GridView mGridView;
    // End---------------------------> 注入完成 <---------------------------

    /*============== 其它成员 ================*/
    private Intent intent = null;
    /**
     * Endpoint for the post request; the "c" and "a" map entries pick the server action.
     */
    private String url   = "https://api.example/mobile/index.php";

    /**
     * Loaded from the "loginUser" preferences, with empty strings when no one is logged in; of
     * these three, only member_id goes into the request.
     */
    private  String member_mobile = ""; // 用户手机号
    private String member_id  = ""; // 用户ID
    private String key = "";        // 用户秘钥

    /**
     * Request code for the album. It is an int for activity results and is separate from the
     * "1001" string tag used for HTTP replies.
     */
    private int IMAGE_PICKER = 1001;    // 相册请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The wait dialog is shown before setup and dismissed at the end of initView, so it covers
        // only this synchronous setup and not the network request.
        showCustomWaitProgessDialog();

        // 获取登录用户信息
        SharedPreferences sp = this.getSharedPreferences("loginUser", Activity.MODE_PRIVATE);
        this.member_mobile = sp.getString("member_mobile", "");
        this.member_id     = sp.getString("member_id", "");
        this.key       = sp.getString("key", "");

        title = getIntent().getStringExtra("head_title");
        initTitle();        // 初始化标题栏

        initView();
    }

    /*======================================= 布局初始化 =========================================*/

    /**
     * 标题栏左边右边
     */
    private View.OnClickListener leftCilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left_imageview:
                    finish();
                    break;
                case R.id.title_right_textview:
                    String content = mEtContent.getText().toString();
                    if("".equals(content)){
                        ToastUtils.toastShow(AppearActivity.this, "说点什么吧", Toast.LENGTH_SHORT);
                    } else {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("c","member");
                        map.put("a","add_dynamic");
                        map.put("member_id", member_id);
                        map.put("dynami_content", content);
                        // The reply comes back to onSuccess under the "1001" tag.
                        new HttpUtils().Post("1001", url, map, AppearActivity.this);

                    }

                    break;
                default:
                    return;
            }
        }
    };

    /**
     * The left image and the right text share leftCilckListener, which is why it checks the view
     * id.
     */
    private void initTitle() {
        TitleBarView title_bar = new TitleBarView(this);
        title_bar
                .setLeftImageRes(R.drawable.btn_back)
                .setLeftTextOrImageListener(leftCilckListener)
                .setMiddleTitleText(title)          // 标题栏标题为本栏目名称
                .setRightText("发表")
                .setRightTextOrImageListener(leftCilckListener);
    }

    private void initView(){


        dismissCustomWaitProgessDialog();
    }

    /**
     * Created lazily on the first show; dismiss sets it to null, so the next show builds a new
     * dialog.
     */
    private CustomWaitDialog progressDialog;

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

    // 点击事件
    @Event(value = {
            R.id.relativelayout
    })
    private void getEvent(View view){
        switch (view.getId()){

        }
    }

    /*========================================== 数据请求回调 ============================================*/

    @Override
    public void onError(String errorMsg, String code) {

    }

    @Override
    public void onSuccess(String result, String code) {
        // Only the "1001" tag is handled; any other tag is ignored.
        switch (code) {
            case "1001":
                LogUtils.d(getClass().getName(),"onSuccess："+code+":"+result);

                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG,"jsonObject:"+jsonObject);
                    // A "fail" reply shows the server's error text and keeps the screen open; any
                    // value other than "fail" or "ok" does nothing.
                    String status = jsonObject.getString("code");
                    if("fail".equals(status)){
                        ToastUtils.toastShow(this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if("ok".equals(status)){

                        // Shows a fixed success text rather than anything from the reply, then
                        // closes the screen.
                        ToastUtils.toastShow(this, "发表成功", Toast.LENGTH_SHORT);
                        finish();

                    }

                } catch (JSONException e) {
                    // Only an unparseable reply gives the generic failure toast; a parsed "fail"
                    // reply shows the server's own error.
                    e.printStackTrace();
                    ToastUtils.toastShow(this, "发表失败", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result on to the superclass; nothing here reacts to IMAGE_PICKER.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
