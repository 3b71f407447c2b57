/*
 * Logs in with a phone number and password and returns the outcome to the calling screen. The
 * login button shows the wait dialog and then calls toLogin, which checks the input and
 * connectivity and either posts the login request tagged "1001" or dismisses the dialog with a
 * message. On an "ok" reply, onSuccess saves member_mobile, member_id and key under "loginUser",
 * which other screens such as FriendsActivity read. It then returns RESULT_OK with the original
 * extras plus a few added ones and finishes. The register and forgot-password links replace this
 * screen with the chosen one.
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
import com.talvanex.utils.NetUtils;
import com.talvanex.utils.ToastUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements HttpUtils.HttpCallback {
    private static final String TAG = "LoginActivity";
    @ViewInject(R.id.et_phone)
    private EditText mEtPhone;
    @ViewInject(R.id.et_pwd)
    private EditText mEtPwd;
    @ViewInject(R.id.btn_login)
    private Button mBtnLogin;
    @ViewInject(R.id.tv_register)
    private TextView mTvRegister;
    @ViewInject(R.id.tv_forget_pwd)
    private TextView mTvForgetPwd;

    private CustomWaitDialog progressDialog;
    /**
     * Same endpoint as the other personal-center screens, and the c and a parameters pick the
     * login action.
     */
    private String url = "https://www.app-server.example/mobile/index.php";
    /**
     * Read from the launching intent and written back into the result bundle on success.
     */
    private String title = "";
    private String action = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        Intent intent = getIntent();
        title = intent.getStringExtra("head_title");
        action = intent.getStringExtra("action");
    }

    @Event(value = {R.id.btn_login, R.id.tv_register, R.id.tv_forget_pwd})
    private void getEvent(View view) {
        Intent intent;

        switch (view.getId()) {
            case R.id.btn_login:
                // The dialog is shown before any validation, so every early exit in toLogin and
                // every callback path has to dismiss it.
                showCustomWaitProgessDialog();
                toLogin();
                break;
            case R.id.tv_register:
                intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("head_title", "注册");
                startActivity(intent);
                // The register screen replaces this one, and no result is set for the caller.
                finish();
                break;
            case R.id.tv_forget_pwd:
                intent = new Intent(this, ForgetPwdActivity.class);
                intent.putExtra("head_title", "忘记密码");
                startActivity(intent);
                finish();
                break;

        }
    }

    /**
     * 登录
     */
    private void toLogin() {
        String phone = mEtPhone.getText().toString();
        String password = mEtPwd.getText().toString();
        // The checks run in order and stop at the first failure. For example, an empty phone field
        // reports only the missing phone and never checks the password.
        if (phone.equals("")) {
            ToastUtils.toastShow(this, "请输入手机号", Toast.LENGTH_SHORT);
            dismissCustomWaitProgessDialog();
        } else if (!isMobileNO(phone)) {
            ToastUtils.toastShow(this, "请输入正确的手机号", Toast.LENGTH_SHORT);
            dismissCustomWaitProgessDialog();
        } else if (password.equals("")) {
            ToastUtils.toastShow(this, "请输入密码", Toast.LENGTH_SHORT);
            dismissCustomWaitProgessDialog();
        } else {
            // When there is no connection, no request is made, and the dialog is closed here
            // because no callback will arrive.
            if (NetUtils.isConnected(getApplicationContext())) {
                HashMap<String, String> map = new HashMap<>();
                map.put("c","login");
                map.put("a","login");
                map.put("member_mobile", phone);
                map.put("member_passwd", password);
                map.put("client", "android");
                // The reply is routed back through onSuccess or onError by the tag "1001".
                new HttpUtils().Post("1001", url, map, this);

            } else {
                ToastUtils.toastShow(this,"网络连接错误，请检查网络连接",Toast.LENGTH_SHORT);
                dismissCustomWaitProgessDialog();
            }

        }

    }

    /**
     * Accepts exactly 11 digits made of a listed three-digit prefix followed by eight digits. For
     * example, "13812345678" matches because "138" is allowed, while "14612345678" fails because
     * 14 may only be followed by 5 or 7. The pattern is compiled again on every call.
     */
    public static boolean isMobileNO(String mobiles) {
        Pattern p = Pattern
                .compile("^(13[0-9]|14[57]|15[0-35-9]|17[6-8]|18[0-9])[0-9]{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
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
                LogUtils.d(getClass().getName(), "onSuccess：" + code);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    // A "fail" reply shows the server error and leaves the screen open for another
                    // try.
                    String status = jsonObject.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        ToastUtils.toastShow(this, "登录成功", Toast.LENGTH_SHORT);
                        String data = jsonObject.getString("data");
                        if (data != null) {
                            JSONObject jsonData = JSON.parseObject(data);
                            String member_mobile = jsonData.getString("member_mobile");
                            String member_id = jsonData.getString("member_id");
                            String key = jsonData.getString("key");
                            // commit() writes synchronously, so the saved login is visible to any
                            // screen that reads "loginUser" right after this one finishes.
                            SharedPreferences sp = getSharedPreferences("loginUser", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("member_mobile", member_mobile);
                            editor.putString("member_id", member_id);
                            editor.putString("key", key);
                            editor.commit();
                        }

                        // The launching intent is reused as the result, so the caller gets its own
                        // extras back along with head_title, action set to "LoginActivity" and
                        // msg.
                        Intent intent = getIntent();
                        Bundle bundle = intent.getExtras();
                        bundle.putString("head_title", title);
                        bundle.putString("action", "LoginActivity");
                        bundle.putString("msg", "登录成功");
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();

                    }
                    // Runs for both "ok" and "fail" replies, so the dialog is closed even after
                    // finish() has been requested.
                    dismissCustomWaitProgessDialog();
                } catch (JSONException e) {
                    // Malformed JSON closes the dialog without showing the user a message.
                    e.printStackTrace();
                    dismissCustomWaitProgessDialog();
                }
                break;
        }

    }

    @Override
    public void onError(String errorMsg, String code) {
        // Request failures all get the same generic toast, and closing the dialog here lets the
        // user try again.
        ToastUtils.toastShow(this,"网络错误，请稍后再试",Toast.LENGTH_SHORT);
        dismissCustomWaitProgessDialog();
    }
}
