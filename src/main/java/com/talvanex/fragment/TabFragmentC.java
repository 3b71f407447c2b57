package com.talvanex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talvanex.R;
import com.talvanex.dialog.CustomWaitDialog;
import com.talvanex.project.personalcenter.activity.FootprintActivity;
import com.talvanex.project.personalcenter.activity.FriendsActivity;
import com.talvanex.project.personalcenter.activity.LoginActivity;
import com.talvanex.project.personalcenter.activity.MessageActivity;
import com.talvanex.project.personalcenter.activity.MyGroupActivity;
import com.talvanex.project.personalcenter.activity.OrderActivity;
import com.talvanex.project.personalcenter.activity.OrderDFHActivity;
import com.talvanex.project.personalcenter.activity.OrderDFKActivity;
import com.talvanex.project.personalcenter.activity.OrderDPJActivity;
import com.talvanex.project.personalcenter.activity.OrderDSHActivity;
import com.talvanex.project.personalcenter.activity.PersonalEditActivity;
import com.talvanex.project.personalcenter.activity.PersonalSearchActivity;
import com.talvanex.project.personalcenter.activity.SelectedBooksActivity;
import com.talvanex.project.personalcenter.activity.SetupActivity;
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.ToastUtils;

import java.util.HashMap;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Personal center tab. On every resume it reloads the stored login state and, if there is a member
 * id, asks the server for the member profile to fill the name and avatar. Clicks are routed to the
 * matching screens, and most of them send a logged-out user to LoginActivity first. Login and
 * settings are opened for a result with request code 0, so coming back from either can refresh the
 * header.
 */
@ContentView(R.layout.fragment_tab_c)
public class TabFragmentC extends Fragment implements HttpUtils.HttpCallback {
    /**
     * Used both as the log tag and as the argument key in newInstance, so renaming it changes the
     * key that stored arguments are filed under.
     */
    private static final String TAG = "TabFragmentC";


    /**
     * The root view built by the xUtils injector in onCreateView and handed back to the fragment
     * manager.
     */
    private View mView;
    private String title = "";

    //界面控件
    @ViewInject(R.id.iv_avatar)//登陆头像
    private ImageView mIvAvatar;
    @ViewInject(R.id.tv_username)//登陆用户名
    private TextView mTvUsername;
    @ViewInject(R.id.rl_login_head)//登陆跳转
    private LinearLayout mRlLoginHead;
    @ViewInject(R.id.rl_search)//搜一搜
    private LinearLayout mRlSearch;
    @ViewInject(R.id.rl_friends)//书友圈
    private LinearLayout mRlFriends;
    @ViewInject(R.id.rl_my_group)//我的群组
    private LinearLayout mRlMyGroup;
    @ViewInject(R.id.rl_selected_books)//精选好书
    private LinearLayout mRlSelectedBooks;
    @ViewInject(R.id.rl_footprint)//我的足迹
    private LinearLayout mRlFootprint;
    @ViewInject(R.id.rl_message)//消息中心
    private LinearLayout mRlMessage;
    @ViewInject(R.id.rl_set)//设置
    private RelativeLayout mRlSet;
    @ViewInject(R.id.tv_all_order)//全部订单
    private TextView m_tv_all_order;
    /**
     * The four order-status shortcuts each open their own order list activity, and each needs a
     * login first, like the all-orders entry above them.
     */
    @ViewInject(R.id.tv_dfk)
    private TextView mTvDfk;
    @ViewInject(R.id.tv_dfh)
    private TextView mTvDfh;
    @ViewInject(R.id.tv_dsh)
    private TextView mTvDsh;
    @ViewInject(R.id.tv_dpj)
    private TextView mTvDpj;

    /**
     * An empty string means logged out. It is refreshed from preferences in initData, and getEvent
     * checks it before opening any screen that needs a login.
     */
    private String member_mobile = "";
    /**
     * Decides in initData whether the profile request is sent at all. It is also the only stored
     * value passed to the server.
     */
    private String member_id="";
    /**
     * Read from preferences with the other login values. In this class it only appears in the
     * debug log.
     */
    private String key="";
    /**
     * Shared by every branch of getEvent and overwritten on each click, so no branch may rely on
     * what an earlier click left here.
     */
    private Intent intent=null;
    private Bundle bundle=null;
    /**
     * A single endpoint for the profile call. The action is chosen by the c and a entries of the
     * POST map, not by the path.
     */
    private String url="https://www.shop.example/mobile/index.php";


    /**
     * Puts the value in the arguments under the key "TabFragmentC". Arguments set here survive the
     * fragment being recreated by the system.
     */
    public static TabFragmentC newInstance(String value) {
        TabFragmentC tabLayoutFragment = new TabFragmentC();
        Bundle bundle = new Bundle();
        bundle.putString(TAG, value);
        tabLayoutFragment.setArguments(bundle);
        return tabLayoutFragment;
    }

    private CustomWaitDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflates the layout named in @ContentView and binds the @ViewInject fields and @Event
        // handlers. Fields such as mTvUsername are usable only after this line.
        mView = x.view().inject(this, inflater, container);
        x.view().inject(this, mView);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not only the first, so the header catches up after returning from
        // login, profile edit or settings. By this point onCreateView has run and the injected
        // views are set.
        initData();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * xUtils registers this private method as the click listener for every id listed here. A new
     * entry must be added both to this list and to the switch below, or its clicks are never
     * delivered.
     */
    @Event(value = {R.id.rl_login_head, //这块都是点击事件
            R.id.tv_all_order, R.id.tv_dfk, R.id.tv_dfh, R.id.tv_dsh, R.id.tv_dpj,
            R.id.rl_search, R.id.rl_friends, R.id.rl_my_group, R.id.rl_selected_books,
            R.id.rl_footprint, R.id.rl_message, R.id.rl_set}
            , type = View.OnClickListener.class)
    private void getEvent(View view) {

        switch (view.getId()) {
            case R.id.rl_login_head://登陆
                // A login check based on member_mobile from the last initData. A logged-out user
                // goes to LoginActivity with action "TabFragmentC" and request code 0, so a
                // successful login comes back through onActivityResult and reloads the header.
                if ("".equals(member_mobile)){
                    intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    bundle = new Bundle();
                    bundle.putString("action", "TabFragmentC");
                    bundle.putString("head_title", "登录");
                    intent.putExtras(bundle);
                    startActivityForResult(intent,0);

                }else{
                    intent = new Intent(getActivity(), PersonalEditActivity.class);
                    intent.putExtra("head_title", "修改个人资料");
                    startActivity(intent);
                }
                break;
            case R.id.tv_all_order://全部订单
                if("".equals(member_mobile)){
                    intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    bundle = new Bundle();
                    bundle.putString("action", "TabFragmentC");
                    bundle.putString("head_title", "登录");
                    intent.putExtras(bundle);
                    startActivityForResult(intent,0);
                }else{
                    intent = new Intent(getActivity(), OrderActivity.class);
                    intent.putExtra("head_title", "全部订单");
                    startActivity(intent);
                }
                break;
            case R.id.tv_dfk://待付款
                if("".equals(member_mobile)){
                    intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    bundle = new Bundle();
                    bundle.putString("action", "TabFragmentC");
                    bundle.putString("head_title", "登录");
                    intent.putExtras(bundle);
                    startActivityForResult(intent,0);
                }else{
                    intent = new Intent(getActivity(), OrderDFKActivity.class);
                    intent.putExtra("head_title", "待付款");
                    startActivity(intent);
                }
                break;
            case R.id.tv_dfh://待发货
                if("".equals(member_mobile)){
                    intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    bundle = new Bundle();
                    bundle.putString("action", "TabFragmentC");
                    bundle.putString("head_title", "登录");
                    intent.putExtras(bundle);
                    startActivityForResult(intent,0);
                }else{
                    intent = new Intent(getActivity(), OrderDFHActivity.class);
                    intent.putExtra("head_title", "待发货");
                    startActivity(intent);
                }
                break;
            case R.id.tv_dsh://待收货
                if("".equals(member_mobile)){
                    intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    bundle = new Bundle();
                    bundle.putString("action", "TabFragmentC");
                    bundle.putString("head_title", "登录");
                    intent.putExtras(bundle);
                    startActivityForResult(intent,0);
                }else{
                    intent = new Intent(getActivity(), OrderDSHActivity.class);
                    intent.putExtra("head_title", "待收货");
                    startActivity(intent);
                }
                break;
            case R.id.tv_dpj://待评价
                if("".equals(member_mobile)){
                    intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    bundle = new Bundle();
                    bundle.putString("action", "TabFragmentC");
                    bundle.putString("head_title", "登录");
                    intent.putExtras(bundle);
                    startActivityForResult(intent,0);
                }else{
                    intent = new Intent(getActivity(), OrderDPJActivity.class);
                    intent.putExtra("head_title", "待评价");
                    startActivity(intent);
                }
                break;
            // Search opens without checking login, unlike the order and social entries.
            case R.id.rl_search://搜一搜
                intent = new Intent(getActivity(), PersonalSearchActivity.class);
                intent.putExtra("head_title", "搜一搜");
                startActivity(intent);
                break;
            case R.id.rl_friends://书友圈
                if("".equals(member_mobile)){
                    intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    bundle = new Bundle();
                    bundle.putString("action", "TabFragmentC");
                    bundle.putString("head_title", "登录");
                    intent.putExtras(bundle);
                    startActivityForResult(intent,0);
                }else{
                    intent = new Intent(getActivity(), FriendsActivity.class);
                    intent.putExtra("head_title", "书友圈");
                    startActivity(intent);
                }
                break;
            case R.id.rl_my_group://我的群组
                if("".equals(member_mobile)){
                    intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    bundle = new Bundle();
                    bundle.putString("action", "TabFragmentC");
                    bundle.putString("head_title", "登录");
                    intent.putExtras(bundle);
                    startActivityForResult(intent,0);
                }else{
                    intent = new Intent(getActivity(), MyGroupActivity.class);
                    intent.putExtra("head_title", "我的群组");
                    startActivity(intent);
                }
                break;
            // Selected books, like search and the message center, needs no login.
            case R.id.rl_selected_books://精选好书
                intent = new Intent(getActivity(), SelectedBooksActivity.class);
                intent.putExtra("head_title", "精选好书");
                startActivity(intent);
                break;
            case R.id.rl_footprint://我的足迹
                if("".equals(member_mobile)){
                    intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    bundle = new Bundle();
                    bundle.putString("action", "TabFragmentC");
                    bundle.putString("head_title", "登录");
                    intent.putExtras(bundle);
                    startActivityForResult(intent,0);
                }else{
                    intent = new Intent(getActivity(), FootprintActivity.class);
                    intent.putExtra("head_title", "我的足迹");
                    startActivity(intent);
                }
                break;
            case R.id.rl_message://消息中心
                intent = new Intent(getActivity(), MessageActivity.class);
                intent.putExtra("head_title", "消息中心");
                startActivity(intent);
                break;
            // Settings always opens for a result with the same request code 0 as login. An OK
            // result from it also reloads the login state and shows any "msg" extra.
            case R.id.rl_set://设置
                intent = new Intent();
                intent.setClass(getActivity(), SetupActivity.class);
                bundle = new Bundle();
                bundle.putString("action", "TabFragmentC");
                bundle.putString("head_title", "设置");
                intent.putExtras(bundle);
                startActivityForResult(intent,0);
                break;
        }

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is shared by login and settings, so both cases take this path.
        if(requestCode==0){
            if(resultCode==Activity.RESULT_OK){
                // Reads preferences again rather than using the returned intent, so the header
                // shows whatever the other screen saved.
                initData();  //登录成功后重新加载用户信息

                // A toast appears only when the returning screen put a "msg" extra. Otherwise the
                // reload happens without any message.
                if(data.getStringExtra("msg")!=null){
                    ToastUtils.toastShow(getActivity(), data.getStringExtra("msg"),0);
                }
            }
        }
    }

    //读取本地登录信息并请求会员资料
    private void initData() {
        // The private "loginUser" file holds the session. Missing keys come back as empty strings,
        // which the rest of the class treats as logged out.
        SharedPreferences sp = getActivity().getSharedPreferences("loginUser",
                Context.MODE_PRIVATE);
        member_mobile=sp.getString("member_mobile", "");
        member_id=sp.getString("member_id", "");
        key=sp.getString("key", "");
        LogUtils.d(TAG, member_id+member_mobile+key);


        // The request is sent only when a member id is stored. The tag "1001" passed to Post is
        // the code onSuccess switches on to know which request answered.
        if(!"".equals(member_id)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("c", "member");
            map.put("a", "get_member_info");
            map.put("member_id", member_id);
            new HttpUtils().Post("1001", url, map, this);
        }else{
            // Only the name label is reset when logged out. The avatar keeps whatever image it
            // last showed.
            mTvUsername.setText("未登录");
        }

    }

    @Override
    public void onSuccess(String result, String code) {
        // The code is the request tag given to Post, not an HTTP status. Only "1001" is handled,
        // so responses with any other tag are ignored.
        switch (code){
            case "1001":
                LogUtils.d(this.getClass().getName(), "onSuccess："+code+":"+result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:"+jsonObject);
                    // The response's own "code" field carries the status string. A value of "fail"
                    // shows the server's "error" text as a toast.
                    String status= jsonObject.getString("code");
                    if("fail".equals(status)){
                        ToastUtils.toastShow(getActivity(), jsonObject.getString("error"), 0);
                    }
                    // Any status other than "ok", including "fail" or a missing field, falls to
                    // the else branch. That branch shows the mobile number read from preferences.
                    if("ok".equals(status)){
                        String data=jsonObject.getString("data");
                        if(data!=null){
                            JSONObject jsonData=JSON.parseObject(data);
                            // These locals shadow the fields of the same name. Values from the
                            // response therefore never change the login state that getEvent
                            // checks.
                            String member_mobile=jsonData.getString("member_mobile");
                            String member_id=jsonData.getString("member_id");
                            String key=jsonData.getString("key");
                            String member_name=jsonData.getString("member_name");
                            String member_avatar=jsonData.getString("member_avatar");
                            String grade=jsonData.getString("grade");

                            // Prefers the display name. When the response has no member_name, the
                            // mobile number from the response is shown instead.
                            if(member_name!=null){
                                mTvUsername.setText(member_name);
                            }else{
                                mTvUsername.setText(member_mobile);
                            }
                            // The avatar is drawn at 100 by 100 dp and center-cropped, with a 100
                            // dp corner radius on that square so it comes out round. The memory
                            // cache is off, so a changed avatar is fetched again on the next
                            // resume instead of a stale copy being reused. The same placeholder is
                            // shown while loading and after a failed load.
                            ImageOptions imageOptions = new ImageOptions.Builder()
                                    .setSize(DensityUtil.dip2px(100), DensityUtil.dip2px(100))
                                    .setRadius(DensityUtil.dip2px(100))
                                    .setCrop(true)
                                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                            .setLoadingDrawableId(R.mipmap.head02121435)// 设置加载中的图片(下载图片, 加载时显示的图片).
                                            .setFailureDrawableId(R.mipmap.head02121435)
                                    .setUseMemCache(false)
                                            // 设置支持gif
                                    .setIgnoreGif(false)
                                    .build();
                            // Loads the image in the background and sets it on mIvAvatar when it
                            // arrives, so this method returns before the avatar changes.
                            x.image().bind(mIvAvatar, member_avatar, imageOptions);
                        }
                    }else{
                        mTvUsername.setText(member_mobile);
                    }

                } catch (JSONException e) {
                    // A malformed body is only printed. The label and avatar keep their previous
                    // contents.
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * A failed request changes nothing on screen. The header keeps what it showed before the call.
     */
    @Override
    public void onError(String errorMsg, String code) {

    }


}
