/*
 * Last step of a password reset: it takes member_id and captcha from the launching intent, asks
 * for the new password twice, and posts them to the edit_password action. An "ok" reply opens
 * SuccessActivity titled for the reset and closes this screen. The wait dialog is shown in
 * onCreate and dismissed by initView in the same call, so it appears only during startup.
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
import com.talvanex.view.TitleBarView;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 重置密码
 */
@ContentView(R.layout.activity_reset_pwd)
public class ResetPwdActivity extends BaseActivity implements HttpUtils.HttpCallback {

    private static final String TAG = "ForgetPwdActivity";

    @ViewInject(R.id.et_pwd)
    private EditText mEtPwd;

    @ViewInject(R.id.et_newpwd)
    private EditText mEtNewPwd;

    @ViewInject(R.id.btn_next)
    private Button mBtnNext;

    private CustomWaitDialog progressDialog;

    private String title = "";

    private String url = "https://www.donation-server.example/mobile/index.php";

    /**
     * member_id and captcha come from the intent extras and are null when an extra is missing;
     * they are sent unchanged with the new password.
     */
    private String member_id = "";

    private String captcha = ""; //验证码

    /**
     * Holds the intent for SuccessActivity; onCreate uses its own local intent instead.
     */
    private Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Shown before the extras are read and dismissed at the end of onCreate through initView.
        showCustomWaitProgessDialog();
        Intent intent = getIntent();
        title = intent.getStringExtra("head_title");
        member_id = intent.getStringExtra("member_id");
        captcha = intent.getStringExtra("captcha");
        initTitle();
        initView();
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        // The title bar gets a back image whose click runs leftCilckListener, and shows the
        // head_title extra, which may be null.
        TitleBarView titleBarView = new TitleBarView(this);
        titleBarView.setLeftImageRes(R.drawable.btn_back).
                setLeftTextOrImageListener(leftCilckListener).
                setMiddleTitleText(title);
    }

    private void initView() {
        dismissCustomWaitProgessDialog();
    }

    /**
     * ProgessDialog
     */
    private void showCustomWaitProgessDialog() {
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    /**
     * 关闭ProgessDialog
     */
    private void dismissCustomWaitProgessDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Event(R.id.btn_next)
    private void getEvent(View v){
        switch (v.getId()){
            case R.id.btn_next:
                String pwd = mEtPwd.getText().toString();
                String newPwd = mEtNewPwd.getText().toString();
                // pwd is the new password and newPwd its repeat; after the equality check either
                // could be sent, and newPwd is.
                if(pwd.equals("")){
                    ToastUtils.toastShow(ResetPwdActivity.this,"请输入新密码", Toast.LENGTH_SHORT);
                } else if(newPwd.equals("")){
                    ToastUtils.toastShow(ResetPwdActivity.this,"请再次输入新密码", Toast.LENGTH_SHORT);
                } else if(!pwd.equals(newPwd)){
                    ToastUtils.toastShow(ResetPwdActivity.this,"两次输入的密码不一致", Toast.LENGTH_SHORT);
                } else{
                    HashMap<String, String> map = new HashMap<>();
                    map.put("c", "back_password");
                    map.put("a", "edit_password");
                    map.put("member_id", member_id);
                    map.put("captcha", captcha);
                    map.put("member_passwd", newPwd);
                    // The tag "1001" routes the reply to the only case in onSuccess.
                    new HttpUtils().Post("1001",url,map,this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(String result, String code) {
        switch(code){
            case "1001":
                LogUtils.d(this.getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    // A status other than "fail" or "ok" shows nothing, and a parse failure is
                    // only printed.
                    String status = jsonObject.getString("code");
                    if("fail".equals(status)){
                        ToastUtils.toastShow(ResetPwdActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if("ok".equals(status)) {
                        intent = new Intent(this,SuccessActivity.class);
                        intent.putExtra("head_title","重置密码");
                        startActivity(intent);
                        // Finishing after starting SuccessActivity means Back from there does not
                        // return to this form.
                        finish();
                    }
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
     * 标题栏左侧点击事件
     */
    private View.OnClickListener leftCilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the left image closes the screen; other clicks routed here are ignored.
            if (v.getId() == R.id.title_left_imageview) {
                finish();
            }
        }
    };
}
