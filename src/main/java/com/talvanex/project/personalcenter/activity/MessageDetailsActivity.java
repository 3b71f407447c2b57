/*
 * Shows one message's details and lets the member follow the sender or approve or reject the
 * message. onCreate takes member_id, msg_id, msg_class and state from the intent sent by the list
 * screen, then calls initData. initData sets the button row's visibility and posts a detail
 * request tagged 1001. The 1001 reply fills the views and stores the sender id in attention_id,
 * which a later follow click sends with tag 1002; agree and refuse send tag 1003. A successful
 * 1002 or 1003 calls initData again, which reloads the whole detail.
 */
package com.talvanex.project.personalcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.talvanex.view.TitleBarView;

import java.util.HashMap;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * description: 个人中心我的消息详情页
 */
@ContentView(R.layout.activity_message_details)
public class MessageDetailsActivity extends BaseActivity implements HttpUtils.HttpCallback {
    private static final String TAG = "MessageDetailsActivity";
    @ViewInject(R.id.iv_member_avatar)
    private ImageView m_iv_member_avatar;
    @ViewInject(R.id.tv_msg_class)
    private TextView m_tv_msg_class;
    @ViewInject(R.id.tv_content)
    private TextView m_tv_content;
    @ViewInject(R.id.tv_refuse)
    private TextView m_tv_refuse;
    @ViewInject(R.id.tv_agree)
    private TextView m_tv_agree;
    /**
     * Row holding the agree and refuse buttons; initData shows it only when the state extra is 1
     * or 2.
     */
    @ViewInject(R.id.ll_btn)
    private LinearLayout m_ll_btn;
    //菊花加载对话框
    private CustomWaitDialog progressDialog;
    private String title = "";//标题内容
    //获取Url地址
    private String url = "https://www.talvanex.example/mobile/index.php";
    /**
     * Sender id from the last detail reply's from_id. It stays empty until that reply arrives, so
     * a follow tap before then sends an empty attention_id.
     */
    private String attention_id = "";
    private String member_id = "";
    private String msg_id = "";
    private String msg_class = "";
    /**
     * Review state taken from the list row and compared as the strings 1 and 2.
     */
    private String state = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注入框架，必须调用
        x.view().inject(this);
        Intent intent = getIntent();
        // All values come from the list screen's item click; an absent extra is null and goes into
        // the request map as null.
        title = intent.getStringExtra("head_title");
        member_id = intent.getStringExtra("member_id");
        msg_id = intent.getStringExtra("msg_id");
        msg_class = intent.getStringExtra("msg_class");
        state = intent.getStringExtra("state");
        initData();
        initTitle();
    }

    private void initTitle() {
        new TitleBarView(this)
                .setLeftImageRes(R.drawable.btn_back)
                .setLeftTextOrImageListener(leftCilckListener)
                .setMiddleTitleText(title);
    }

    /**
     * The state decides the button row: 1 or 2 shows it, and anything else hides it, including
     * null. For example, state 3 or a missing extra gives GONE.
     */
    private void initData() {
        if ("1".equals(state)) {
            m_ll_btn.setVisibility(View.VISIBLE);
        } else if ("2".equals(state)) {
            m_ll_btn.setVisibility(View.VISIBLE);
        } else {
            m_ll_btn.setVisibility(View.GONE);
        }
        //网络请求详情见
        HashMap<String, String> map = new HashMap<>();
        map.put("c", "member");
        map.put("a", "get_msg_info");
        map.put("member_id", member_id);
        map.put("msg_id", msg_id);
        // Tag 1001 sends the reply to the detail branch. initData also runs after follow and
        // review actions, with the same state field, so the button row's visibility does not
        // change after approving or rejecting.
        new HttpUtils().Post("1001", url, map, this);
    }

    /**
     * 左上角的返回箭头的监听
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

        // Dispatches on the request tag: 1001 for the detail, 1002 for follow, 1003 for approve or
        // reject.
        switch (code) {
            case "1001":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        // data is read as a string and parsed again as an object to reach its
                        // fields.
                        String data = jsonObject.getString("data");
                        JSONObject jsonObj = JSON.parseObject(data);
                        // from_id becomes the target of the follow click.
                        attention_id = jsonObj.getString("from_id");


                        // The type label comes from the intent extra, not from the reply.
                        m_tv_msg_class.setText(msg_class);
                        String content = "";
                        // A missing content or avatar key becomes an empty string, so setText and
                        // bind get an empty string instead of null.
                        if (jsonObj.getString("content") == null) {
                            content = "";
                        } else {
                            content = jsonObj.getString("content");
                        }
                        m_tv_content.setText(content);
                        //设置图片
                        String s = "";
                        if (jsonObj.getString("avatar") == null) {
                            s = "";
                        } else {
                            s = jsonObj.getString("avatar");
                        }
                        ImageOptions imageOptions = new ImageOptions.Builder()
                                .setCrop(true)// 很多时候设置了合适的scaleType也不需要它.
                                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                .setIgnoreGif(false)//是否忽略gif图. false表示不忽略.
                                .build();
                        x.image().bind(m_iv_member_avatar, s, imageOptions);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only the detail branch shows a failure toast for malformed JSON; the follow
                    // and review branches only print the error.
                    ToastUtils.toastShow(this, "加载失败", Toast.LENGTH_SHORT);
                }
                break;
            case "1002":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        // Shows a fixed success text rather than the server's data, then reloads
                        // the detail.
                        ToastUtils.toastShow(this, "关注成功", Toast.LENGTH_SHORT);
                        initData();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "1003":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        String data = jsonObject.getString("data");
                        // For approve and reject, the server's data string is the toast text.
                        ToastUtils.toastShow(this, data, Toast.LENGTH_SHORT);
                        initData();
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
     * xUtils binds this method to clicks on the three views by id. tv_follow has no field and is
     * wired only here.
     */
    @Event(value = {R.id.tv_follow, R.id.tv_agree, R.id.tv_refuse})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_follow:
                //关注
                //网络请求
                HashMap<String, String> map = new HashMap<>();
                map.put("c", "member");
                map.put("a", "add_member_attention");
                map.put("member_id", member_id);
                // The follow request needs attention_id from a completed detail reply.
                map.put("attention_id", attention_id);
                new HttpUtils().Post("1002", url, map, this);
                break;
            case R.id.tv_agree:
                //确认
                HashMap<String, String> map1 = new HashMap<>();
                map1.put("c", "member");
                map1.put("a", "msg_agree_or_reject");
                map1.put("msg_id", msg_id);
                map1.put("member_id", member_id);
                // State 1 approves and the refuse branch sends 2; both use tag 1003, so their
                // replies share one branch.
                map1.put("state", "1");
                new HttpUtils().Post("1003", url, map1, this);
                break;
            case R.id.tv_refuse:
                //驳回
                HashMap<String, String> map2 = new HashMap<>();
                map2.put("c", "member");
                map2.put("a", "msg_agree_or_reject");
                map2.put("msg_id", msg_id);
                map2.put("member_id", member_id);
                map2.put("state", "2");
                new HttpUtils().Post("1003", url, map2, this);
                break;
            default:
                break;
        }
    }
}
