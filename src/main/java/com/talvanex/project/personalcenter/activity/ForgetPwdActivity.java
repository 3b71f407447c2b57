/*
 * Runs the first step of password recovery: the phone number is posted to the server to request an
 * SMS code, and the typed code is then handed to the reset screen. Tapping btn_code sends the
 * send_sms request tagged "1001", and onSuccess reads the reply and, on "ok", stores member_id
 * from its data object. Tapping btn_next forwards that member_id and the typed code to
 * ResetPwdActivity and closes this screen. The two buttons share member_id, so the reset step
 * carries a real id only if an "ok" reply arrived before btn_next was tapped.
 */
package com.talvanex.project.personalcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.talvanex.view.CountDownTimerButton;
import com.talvanex.view.TitleBarView;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from the ContentView annotation and is applied, with the annotated fields and
 * the Event handler, by the xUtils injection call in onCreate.
 */
@ContentView(R.layout.activity_forget_pwd)
public class ForgetPwdActivity extends BaseActivity implements HttpUtils.HttpCallback {
    private static final String TAG = "ForgetPwdActivity";
    @ViewInject(R.id.et_phone)
    private EditText mEtPhone;
    @ViewInject(R.id.et_code)
    private EditText mEtCode;
    @ViewInject(R.id.btn_code)
    private CountDownTimerButton mCountDownTimerButton;
    @ViewInject(R.id.btn_next)
    private Button mBtnNext;

    private CustomWaitDialog progressDialog;
    private String title = "";
    /**
     * Every request from this screen goes to this one endpoint, and the c and a parameters choose
     * the server action.
     */
    private String url = "https://www.app-server.example/mobile/index.php";

    /**
     * Filled only by a successful send_sms reply, so it stays "" if btn_next is tapped before such
     * a reply.
     */
    private String member_id = ""; //用户ID
    private Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the ViewInject fields and the Event method, so it must run before anything touches
        // mEtPhone, mEtCode or the buttons.
        x.view().inject(this);
        // getStringExtra returns null when the caller did not supply head_title.
        title = getIntent().getStringExtra("head_title");
        initTitle();
        initView();
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        new TitleBarView(this)
                .setLeftImageRes(R.drawable.btn_back)
                .setLeftTextOrImageListener(leftCilckListener)
                .setMiddleTitleText(title);
    }

    /**
     * 返回点击事件
     */
    private View.OnClickListener leftCilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the left image of the title bar closes the screen, and any other id falls
            // through untouched.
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
     * 初始化控件
     */
    private void initView() {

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


    /**
     * A single handler serves both buttons and chooses the branch by view id.
     */
    @Event(value = {R.id.btn_code, R.id.btn_next})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.btn_code:
                String phone = mEtPhone.getText().toString();
                // Only an empty field is rejected, so any non-empty text, even whitespace, is sent
                // as member_mobile.
                if (phone.equals("")) {
                    ToastUtils.toastShow(this, "请输入手机号", Toast.LENGTH_SHORT);
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("c","back_password");
                    map.put("a","send_sms");
                    map.put("member_mobile", phone);
                    // The tag "1001" comes back as the code argument of onSuccess, which is how
                    // the reply is routed.
                    new HttpUtils().Post("1001", url, map, this);
                }
                break;
            case R.id.btn_next:
                String mCode = mEtCode.getText().toString();
                if (mCode.equals("")) {
                    ToastUtils.toastShow(this, "请输入验证码", Toast.LENGTH_SHORT);
                } else {
                    // Does not wait for the SMS reply and sends whatever member_id holds at this
                    // moment; finish() removes this screen so Back from the reset screen does not
                    // return here.
                    intent = new Intent(this,ResetPwdActivity.class);
                    intent.putExtra("head_title","重置密码");
                    intent.putExtra("member_id",member_id);
                    intent.putExtra("captcha",mCode);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onSuccess(String result, String code) {
        // Only the "1001" reply is handled, and any other tag is ignored.
        switch (code) {
            case "1001":
                LogUtils.d(getClass().getName(), "onSuccess：" + code);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    String status = jsonObject.getString("code");
                    // A "fail" status shows the server's error text. Any status other than "fail"
                    // or "ok" produces no feedback.
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        ToastUtils.toastShow(this, "获取验证码成功", Toast.LENGTH_SHORT);
                        // data is read as a string and parsed again as an object. If it is absent,
                        // member_id keeps its previous value.
                        String data = jsonObject.getString("data");
                        if (data != null) {
                            JSONObject jsonData = JSON.parseObject(data);
                            member_id = jsonData.getString("member_id");
                        }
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
