/*
 * Lets the signed-in member change their nickname and returns the outcome to the screen that
 * launched it. Setup reads member_id from the "loginUser" preferences and the title and action
 * from the intent extras. The confirm button posts the nickname with member_id as an edit_member
 * request tagged "1001". When the response's "code" is "ok", the screen returns result code 3 with
 * marker extras and finishes; when it is "fail", the server error is toasted.
 */
package com.talvanex.project.personalcenter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 编辑昵称
 */
@ContentView(R.layout.activity_edit_username)
public class EditUsernameActivity extends BaseActivity implements HttpUtils.HttpCallback {

    private static final String TAG = "EditUsernameActivity";
    private String title = "";
    private String url = "https://www.server.example/mobile/index.php";
    private String member_mobile = "";
    /**
     * Filled from "loginUser" in initData. An empty string here still gets sent, because the
     * submit path does not check it.
     */
    private String member_id = "";
    private String key = "";
    /**
     * Stores the "action" extra from the launching intent. The reply bundle sets "action" to this
     * class name no matter what arrived.
     */
    private String action = "";

    /**
     * 自定义加载dialog
     */
    private CustomWaitDialog progressDialog;

    /**
     * Finishes the activity only for the title bar's left image id; any other id is a no-op.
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

    @ViewInject(R.id.et_username)
    private EditText mEtUsername;
    @ViewInject(R.id.btn_make_sure)
    private Button mBtnMakeSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede use of mEtUsername, since xUtils fills the annotated fields and wires
        // getEvent to btn_make_sure here.
        x.view().inject(this);
        initData();
        //接受传递过来的标题
        Intent intent = getIntent();
        title = intent.getStringExtra("head_title");
        action=intent.getStringExtra("action");
        initTitle();// 标题栏
        initView();// 初始化视图
    }

    private void initData() {
            // 加载根据缓存加载数据
            SharedPreferences sp = getSharedPreferences("loginUser",
                    Context.MODE_PRIVATE);
            member_mobile = sp.getString("member_mobile", "");
            member_id = sp.getString("member_id", "");
            key = sp.getString("key", "");
            LogUtils.d(TAG, member_id + member_mobile);
    }

    /**
     * 标题栏
     */
    private void initTitle() {
        new TitleBarView(this)
                .setLeftImageRes(R.drawable.btn_back)// 设置左边图片，不是默认值不设置
                .setLeftTextOrImageListener(leftCilckListener)// 左边点击事件，图片和文字都可以触发
                .setMiddleTitleText(title);
    }

    /**
     * 初始化视图
     */
    private void initView() {

    }

    /**
     * 显示自定义提示加载框
     */
    private void showCustomWaitProgessDialog() {
        // Lazily builds the dialog once and reuses it on later calls until it is dismissed.
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    /**
     * 关闭自定义提示加载框
     */
    private void dismissCustomWaitProgessDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Dropping the reference forces a new dialog on the next show.
            progressDialog = null;
        }
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Event({R.id.btn_make_sure})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_make_sure:
                //修改昵称提交
                String member_nickname = mEtUsername.getText().toString();

                // Only the exact empty string is refused. A nickname of only spaces such as "  "
                // passes and is submitted.
                if ("".equals(member_nickname)) {
                    ToastUtils.toastShow(this, "还没有输入", Toast.LENGTH_SHORT);
                } else {
                    // The body carries the nickname and member_id under c=member, a=edit_member,
                    // the same action the password screen uses with different fields.
                    Map<String, String> params = new HashMap<>();
                    params.put("c", "member");
                    params.put("a", "edit_member");
                    params.put("member_nickname", member_nickname);
                    params.put("member_id", member_id);
                    // The tag "1001" is matched in the onSuccess switch; responses under any other
                    // tag are ignored.
                    new HttpUtils().Post("1001", url, params, this);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 请求成功返回
     *
     * @param result
     * @param code
     */
    @Override
    public void onSuccess(String result, String code) {
        switch (code) {
            case "1001":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    // Reads the server's status field, not the request tag. A status that is
                    // neither "fail" nor "ok" produces no feedback.
                    String status = jsonObject.getString("code");

                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        Intent intent = getIntent();
                        // The launching intent's own extras are reused, so keys the caller sent
                        // come back alongside the ones added here.
                        Bundle b = intent.getExtras();
                        b.putString("head_title", this.title);
                        // 传递标记
                        b.putString("action", "EditUsernameActivity");
                        // 放回提示语
                        b.putString("msg", "修改成功");
                        intent.putExtras(b);// 添加数据
                        // Result code 3 is shared with the password screen; the "action" extra set
                        // to "EditUsernameActivity" is what tells the two apart.
                        setResult(3, intent);// 返回标头和数据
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

    /**
     * 请求错误
     *
     * @param errorMsg
     * @param code
     */
    @Override
    public void onError(String errorMsg, String code) {

    }
}
