/*
 * Shows a rules text fetched from the server. onCreate puts the "head_title" extra into the title
 * bar, then initView posts c=work, a=rule to the mobile endpoint under request code "1001", with
 * this activity as the callback. onSuccess matches that code and reads the JSON "code" field: on
 * "fail" it toasts the "error" text, on "ok" it puts "data" into the content view. onError has an
 * empty body, so a failed request leaves the screen as laid out.
 */
package com.talvanex.project.rememberstep.activity;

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
import com.talvanex.view.TipsView;
import com.talvanex.view.TitleBarView;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_rules)
public class RulesActivity extends BaseActivity implements HttpUtils.HttpCallback {
    /**
     * Set from the "head_title" extra in onCreate; getStringExtra gives null when the extra is
     * absent, and that value goes to the title bar as it is.
     */
    private String title = "";
    private String url = "https://www.stepbooks.example/mobile/index.php";
    @ViewInject(R.id.tips_view)
    private TipsView mTipsView;
    @ViewInject(R.id.tv_content)
    private TextView mTvContent;
    private CustomWaitDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields; mTvContent must be bound before a response reaches
        // onSuccess.
        x.view().inject(this);
        title = getIntent().getStringExtra("head_title");
        initTitle();
        initView();
    }

    private void initTitle() {
        new TitleBarView(this).setLeftImageRes(R.drawable.btn_back).setLeftTextOrImageListener(leftCilckListener)
                .setMiddleTitleText(title);
    }

    private void initView() {
        HashMap<String,String> map = new HashMap<>();
        map.put("c", "work");
        map.put("a", "rule");
        // "1001" comes back as the code argument of onSuccess and onError, and onSuccess switches
        // on it.
        new HttpUtils().Post("1001", url, map, this);
    }

    private View.OnClickListener leftCilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the left title image closes the screen; any other view routed here is ignored.
            if (v.getId() == R.id.title_left_imageview) {
                finish();
            }
        }
    };

    private void showCustomWaitProgessDialog() {
        // The dialog is created on first use and reused until it is dismissed.
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }

        progressDialog.show();
    }

    private void dismissCustomWaitProgessDialog() {

        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes the next show build a fresh dialog.
            progressDialog = null;
        }

    }

    @Override
    public void onSuccess(String result, String code) {

        switch (code) {
            case "1001"://列表
                LogUtils.d(this.getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObj = JSON.parseObject(result);
                    String status = jsonObj.getString("code");
                    // A status other than "fail" or "ok", including a missing "code", matches
                    // neither branch and changes nothing.
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(this, jsonObj.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        String data = jsonObj.getString("data");
                        if(data != null){
                            // The two tab characters indent the first line of the rules text.
                            mTvContent.setText("\t\t"+data);
                        }else{
                            mTvContent.setText("\t\t暂无数据");
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is logged and told; the content keeps its layout default.
                    e.printStackTrace();
                    ToastUtils.toastShow(this, "加载失败", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public void onError(String errorMsg, String code) {

    }
}
