/*
 * Member-center page. On every resume it reads the signed-in member from "loginUser" prefs. If a
 * member_id is stored, it posts get_member_info to fill in the name and avatar; otherwise the
 * header shows "未登录". getEvent sends taps on the menu rows and order-status labels to their
 * screens, and routes members with no stored mobile to LoginActivity for most entries. Login and
 * settings are started for result with request code 0; an OK result reloads the header and shows
 * any "msg" extra.
 */
package com.talvanex.project.personalcenter.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 【我的】二级页面
 */
@ContentView(R.layout.activity_personal)
public class PersonalActivity extends BaseActivity  implements HttpUtils.HttpCallback {

    private static final String TAG = "PersonalActivity";
    @ViewInject(R.id.rl_login_head)
    private LinearLayout mRlLoginHead;
    @ViewInject(R.id.iv_avatar)
    private ImageView mIvAvatar;
    @ViewInject(R.id.tv_username)
    private TextView mTvUsername;
    @ViewInject(R.id.tv_all_order)
    private TextView m_tv_all_order;//TextView 全部订单
    @ViewInject(R.id.tv_dfk)
    private TextView mTvDfk;//TextView 待付款
    @ViewInject(R.id.tv_dfh)
    private TextView mTvDfh;//TextView 待发货

    @ViewInject(R.id.tv_dsh)
    private TextView mTvDsh;//TextView 待收货
    @ViewInject(R.id.tv_dpj)
    private TextView mTvDpj;//TextView 待评价

    @ViewInject(R.id.rl_search)
    private LinearLayout mRlSearch;
    @ViewInject(R.id.rl_friends)
    private LinearLayout mRlFriends;
    @ViewInject(R.id.rl_my_group)
    private LinearLayout mRlMyGroup;
    @ViewInject(R.id.rl_selected_books)
    private LinearLayout mRlSelectedBooks;
    @ViewInject(R.id.rl_footprint)
    private LinearLayout mRlFootprint;
    @ViewInject(R.id.rl_message)
    private LinearLayout mRlMessage;
    @ViewInject(R.id.rl_set)
    private RelativeLayout mRlSet;


    /**
     * Built on first show and set to null on dismiss, so the next show creates a new dialog.
     */
    private CustomWaitDialog progressDialog;
    private String title = "";
    /**
     * Reloaded from prefs by initData on every resume; getEvent tests member_mobile to decide
     * whether an entry needs login first.
     */
    private String member_mobile = "";
    private String member_id = "";
    private String key = "";
    /**
     * Scratch fields that every tap in getEvent overwrites.
     */
    private Intent intent = null;
    private Bundle bundle = null;
    private String url = "https://www.bookshop.example/mobile/index.php";//请求地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initTitle and before any @Event binding can fire, since the view fields
        // are null until then.
        x.view().inject(this);
        // The title passed in by the caller is shown in the title bar; it is null if the caller
        // left out the extra.
        title = getIntent().getStringExtra("head_title");
        initTitle();
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate lets a return from login, profile edit or
        // settings refresh both the header and the login gate.
        initData();
    }

    private void initData() {

        SharedPreferences sp = getSharedPreferences("loginUser", MODE_PRIVATE);
        member_mobile = sp.getString("member_mobile", "");
        member_id = sp.getString("member_id", "");
        key = sp.getString("key", "");
        LogUtils.d(TAG, member_id + member_mobile);

        // An empty member_id means nobody is signed in. No request is sent and only the name label
        // changes; the avatar keeps whatever it showed before.
        if (!"".equals(member_id)) {
            Map<String, String> map = new HashMap<String, String>();//请求参数
            map.put("c", "member");
            map.put("a", "get_member_info");
            map.put("member_id", member_id);
            // The tag "1001" routes the reply to the matching case in onSuccess.
            new HttpUtils().Post("1001", url, map, this);//发送数据到服务器
        } else {
            mTvUsername.setText("未登录");
        }
    }

    private void initTitle() {
        // 初始化标题栏
        new TitleBarView(this).setLeftImageRes(R.drawable.btn_back)
                .setLeftTextOrImageListener(leftCilckListener)
                .setMiddleTitleText(title);
    }

    private void initView() {

    }


    /**
     * 显示加载进度框
     */
    private void showCustomWaitProgessDialog() {
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();

    }


    /**
     * 关闭加载进度框
     */
    private void dismissCustomWaitProgessDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * xUtils binds all of these ids to getEvent during injection; a tap on any other view never
     * reaches it.
     */
    @Event({R.id.rl_login_head, R.id.rl_search, R.id.rl_friends, R.id.rl_my_group,
            R.id.rl_selected_books, R.id.rl_footprint, R.id.rl_message, R.id.rl_set,
            R.id.tv_dfk,R.id.tv_dfh,R.id.tv_dsh,R.id.tv_dpj,R.id.tv_all_order})
    private void getEvent(android.view.View view) {
        // The login head, the order labels, friends, my group and footprint check member_mobile
        // first. Search, selected books and message center open without a check, and settings
        // always opens for result.
        switch (view.getId()) {
            case R.id.rl_login_head:
                // The gate tests member_mobile while initData tests member_id, so both prefs
                // values have to be written together for the header and the gates to agree.
                if ("".equals(member_mobile)) {
                    intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    bundle = new Bundle();
                    bundle.putString("action", "PersonalActivity");
                    bundle.putString("head_title", "登录");
                    intent.putExtras(bundle);
                    // Request code 0 is the only one onActivityResult reacts to; the "action"
                    // extra carries this screen's name.
                    startActivityForResult(intent, 0);
                } else {
                    // Already signed in, so the profile editor starts normally; the header is
                    // refreshed on return only through onResume.
                    intent = new Intent(this, PersonalEditActivity.class);
                    intent.putExtra("head_title", "修改个人资料");
                    startActivity(intent);
                }
                break;

            // Each order entry passes its own label as head_title, and the target screen shows it
            // as its title; OrderDSHActivity does so through initTitle.
            case R.id.tv_all_order://全部订单
                if ("".equals(member_mobile)) {
                    intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    bundle = new Bundle();
                    bundle.putString("action", "PersonalActivity");
                    bundle.putString("head_title", "登录");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                } else {
                    intent = new Intent(this, OrderActivity.class);
                    intent.putExtra("head_title", "全部订单");
                    startActivity(intent);
                }
                break;
            case R.id.tv_dfk:
                if ("".equals(member_mobile)) {
                    intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    bundle = new Bundle();
                    bundle.putString("action", "PersonalActivity");
                    bundle.putString("head_title", "登录");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                } else {
                    intent = new Intent(this, OrderDFKActivity.class);
                    intent.putExtra("head_title", "待付款");
                    startActivity(intent);
                }
                break;
            case R.id.tv_dfh:
                if ("".equals(member_mobile)) {
                    intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    bundle = new Bundle();
                    bundle.putString("action", "PersonalActivity");
                    bundle.putString("head_title", "登录");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                } else {
                    intent = new Intent(this, OrderDFHActivity.class);
                    intent.putExtra("head_title", "待发货");
                    startActivity(intent);
                }
                break;
            case R.id.tv_dsh:
                if ("".equals(member_mobile)) {
                    intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    bundle = new Bundle();
                    bundle.putString("action", "PersonalActivity");
                    bundle.putString("head_title", "登录");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                } else {
                    intent = new Intent(this, OrderDSHActivity.class);
                    intent.putExtra("head_title", "待收货");
                    startActivity(intent);
                }
                break;
            case R.id.tv_dpj:
                if ("".equals(member_mobile)) {
                    intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    bundle = new Bundle();
                    bundle.putString("action", "PersonalActivity");
                    bundle.putString("head_title", "登录");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                } else {
                    intent = new Intent(this, OrderDPJActivity.class);
                    intent.putExtra("head_title", "待评价");
                    startActivity(intent);
                }
                break;
            // Open to everyone, with no login check.
            case R.id.rl_search://搜一搜
                intent = new Intent(this, PersonalSearchActivity.class);
                intent.putExtra("head_title", "搜一搜");
                startActivity(intent);
                break;
            case R.id.rl_friends://书友圈
                if ("".equals(member_mobile)) {
                    intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    bundle = new Bundle();
                    bundle.putString("action", "PersonalActivity");
                    bundle.putString("head_title", "登录");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                } else {
                    intent = new Intent(this, FriendsActivity.class);
                    intent.putExtra("head_title", "书友圈");
                    startActivity(intent);
                }
                break;
            case R.id.rl_my_group://我的群组
                if ("".equals(member_mobile)) {
                    intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    bundle = new Bundle();
                    bundle.putString("action", "PersonalActivity");
                    bundle.putString("head_title", "登录");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                } else {
                    intent = new Intent(this, MyGroupActivity.class);
                    intent.putExtra("head_title", "我的群组");
                    startActivity(intent);
                }
                break;
            // Open to everyone, with no login check.
            case R.id.rl_selected_books://精选好书
                intent = new Intent(this, SelectedBooksActivity.class);
                intent.putExtra("head_title", "精选好书");
                startActivity(intent);
                break;
            case R.id.rl_footprint://我的足迹
                if ("".equals(member_mobile)) {
                    intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    bundle = new Bundle();
                    bundle.putString("action", "PersonalActivity");
                    bundle.putString("head_title", "登录");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                } else {
                    intent = new Intent(this, FootprintActivity.class);
                    intent.putExtra("head_title", "我的足迹");
                    startActivity(intent);
                }
                break;
            // Open to everyone, with no login check.
            case R.id.rl_message://消息中心
                intent = new Intent(this, MessageActivity.class);
                intent.putExtra("head_title", "消息中心");
                startActivity(intent);
                break;
            // Always started for result with code 0, so an OK result from settings reloads the
            // header the same way a login does.
            case R.id.rl_set://设置
                intent = new Intent();
                intent.setClass(this, SetupActivity.class);
                bundle = new Bundle();
                bundle.putString("action", "PersonalActivity");
                bundle.putString("head_title", "设置");
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
                break;
        }
    }

    /**
     * 标题栏左边监听器，对点击事件做出处理
     */
    private View.OnClickListener leftCilckListener = new View.OnClickListener() {

        @Override
        public void onClick(android.view.View v) {
            switch (v.getId()) {
                case R.id.title_left_imageview:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Android calls onResume after this, so an OK result loads the header twice: once here and
        // once there.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            initData();
            if (data.getStringExtra("msg") != null) {
                ToastUtils.toastShow(this, data.getStringExtra("msg"), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 成功接收服务器数据
     *
     * @param result 服务器返回数据（JSON格式数据）
     */
    @Override
    public void onSuccess(String result, String code) {
        switch (code) {
            case "1001":
                LogUtils.d(this.getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    // "fail" shows the server's error text. "ok" fills in the header. Anything
                    // else falls to the else branch below.
                    String status = jsonObject.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        // "data" is read as a string and parsed again as an object; a null value
                        // skips the header update entirely.
                        String data = jsonObject.getString("data");
                        if (data != null) {
                            JSONObject jsonData = JSON.parseObject(data);
                            // These locals hide the fields of the same names. The server's values
                            // are not stored back into the fields or prefs, so the login gates
                            // still use what prefs held.
                            String member_mobile = jsonData.getString("member_mobile");
                            String member_id = jsonData.getString("member_id");
                            String key = jsonData.getString("key");
                            String member_name = jsonData.getString("member_name");
                            String member_avatar = jsonData.getString("member_avatar");
                            String grade = jsonData.getString("grade");
                            // With no member_name the mobile is shown instead; if both are
                            // missing, the label is set to null.
                            if (member_name == null) {
                                mTvUsername.setText(member_mobile);
                            } else {
                                mTvUsername.setText(member_name);
                            }

                            // A 100dp square with a 100dp corner radius, so the avatar is drawn
                            // fully round and center-cropped. The same placeholder shows while
                            // loading and on failure. The memory cache is off, so a changed avatar
                            // is fetched again on each resume.
                            ImageOptions imageOptions = new ImageOptions.Builder()
                                    .setSize(DensityUtil.dip2px(100), DensityUtil.dip2px(100))
                                    .setRadius(DensityUtil.dip2px(100))
                                    // 如果ImageView的大小不是定义为wrap_content, 不要crop.
                                    .setCrop(true)
                                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                    .setLoadingDrawableId(R.mipmap.head02121435)
                                    .setFailureDrawableId(R.mipmap.head02121435)
                                    .setUseMemCache(false)
                                    .setIgnoreGif(false)
                                    .build();
                            x.image().bind(mIvAvatar, member_avatar, imageOptions);
                        }

                    } else {
                        // This else belongs to the "ok" test, so it also runs after the "fail"
                        // toast and shows the mobile held in the field from prefs.
                        mTvUsername.setText(member_mobile);
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only printed, and the header keeps its
                    // previous text.
                    e.printStackTrace();
                }
                break;

        }

    }

    /**
     * 失败接收服务器数据
     *
     * @param errorMsg 服务器返回数据
     */
    @Override
    public void onError(String errorMsg, String code) {

    }

}
