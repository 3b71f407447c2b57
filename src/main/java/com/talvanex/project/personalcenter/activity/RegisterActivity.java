/*
 * Registers a new member through three chained POSTs to one endpoint, each tagged with a request
 * code ("1001", "1002", "1003") that onSuccess switches on to route the reply. Requesting an SMS
 * code stores the hash from the reply. Pressing register validates the form, copies the phone and
 * passwords into fields, and sends that hash with the typed code for checking. Only an "ok" check
 * starts submitRegistration, which reads the copied fields. An "ok" registration saves the
 * returned member data to the "loginUser" preferences and finishes with result code 2, so the code
 * request must come first for the check to carry a hash.
 */
package com.talvanex.project.personalcenter.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.talvanex.view.CountDownTimerButton;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 注册
 */
@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements HttpUtils.HttpCallback {

    private static final String TAG = "LoginActivity";

    @ViewInject(R.id.et_phone)
    private EditText mEtPhone;

    @ViewInject(R.id.btn_code)
    private CountDownTimerButton mBtnCode;

    @ViewInject(R.id.et_code)
    private EditText mEtCode;

    @ViewInject(R.id.et_pwd)
    private EditText mEtPwd;

    @ViewInject(R.id.et_pwd_new)
    private EditText mEtPwdNew;

    @ViewInject(R.id.tv_forget_pwd)
    private TextView mTvForgetPwd;

    @ViewInject(R.id.tv_register)
    private TextView mTvRegister;

    @ViewInject(R.id.btn_register)
    private Button mBtnRegister;

    private CustomWaitDialog progressDialog;

    /**
     * Shared by every request here; the "c" and "a" entries of each map pick the server action.
     */
    private String url = "https://www.donation-server.example/mobile/index.php";

    /**
     * Set from the reply to the "1001" request and sent with the "1002" check; it stays empty if
     * no code was requested on this screen.
     */
    private String hash = "";
    private String captcha = "";

    /**
     * 注册
     */
    private String member_mobile = "";
    /**
     * These three fields are filled only once toRegister passes all checks. submitRegistration
     * reads them after the asynchronous check replies, so it sends the values present at
     * validation time even if the form is edited meanwhile.
     */
    private String member_passwd = "";
    private String password_confirm = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout named in @ContentView and binds the @ViewInject fields and the @Event
        // handler; the view fields stay null until this runs.
        x.view().inject(this);
        initView();
    }

    private void initView() {

    }

    /**
     * 点击事件
     */
    @Event({R.id.btn_code, R.id.btn_register})
    private void getEvent(View v){
        switch (v.getId()){
            case R.id.btn_code:
                Getverificationcode();
                break;
            case R.id.btn_register:
                toRegister();
                break;
            default:
                break;
        }
    }

    /**
     * 点击获取验证码
     */
    private void Getverificationcode() {
        // This local hides the field of the same name; the field is not set here, only in
        // toRegister.
        String member_mobile = mEtPhone.getText().toString();
        // The empty check comes first so a blank field gets its own message before the pattern
        // check runs.
        if(member_mobile.equals("")){
            ToastUtils.toastShow(this, "请输入手机号", Toast.LENGTH_SHORT);
        } else if (!isMobileNO(member_mobile)){
            ToastUtils.toastShow(this, "请输入正确的手机号", Toast.LENGTH_SHORT);
        } else{
            HashMap<String, String> map = new HashMap<>();
            map.put("c", "login");
            map.put("a", "send_sms");
            map.put("member_mobile", member_mobile);
            // The tag "1001" sends the reply to the first case of onSuccess, with this activity as
            // the callback.
            new HttpUtils().Post("1001",url,map,this);
        }
    }

    /**
     * 注册用户验证
     */
    private void toRegister() {
        String phone = mEtPhone.getText().toString();
        String verificationCode = mEtCode.getText().toString();
        String password = mEtPwd.getText().toString();
        String passwordNew = mEtPwdNew.getText().toString();
        // Checks run in this order and only the first failure is shown; for example, a blank phone
        // with mismatched passwords reports only the phone.
        if(phone.equals("")){
            ToastUtils.toastShow(this, "请输入手机号", Toast.LENGTH_SHORT);
        } else if (!isMobileNO(phone)){
            ToastUtils.toastShow(this, "请输入正确的手机号", Toast.LENGTH_SHORT);
        } else if(verificationCode.equals("")) {
            ToastUtils.toastShow(this, "请输入验证码", Toast.LENGTH_SHORT);
        } else if(password.equals("")) {
            ToastUtils.toastShow(this, "请输入密码", Toast.LENGTH_SHORT);
        } else if(passwordNew.equals("")) {
            ToastUtils.toastShow(this, "请再次输入密码", Toast.LENGTH_SHORT);
        } else if(!password.equals(passwordNew)) {
            ToastUtils.toastShow(this, "两次输入的密码不一致，请重新输入", Toast.LENGTH_SHORT);
        } else{
            member_mobile = phone;
            member_passwd = password;
            password_confirm = passwordNew;
            HashMap<String, String> map = new HashMap<>();
            map.put("c", "login");
            map.put("a", "checkSeccode");
            map.put("hash", hash);
            map.put("captcha", verificationCode);
            // This request only checks the code; registration itself is sent from onSuccess when
            // this reply is "ok".
            new com.talvanex.utils.HttpUtils().Post("1002",url,map,this);
        }
    }

    /**
     * 注册
     */
    private void submitRegistration() {
        // Builds the request from the fields saved in toRegister, not from the current text boxes.
        HashMap<String, String> map = new HashMap<>();
        map.put("c", "login");
        map.put("a", "register");
        map.put("member_mobile", member_mobile);
        map.put("member_passwd", member_passwd);
        map.put("password_confirm", password_confirm);
        map.put("client", "android");
        new com.talvanex.utils.HttpUtils().Post("1003",url,map,this);
    }

    /*
	* 判断是否为手机号
	*/
    public static boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits: a 3-digit prefix from the listed ranges plus 8 more digits.
        // For example, "13812345678" matches (prefix 138), "16612345678" fails because 16x is not
        // listed, and "1381234567" fails with only 10 digits. The anchors with matches() reject
        // any extra characters.
        Pattern p = Pattern.compile("^(13[0-9]|14[57]|15[0-35-9]|17[6-8]|18[0-9])[0-9]{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 加载数据的ProgessDialog
     */
    private void showCustomWaitProgessDialog() {
        // The dialog is built once and reused; dismissing sets it back to null, so the next show
        // builds a new one.
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    /**
     * 关闭加载数据的ProgessDialog
     */
    private void dismissCustomWaitProgessDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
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
                    // The server status sits in "code"; a value other than "fail" or "ok" produces
                    // no message.
                    String status = jsonObject.getString("code");
                    if("fail".equals(status)){
                        ToastUtils.toastShow(RegisterActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if("ok".equals(status)) {
                        String data = jsonObject.getString("data");
                        JSONObject dataObject = JSON.parseObject(data);
                        // The null check skips the assignment when no data object came back,
                        // keeping any earlier hash.
                        if(dataObject != null) {
                            hash = dataObject.get("hash").toString();
                            captcha = dataObject.get("captcha").toString();
                        }
                        ToastUtils.toastShow(RegisterActivity.this, "验证码发送成功", Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed, so the user sees no message.
                    e.printStackTrace();
                }
                break;
            case "1002":
                LogUtils.d(this.getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    if("fail".equals(status)){
                        ToastUtils.toastShow(RegisterActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if("ok".equals(status)) {
                        submitRegistration();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "1003":
                LogUtils.d(this.getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    if("fail".equals(status)){
                        ToastUtils.toastShow(RegisterActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if("ok".equals(status)) {
                        ToastUtils.toastShow(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT);
                        String data = jsonObject.getString("data");
                        // Without a data field nothing is saved, but the screen still finishes
                        // below.
                        if(data != null){
                            JSONObject jsonData = JSON.parseObject(data);
                            String member_mobile = jsonData.getString("member_mobile");
                            String member_id = jsonData.getString("member_id");
                            String key = jsonData.getString("key");
                            // These are private preferences under "loginUser", the same store
                            // SearchAddFriendsActivity reads for the current member id. commit
                            // writes them before the screen closes.
                            SharedPreferences sp = getSharedPreferences("loginUser", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("member_mobile", member_mobile);
                            editor.putString("member_id", member_id);
                            editor.putString("key", key);
                            editor.commit();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("status", status);
                        // Result code 2 with the status "ok" tells the caller that registration
                        // went through.
                        setResult(2, intent);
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
        // One generic message covers every request code, so a failed send, check or registration
        // all look the same.
        ToastUtils.toastShow(RegisterActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT);
    }
}
