/*
 * Runs the settings screen. initData reads the step target and the two switch values from the
 * "stepInfo" preferences and the login fields from "loginUser", then paints the notification and
 * step switches as on/off icons. Taps reach getEvent through the xUtils @Event binding. Switch
 * taps write the flipped value and call initData again, so the fields and icons always come back
 * from storage. The update row posts request "1001", whose reply onSuccess hands to
 * UpdateVersionController for a forced or a normal update. Entries that need a login check
 * member_id and otherwise open LoginActivity with request code 0; a RESULT_OK reply reloads
 * everything through onActivityResult.
 */
package com.talvanex.project.personalcenter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talvanex.R;
import com.talvanex.base.BaseActivity;
import com.talvanex.dialog.CustomWaitDialog;
import com.talvanex.update.AppUpdateInfo;
import com.talvanex.update.UpdateVersionController;
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.ToastUtils;
import com.talvanex.view.TitleBarView;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_setup)
public class SetupActivity extends BaseActivity implements HttpUtils.HttpCallback {
    @ViewInject(R.id.rl_edit_user)
    private RelativeLayout mRlEditUser;
    @ViewInject(R.id.rl_address)
    private RelativeLayout mRlAddress;
    @ViewInject(R.id.rl_set)
    private RelativeLayout mRlSet;
    @ViewInject(R.id.rl_about)
    private RelativeLayout mRlAbout;
    @ViewInject(R.id.rl_feedback)
    private RelativeLayout mRlFeedback;
    @ViewInject(R.id.btn_sign_out)
    private Button mBtnSignOut;
    @ViewInject(R.id.sw_step)
    private ImageView mSwStep;
    @ViewInject(R.id.sw_notification)
    private ImageView mSwNotification;
    /**
     * Same lazy create, show and null-on-dismiss cycle as in the featured-books screen; only the
     * update check uses it here.
     */
    private CustomWaitDialog progressDialog;
    private String TAG = "SetupActivity";
    // 标题栏 头
    private String title = "";
    private Intent intent = null;
    // 登录用户
    private String member_mobile = "", member_id = "", key = "";
    private UpdateVersionController controller = null;

    /**
     * Copies of the "stepInfo" values, refreshed by every initData call; saveTarget writes all
     * three back.
     */
    private String step_num = "", step_switch = "", notification_bar = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initData, which sets images on the injected switch views.
        x.view().inject(this);
        // 初始化默认信息
        initData();
        initTitle();
        initView();
    }

    /**
     * Safe to call repeatedly: it re-reads both preference files, repaints the switches, and
     * re-reads the title and login fields each time.
     */
    private void initData() {
        SharedPreferences sp = getSharedPreferences("stepInfo",
                Activity.MODE_PRIVATE);
        step_num = sp.getString("step_num", "");
        step_switch = sp.getString("step_switch", "");
        notification_bar = sp.getString("notification_bar", "");
        LogUtils.d(TAG, step_num + ";" + notification_bar + ":" + step_switch);

        // Notification is on only for the value "1", so a missing value (empty string) shows as
        // off.
        if ("1".equalsIgnoreCase(notification_bar)) {
            mSwNotification.setImageResource(R.mipmap.on);
        } else {
            mSwNotification.setImageResource(R.mipmap.off);
        }
        // The step switch uses the opposite default: it shows on for anything except "0",
        // including a missing value.
        if (!"0".equalsIgnoreCase(step_switch)) {
            mSwStep.setImageResource(R.mipmap.on);
        } else {
            mSwStep.setImageResource(R.mipmap.off);
        }

        if (controller == null) {
            // The controller is obtained once; later initData calls keep the same instance.
            controller = UpdateVersionController.getInstance(this);
        }

        title = getIntent().getStringExtra("head_title");
        SharedPreferences sp1 = getSharedPreferences("loginUser", Activity.MODE_PRIVATE);
        member_mobile = sp1.getString("member_mobile", "");
        member_id = sp1.getString("member_id", "");
        key = sp1.getString("key", "");
        LogUtils.d(TAG, member_id + member_mobile);
    }

    private void initTitle() {
        new TitleBarView(this).setLeftImageRes(R.drawable.btn_back)
                .setLeftTextOrImageListener(leftCilckListener)
                .setMiddleTitleText(title);
    }

    private void initView() {

    }

    // 显示自定义等待进度对话框
    private void showCustomWaitProgessDialog() {
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    // 关闭自定义等待进度对话框
    private void dismissCustomWaitProgessDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 左边图标点击返回
     */
    private View.OnClickListener leftCilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left_imageview:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onSuccess(String result, String code) {
        switch (code) {
            case "1001":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                // 操作result decode
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    // The server reports status in "code"; on "fail" its "error" text is shown as
                    // a toast.
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(SetupActivity.this, jsonObject.getString("error"), 0);
                        dismissCustomWaitProgessDialog();
                    }
                    if ("ok".equals(status)) {
                        // 关闭自定义等待进度对话框
                        dismissCustomWaitProgessDialog();
                        String data = jsonObject.getString("data");
                        //jsons转成类
                        AppUpdateInfo appUpdateInfo = JSON.parseObject(data, AppUpdateInfo.class);
                        //强制更新
                        if ("true".equals(appUpdateInfo.getForceUpp())) {
                            controller.forceCheckUpdateInfo(appUpdateInfo);
                        } else {
                            //普通更新
                            controller.normalCheckUpdateInfo(appUpdateInfo);
                        }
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
        ToastUtils.toastShow(SetupActivity.this, "网络错误，请稍后再试", 0);
        dismissCustomWaitProgessDialog();
    }

    @Event(value = {R.id.rl_address, R.id.rl_set, R.id.rl_edit_user, R.id.sw_notification, R.id.sw_step, R.id.rl_about, R.id.rl_feedback, R.id.btn_sign_out, R.id.rl_target})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.rl_address:
                // Address, profile editing and feedback are gated on login; the about page is not.
                if (checkLogin()) {
                    intent = new Intent(SetupActivity.this, AddressActivity.class);
                    intent.putExtra("head_title", "收货地址管理");
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;
            case R.id.rl_set:
                // The dialog stays up until onSuccess sees "fail" or "ok", or onError runs.
                showCustomWaitProgessDialog();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("c", "apk_update");
                map.put("a", "apk_update");
                new HttpUtils().Post("1001", "https://www.books-server.example/mobile/index.php", map, SetupActivity.this);
                break;
            case R.id.rl_edit_user:
                if (checkLogin()) {
                    intent = new Intent(SetupActivity.this, PersonalEditActivity.class);
                    intent.putExtra("head_title", "修改个人资料");
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;
            case R.id.sw_notification:
                SharedPreferences sp1 = getSharedPreferences("stepInfo",
                        Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = sp1.edit();
                // Example: with notification_bar empty, the icon shows off, this test fails, "1"
                // is stored and the icon turns on; initData then re-reads "1" into the field.
                if ("1".equals(notification_bar)) {
                    mSwNotification.setImageResource(R.mipmap.off);
                    editor1.putString("notification_bar", "0");
                } else {
                    mSwNotification.setImageResource(R.mipmap.on);
                    editor1.putString("notification_bar", "1");
                }
                // commit writes synchronously, so the initData call right after reads the new
                // value.
                editor1.commit();
                initData();
                break;
            case R.id.sw_step:
                SharedPreferences sp2 = getSharedPreferences("stepInfo",
                        Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sp2.edit();
                // Example: with step_switch empty, the icon shows on, this test passes, "0" is
                // stored and the icon turns off, matching the default rule in initData.
                if (!"0".equals(step_switch)) {
                    mSwStep.setImageResource(R.mipmap.off);
                    editor2.putString("step_switch", "0");
                } else {
                    mSwStep.setImageResource(R.mipmap.on);
                    editor2.putString("step_switch", "1");
                }
                editor2.commit();

                initData();
                break;
            case R.id.rl_target:
                showAlertDialog();
                break;
            case R.id.rl_about:
                intent = new Intent(SetupActivity.this, AboutActivity.class);
                intent.putExtra("head_title", "关于我们");
                startActivity(intent);
                break;
            case R.id.rl_feedback:
                if (checkLogin()) {
                    intent = new Intent(SetupActivity.this, FeedbackActivity.class);
                    intent.putExtra("head_title", "意见反馈");
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;
            case R.id.btn_sign_out:
                if (checkLogin()) {
                    //清除本地缓存信息
                    SharedPreferences sp = getSharedPreferences("loginUser",
                            Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // Clearing all of "loginUser" removes member_id, which is what checkLogin
                    // tests.
                    editor.clear();
                    editor.commit();
                    // The result goes back on the launching intent, with action and msg added so
                    // the caller can tell a sign-out apart and show its message.
                    Intent intent = getIntent();
                    Bundle bundle = intent.getExtras();
                    bundle.putString("head_title", title);
                    bundle.putString("action", TAG);
                    bundle.putString("msg", "退出成功");
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.toastShow(SetupActivity.this, "未登录账户", 0);
                }
                break;
            default:
                break;
        }
    }

    private void showAlertDialog() {
        // The layout is set as the view and again as the window content after show; the buttons
        // and field are looked up only after show, from the content now in the window.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View convertView = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
        dialog.setView(convertView);
        dialog.show();
        dialog.getWindow().setContentView(R.layout.alert_dialog);
        Button btnPositive = (Button) dialog.findViewById(R.id.btn_add);
        Button btnNegative = (Button) dialog.findViewById(R.id.btn_cancel);
        final EditText etContent = (EditText) dialog.findViewById(R.id.et_content);
        // The field starts with the current target so the user edits rather than retypes it.
        etContent.setText(step_num);

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String str = etContent.getText().toString();
                // Blank input keeps the dialog open with an error on the field; only non-blank
                // text is saved.
                if (isNullEmptyBlank(str)) {
                    etContent.setError("输入内如不能为空");
                } else {
                    dialog.dismiss();
                    step_num = etContent.getText().toString();
                    // step_num is updated before saving because saveTarget reads the fields, not
                    // the dialog.
                    saveTarget();
                }
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Writes all three fields as they were last loaded, so the switch values are stored unchanged
     * and only step_num takes the new value.
     */
    private void saveTarget() {

        SharedPreferences sp = getSharedPreferences("stepInfo",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("step_num", step_num);
        editor.putString("step_switch", step_switch);
        editor.putString("notification_bar", notification_bar);
        editor.commit();
    }

    /**
     * Example: "   " trims to "" and counts as blank; "a " is not blank.
     */
    private static boolean isNullEmptyBlank(String str) {
        if (str == null || "".equals(str) || "".equals(str.trim())) {
            return true;
        }
        return false;
    }

    /**
     * @功能 跳转到登录页面
     */
    private void toLogin() {
        ToastUtils.toastShow(SetupActivity.this, "请先登录", 0);
        Intent intent = new Intent();
        intent.setClass(SetupActivity.this,
                LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("action", TAG);
        bundle.putString("head_title", "登录");
        intent.putExtras(bundle);
        // Request code 0 is what onActivityResult checks before reloading the login data.
        startActivityForResult(intent, 0);
    }

    /**
     * @功能 判断修改前，是否已经登录
     */
    private boolean checkLogin() {
        // Logged in means member_id is non-empty; it is refreshed only by initData.
        return !"".equals(member_id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 登录成功后重新加载信息
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // After a successful login, initData picks up the new member_id so the gated entries
            // open directly.
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("执行 onDestroy()");
    }
}
