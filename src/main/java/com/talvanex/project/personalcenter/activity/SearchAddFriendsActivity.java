/*
 * Shows another member's profile and lets the signed-in member add them as a friend. onCreate
 * reads friends_id from the intent and the member_id saved under "loginUser" (written by
 * RegisterActivity). initData then requests the profile with code "1001", and its reply fills the
 * name, grade and round avatar. Tapping add sends code "1002" with both ids and shows the server's
 * data text. onSuccess routes each reply by that code.
 */
package com.talvanex.project.personalcenter.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 添加好友界面
 */
@ContentView(R.layout.activity_add_friends)
public class SearchAddFriendsActivity extends BaseActivity implements HttpUtils.HttpCallback {

    private static final String TAG = "SearchAddFriendsActivity";

    private CustomWaitDialog progressDialog;

    private String title = "";

    @ViewInject(R.id.tv_add_friends)
    private TextView m_tv_add_friends;

    @ViewInject(R.id.tv_username)
    private TextView mTvUsername;

    @ViewInject(R.id.tv_level)
    private TextView mTvLevel;

    @ViewInject(R.id.iv_head)
    private ImageView mIvHead;

    private String url = "https://www.donation-server.example/mobile/index.php";
    /**
     * Id of the member being shown; it is both the profile fetched and the friend added.
     */
    private String friends_id = "";

    /**
     * The three login values below default to "" when nothing is stored under "loginUser".
     */
    private String member_mobile = "";
    private String member_id = "";
    private String key = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        Intent intent = getIntent();
        title = intent.getStringExtra("head_title");
        friends_id = intent.getStringExtra("friends_id");
        LogUtils.d(TAG, "friends_id:" + friends_id);
        // Read once in onCreate, so a login saved while this screen is open is not picked up until
        // the screen is created again.
        SharedPreferences sp = getSharedPreferences("loginUser", MODE_PRIVATE);
        member_mobile = sp.getString("member_mobile","");
        member_id = sp.getString("member_id","");
        key = sp.getString("key", "");
        // initData only sends the request. The views it fills are already bound by inject, and the
        // reply arrives later through onSuccess.
        initData();
        initTitle();
        initView();
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        TitleBarView titleBarView = new TitleBarView(this);
        titleBarView.setLeftImageRes(R.drawable.btn_back).
                setLeftTextOrImageListener(leftCilckListener).
                setMiddleTitleText(title);
    }

    private void initData() {
        //加载会员信息
        HashMap<String, String> map = new HashMap<>();
        map.put("c", "member");
        map.put("a", "get_member_info");
        // The member_id parameter carries friends_id here, so the profile fetched is the other
        // member's, not the signed-in one.
        map.put("member_id", friends_id);
        new HttpUtils().Post("1001",url,map,this);
    }

    private void initView() {

    }

    /**
     * 加载数据的ProgessDialog
     */
    private void showCustomWaitProgessDialog() {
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
        switch (code){
            case "1001":
                LogUtils.d(this.getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    // A status other than "fail" or "ok" changes nothing on screen.
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(SearchAddFriendsActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        String data = jsonObject.getString("data");
                        JSONObject dataObject = JSON.parseObject(data);
                        String member_name = "";
                        // A missing field becomes "" before being set on its view; the same
                        // applies to grade and avatar below.
                        if (dataObject.getString("member_name") != null) {
                            member_name = dataObject.getString("member_name");
                        }
                        mTvUsername.setText(member_name);
                        String grade = "";
                        if (dataObject.getString("grade") != null) {
                            grade = dataObject.getString("grade");
                        }
                        mTvLevel.setText(grade);
                        String member_avatar = "";
                        if (dataObject.getString("member_avatar") != null) {
                            member_avatar = dataObject.getString("member_avatar");
                        }
                        //绑定头像
                        ImageOptions imageOptions = new ImageOptions.Builder()
                                .setSize(DensityUtil.dip2px(50), DensityUtil.dip2px(50))
                                .setRadius(DensityUtil.dip2px(50))
                                .setCrop(true)
                                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                .setLoadingDrawableId(R.mipmap.head02155)
                                .setFailureDrawableId(R.mipmap.head0212115)
                                .setIgnoreGif(false)
                                .build();
                        // The avatar loads as a 50dp square, centre-cropped, with a 50dp corner
                        // radius that rounds it into a circle. The loading drawable shows until
                        // the image arrives, and the failure drawable shows if it cannot be
                        // loaded.
                        x.image().bind(mIvHead, member_avatar, imageOptions);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "1002":
                LogUtils.d(this.getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(SearchAddFriendsActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        // On success, the server's data field is shown as the message itself.
                        ToastUtils.toastShow(SearchAddFriendsActivity.this, jsonObject.getString("data"), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only printed.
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
            // Only the left image closes the screen.
            if (v.getId() == R.id.title_left_imageview) {
                finish();
            }
        }
    };

    @Event(R.id.tv_add_friends)
    private void getEvent(View v){
        switch (v.getId()){
            case R.id.tv_add_friends:
                HashMap<String, String> map = new HashMap<>();
                map.put("c", "member");
                map.put("a", "add_member_friends");
                // The signed-in member's own id comes from preferences and is empty if none was
                // saved; friends_id is the member to add.
                map.put("member_id",member_id);
                map.put("friends_id", friends_id);
                LogUtils.d(TAG, "map:" + map);
                new HttpUtils().Post("1002",url,map,this);
                break;
            default:
                break;
        }
    }
}
