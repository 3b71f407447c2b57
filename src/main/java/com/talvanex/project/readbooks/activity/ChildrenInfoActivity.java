/*
 * Shows one sponsored child's page: details, a grid of followers and a comment list, each filled
 * by a POST to one endpoint whose "c" and "a" entries choose the server action. Each request
 * carries a tag from "1001" to "1007", and every reply comes back through onSuccess, which
 * switches on that tag. Write actions (follow, unfollow, comment, reply, like) answer "ok" by
 * calling initData again, so the three read requests run again and rebuild the views. Login state
 * comes from the "loginUser" preferences, and actions that need a member send the user to
 * LoginActivity with request code 0. The share button opens a popup whose four items share through
 * WeChat or QQ, using handles registered in onStart.
 */
package com.talvanex.project.readbooks.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talvanex.R;
import com.talvanex.adapter.CommonAdapter;
import com.talvanex.base.BaseActivity;
import com.talvanex.dialog.CommentPopWin;
import com.talvanex.dialog.CustomWaitDialog;
import com.talvanex.project.personalcenter.activity.LoginActivity;
import com.talvanex.project.readbooks.adapter.CommentAdapter;
import com.talvanex.project.readbooks.adapter.FollowAdapter;
import com.talvanex.project.readbooks.bean.CommentBean;
import com.talvanex.project.readbooks.bean.FollowInfo;
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.ToastUtils;
import com.talvanex.view.TitleBarView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_childreninfo)
public class ChildrenInfoActivity extends BaseActivity implements View.OnClickListener, HttpUtils.HttpCallback {
    private static final String TAG = "ChildrenInfoActivity";
    @ViewInject(R.id.gv_follow)
    private GridView mGvFollow;
    @ViewInject(R.id.tv_brief)
    private TextView mTvBrief;
    @ViewInject(R.id.tv_child_describe)
    private WebView mWebView;
    @ViewInject(R.id.content_view)
    private ListView mCommentListView;
    @ViewInject(R.id.btn_donate)
    private Button mBtnDonate;
    @ViewInject(R.id.tv_add_time)
    private TextView mTvAddTime;
    @ViewInject(R.id.tv_units_name)
    private TextView mTvUnitsName;
    @ViewInject(R.id.iv_units_avatar)
    private ImageView m_iv_units_avatar;
    @ViewInject(R.id.iv_all)
    private ImageView mIvAll;
    private ImageView mIvBack;
    private PopupWindow popupWindow;
    private LinearLayout weixin_friend;
    private LinearLayout friend_circle;
    private LinearLayout qq_friend;
    private LinearLayout qzone;
    /**
     * Rebuilt from scratch on each "ok" review-list reply, then handed to a new CommentAdapter.
     */
    private ArrayList<CommentBean> mCommentList;
    /**
     * Members following this child, taken from the last attention-list reply; checkFollow scans it
     * for the logged-in member_id.
     */
    private List<FollowInfo> mFollowList;
    private CommonAdapter<?> mFollowAdapter;
    private CommentAdapter mCommentAdapter;

    private IWXAPI api;
    /**
     * One endpoint serves every request; the "c" and "a" entries in each parameter map select the
     * server action.
     */
    private String url = "https://www.site.example/mobile/index.php";
    /**
     * Holds the incoming intent at first, and is later reused for the outgoing intents to
     * LoginActivity and BookDetailsActivity.
     */
    private Intent intent = null;
    private Bundle bundle = null;
    private String review_content = "";
    private String title = "";
    private String child_id = "";
    private String member_mobile = "";
    /**
     * An empty string means no member is logged in; the follow and like paths check exactly that
     * before they send.
     */
    private String member_id = "";
    private String key = "";
    /**
     * Set by the details reply. Until that reply arrives, the donate button passes an empty
     * string.
     */
    private String goods_id = "";
    /**
     * True when member_id is among the followers in the last attention-list reply. It decides
     * whether a tap on the follow label sends add or cancel.
     */
    private boolean is_cancel_attention = false;
    /**
     * review_id and parent_id are set by handler message 11 and read later by the reply send in
     * showPopFormBottom; message 10 also overwrites review_id.
     */
    private String review_id = "";
    private String parent_id = "";
    @ViewInject(R.id.tv_comment)
    private TextView mTvComment;
    @ViewInject(R.id.tv_follow)
    private TextView mTvFollow;
    @ViewInject(R.id.tv_follow_count)
    private TextView mTvFollowCount;
    private PopupWindow mPopupWindow;
    private View mPopupView;
    /**
     * Static, so it holds whichever popup showPopWindow last showed; it is cleared to null when
     * that popup is dismissed.
     */
    private static PopupWindow mPop;
    private Tencent mTencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before initData, because the reply branches write into them.
        x.view().inject(this);
        // Shown once for the three startup requests. The first reply or error to reach onSuccess
        // or onError closes it, not the last one.
        showCustomWaitProgessDialog();
        //接受传递过来的值
        SharedPreferences sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        member_mobile = sp.getString("member_mobile", "");
        member_id = sp.getString("member_id", "");
        key = sp.getString("key", "");
        intent = getIntent();
        title = intent.getStringExtra("head_title");
        child_id = intent.getStringExtra("child_id");//被捐助者的id
        // initTitle and initView run after initData. The title bar's share click uses mPopupView
        // from initView, and that order works because no click can arrive before onCreate returns.
        initData();
        initTitle();
        initView();
    }

    /**
     * Inflates the share popup content once and wires its four items to onClick. The same view is
     * reused every time showPopWindow opens.
     */
    private void initView() {
        mPopupView = View.inflate(this, R.layout.view_popup_window, null);
        weixin_friend = (LinearLayout) mPopupView.findViewById(R.id.weixin_friend);
        weixin_friend.setOnClickListener(this);

        friend_circle = (LinearLayout) mPopupView.findViewById(R.id.friend_circle);
        friend_circle.setOnClickListener(this);

        qq_friend = (LinearLayout) mPopupView.findViewById(R.id.qq_friend);
        qq_friend.setOnClickListener(this);

        qzone = (LinearLayout) mPopupView.findViewById(R.id.qzone);
        qzone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The WeChat items pass a scene number, 0 or 1; the QQ items pass whether to target qzone.
        switch (view.getId()) {
            case R.id.weixin_friend:
                shareweiChat(0);
                break;
            case R.id.friend_circle:
                shareweiChat(1);
                break;
            case R.id.qq_friend:
                shareqq(false);
                break;
            case R.id.qzone:
                shareqq(true);
                break;
        }

    }

    /**
     * api comes from regToWx in onStart. The message is a web page link whose description is
     * share_content, which holds the default slogan until the details reply replaces it. A
     * timestamp serves as the transaction, so each request gets its own id.
     */
    private void shareweiChat(int flag) {
        if (!api.isWXAppInstalled()) {
            ToastUtils.toastShow(ChildrenInfoActivity.this, "您还未安装微信", Toast.LENGTH_SHORT);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://www.site.example/";
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = getResources().getString(R.string.app_name) + "分享";
            msg.description = share_content;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // In the WeChat SDK, scene 0 sends to a chat and scene 1 posts to moments. Any flag
            // other than 0 maps to 1.
            req.scene = flag == 0 ? 0 : 1;
            api.sendReq(req);
        }
    }

    /**
     * mTencent comes from regToQQ in onStart. The summary and image come from share_content and
     * share_img, which hold the default slogan and an empty string until the details reply
     * arrives. ShareListener reports the outcome as a toast.
     */
    private void shareqq(Boolean flag) {
        if (mTencent.isSessionValid() && mTencent.getOpenId() == null) {
            ToastUtils.toastShow(ChildrenInfoActivity.this, "您还未安装QQ", Toast.LENGTH_SHORT);
        } else {
            Bundle params = new Bundle();
            params.putInt("req_type", 6);
            params.putString("title", "来自" + getResources().getString(R.string.app_name) + "的分享");
            params.putString("summary", share_content);
            params.putString("imageUrl", share_img);
            params.putString("appName", getResources().getString(R.string.app_name));
            // Only the qzone item passes true, and only then is the cflag entry added.
            if (flag) {
                params.putInt("cflag", 0x00000001);
            }
            mTencent.shareToQQ(ChildrenInfoActivity.this, params, new ShareListener());
        }
    }

    /**
     * Turns each QQ share outcome into a toast: cancelled, succeeded or failed. The result objects
     * passed in are not read.
     */
    private class ShareListener implements IUiListener {
        @Override
        public void onCancel() {
            ToastUtils.toastShow(ChildrenInfoActivity.this, "分享取消", Toast.LENGTH_SHORT);
        }

        @Override
        public void onComplete(Object arg0) {
            ToastUtils.toastShow(ChildrenInfoActivity.this, "分享成功", Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(UiError arg0) {
            ToastUtils.toastShow(ChildrenInfoActivity.this, "分享出错", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Fires three independent reads for child_id: the review list (1001), the followers (1003) and
     * the details (1005). They may answer in any order, and each is handled by its own branch in
     * onSuccess. initData runs at start, after every successful write and after login, so the page
     * is reloaded from the server after each change.
     */
    private void initData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("c", "index");
        map.put("a", "get_child_review_list");
        map.put("child_id", child_id);
        new HttpUtils().Post("1001", url, map, this);
        HashMap<String, String> map_attention = new HashMap<>();
        map_attention.put("c", "index");
        map_attention.put("a", "get_attention_list");
        map_attention.put("child_id", child_id);
        new HttpUtils().Post("1003", url, map_attention, this);
        HashMap<String, String> map_details = new HashMap<>();
        map_details.put("c", "index");
        map_details.put("a", "get_children_details");
        map_details.put("child_id", child_id);
        new HttpUtils().Post("1005", url, map_details, this);
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        // Both side buttons share leftCilckListener, which tells them apart by view id.
        new TitleBarView(this).setLeftImageRes(R.drawable.btn_back)
                .setLeftTextOrImageListener(leftCilckListener)
                .setMiddleTitleText(title)
                .setRightImageRes(R.drawable.btn_share)
                .setRightTextOrImageListener(leftCilckListener);
    }

    /**
     * Default share text and an empty share image. Both are replaced with the child's brief and
     * units_avatar once the 1005 reply is "ok".
     */
    private String share_content = "你走路，我捐书，爱心计划，始于足下！";
    private String share_img = "";

    /**
     * 标题栏左右两侧点击事件
     */
    private View.OnClickListener leftCilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.title_left_imageview) {
                finish();
            }
            if (v.getId() == R.id.title_right_imageview) {
                propetyAnim(mIvAll);
                mPopupWindow = showPopWindow(v, mPopupView, ChildrenInfoActivity.this, mIvAll);
            }
        }
    };

    /**
     * Creates the QQ handle. It runs on every onStart, so mTencent is set before any share click
     * can reach shareqq.
     */
    private void regToQQ() {
        final String Q_APPID = "YOUR_QQ_APP_ID";
        mTencent = Tencent.createInstance(Q_APPID, ChildrenInfoActivity.this);
    }

    /**
     * Creates the WeChat handle and registers the app id with it. It runs on every onStart, so api
     * is set before shareweiChat can use it.
     */
    private void regToWx() {
        final String W_APPID = "YOUR_WECHAT_APP_ID";
        api = WXAPIFactory.createWXAPI(this, W_APPID, true);
        api.registerApp(W_APPID);
    }

    /**
     * 注册到QQ和微信分享
     */
    @Override
    public void onStart() {
        // Because registration happens here and not in onCreate, both handles are created again
        // each time the page becomes visible.
        super.onStart();
        regToQQ();
        regToWx();
    }

    /**
     * 显示popupWindow
     */
    public static PopupWindow showPopWindow(View parent, View view, Context context, final ImageView iv_all) {
        // Builds a full-screen PopupWindow around view and shows it at the top of parent's window.
        // Every dismissal fades iv_all out through propetyAnim2 and clears mPop, so later null
        // checks see that no popup is open.
        mPop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        mPop.setOutsideTouchable(true);  //可以外部点击事件
        // Focus lets the popup take the back key, which view's key listener below handles.
        mPop.setFocusable(true);//设置焦点
        mPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置背景颜色不变
        mPop.setAnimationStyle(R.style.AnimBottom);//设置动画
        mPop.showAtLocation(parent, Gravity.TOP, 0, 0);
        // The content view must be able to take focus, even in touch mode, for its key listener to
        // receive the back key.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                propetyAnim2(iv_all);
                mPop = null;
            }
        });

        //设置监听
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                // Back dismisses the popup and consumes the key, so the activity does not finish.
                // Other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mPop.dismiss();
                    flag = true;
                }

                return flag;
            }
        });

        // A touch that reaches the popup's root view closes the popup. Returning false leaves the
        // event unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPop != null && mPop.isShowing())
                    mPop.dismiss();
                return false;
            }
        });
        return mPop;
    }

    /**
     * 图片渐显动画
     *
     * @param iv
     */
    private void propetyAnim(ImageView iv) {
        // Fades the image from alpha 0 to 1 over 500 ms in a single pass. It is made visible right
        // after start so the fade can be seen.
        ObjectAnimator animator = ObjectAnimator.ofFloat(iv, "alpha", 0f, 0.2f, 0.5f, 0.7f, 0.9f, 1.0f);
        animator.setDuration(500);
        animator.setRepeatCount(0);
        animator.start();
        iv.setVisibility(View.VISIBLE);
    }

    public static void propetyAnim2(final ImageView iv) {
        // The reverse fade, from 1 to 0 over 500 ms. The view is set to GONE only when the
        // animation ends, so it stays visible during the fade and takes no layout space
        // afterwards. The listener is attached after start but still catches the end, which comes
        // about 500 ms later.
        ObjectAnimator animator = ObjectAnimator.ofFloat(iv, "alpha", 1f, 0.9f, 0.7f, 0.5f, 0.2f, 0.0f);
        animator.setDuration(500);
        animator.setRepeatCount(0);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                iv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private CustomWaitDialog progressDialog;

    /**
     * 创建加载的dialog对话框
     */
    private void showCustomWaitProgessDialog() {
        // The dialog is created lazily. After a dismiss the field is null, so the next call builds
        // a new dialog.
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    private void dismissCustomWaitProgessDialog() {
        // After the first dismiss the field is null, so later calls do nothing. onSuccess and
        // onError both call this for every reply.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onSuccess(String result, String code) {
        // Dispatches on the request tag. Read replies (1001, 1003, 1005) fill views; write replies
        // (1002, 1004, 1006, 1007) show a toast and, on "ok", call initData. A reply whose code is
        // neither "ok" nor "fail" changes nothing. JSON parse errors are caught in each branch,
        // and the wait dialog closes whatever the tag.
        switch (code) {
            case "1001":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                JSONObject jsonObj;
                try {
                    jsonObj = JSON.parseObject(result);
                    String status = jsonObj.getString("code");
                    if ("fail".equals(status)) {
                        // On "fail" only the count label changes; any comment list already shown
                        // stays.
                        mTvComment.setText("评论  " + 0);
                    }
                    if ("ok".equals(status)) {
                        //成功以后获取数据，将数据解析，加入到listView中
                        JSONArray dArray = jsonObj.getJSONArray("data");
                        // A fresh list each time, so a refresh replaces the comments instead of
                        // appending. For example, two entries in data give the label "评论  2".
                        mCommentList = new ArrayList<>();
                        CommentBean circleComment = new CommentBean();
                        ArrayList<CommentBean> list = new ArrayList<>();
                        for (int i = 0; i < dArray.size(); i++) {
                            JSONObject object = dArray.getJSONObject(i);
                            circleComment = JSON.parseObject(object.toString(), CommentBean.class);
                            list.add(circleComment);
                        }
                        mCommentList.addAll(list);
                        mTvComment.setText("评论  " + mCommentList.size());
                        initCommentView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "1002":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(ChildrenInfoActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        ToastUtils.toastShow(ChildrenInfoActivity.this, "关注成功", Toast.LENGTH_SHORT);

                        // The refresh reloads the followers, and checkFollow then recomputes the
                        // follow label.
                        initData();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.toastShow(ChildrenInfoActivity.this, "关注失败", Toast.LENGTH_SHORT);
                }
                break;
            case "1003":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                JSONObject jsonObj2;
                try {
                    jsonObj2 = JSON.parseObject(result);
                    String status = jsonObj2.getString("code");
                    if ("ok".equals(status)) {
                        // data is a nested object that holds total and member_info.
                        String data = jsonObj2.getString("data");
                        JSONObject dataObj = JSON.parseObject(data);
                        String total = dataObj.getString("total");
                        //显示当前关注者数量
                        if (total != null) {
                            mTvFollowCount.setText("  " + total + "人关注");
                        } else {
                            mTvFollowCount.setText("  " + 0 + "人关注");
                        }
                        JSONArray jsonArray = dataObj.getJSONArray("member_info");
                        mFollowList = JSON.parseArray(jsonArray.toString(), FollowInfo.class);

                        // checkFollow must run before initFollowView, which reads
                        // is_cancel_attention to pick the label.
                        checkFollow();
                        initFollowView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "1004":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(ChildrenInfoActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        ToastUtils.toastShow(ChildrenInfoActivity.this, "评论成功", Toast.LENGTH_SHORT);
                        // Reloads the comment list and count after a comment or reply is posted.
                        initData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.toastShow(ChildrenInfoActivity.this, "评论失败", Toast.LENGTH_SHORT);
                }
                break;
            case "1005":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(ChildrenInfoActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        String data = jsonObject.getString("data");
                        JSONObject dataObj = JSON.parseObject(data);
                        // goods_id feeds the donate button. brief and units_avatar also become the
                        // share text and share image.
                        goods_id = dataObj.getString("goods_id");
                        mTvUnitsName.setText(dataObj.getString("units_name"));
                        mTvAddTime.setText(dataObj.getString("add_time"));
                        mTvBrief.setText(dataObj.getString("brief"));
                        share_content = dataObj.getString("brief");
                        share_img = dataObj.getString("units_avatar");
                        // The description arrives as an HTML fragment. Wide viewport and overview
                        // mode make its images fit the screen width, and a null base URL leaves
                        // relative links in it with no base.
                        WebSettings webSettings = mWebView.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setAllowContentAccess(true);
                        webSettings.setAppCacheEnabled(false);
                        webSettings.setBuiltInZoomControls(false);
                        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
                        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
                        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //支持内容重新布局
                        mWebView.loadDataWithBaseURL(null, dataObj.getString("child_describe"), "text/html", "utf-8", null);
                        // The avatar is drawn 50 dp square with a 50 dp corner radius, which gives
                        // a round image. head045 shows while loading and on failure.
                        ImageOptions imageOptions = new ImageOptions.Builder().setSize(DensityUtil.dip2px(50), DensityUtil.dip2px(50))
                                .setRadius(DensityUtil.dip2px(50))
                                .setCrop(true)
                                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                .setLoadingDrawableId(R.mipmap.head045)
                                .setFailureDrawableId(R.mipmap.head045)
                                .setUseMemCache(true)
                                .setIgnoreGif(false)
                                .build();
                        x.image().bind(m_iv_units_avatar, dataObj.getString("units_avatar"), imageOptions);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "1006":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(ChildrenInfoActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        ToastUtils.toastShow(ChildrenInfoActivity.this, "取消关注成功", Toast.LENGTH_SHORT);

                        // Reloads the followers, so the label is recomputed from the new list.
                        initData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "1007":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(ChildrenInfoActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        ToastUtils.toastShow(ChildrenInfoActivity.this, "点赞成功", Toast.LENGTH_SHORT);
                        // Rebuilds the comment list from the server's current data.
                        initData();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.toastShow(ChildrenInfoActivity.this, "点赞失败", Toast.LENGTH_SHORT);
                }
                break;

            default:
                break;
        }
        dismissCustomWaitProgessDialog();
    }


    /**
     * Resets the flag, then looks for member_id among the followers and stops at the first match.
     * The "" + prefix turns getMember_id into a string whatever its type, so member_id "42"
     * matches a follower whose id is 42.
     */
    private void checkFollow() {
        is_cancel_attention = false;
        for (int i = 0; i < mFollowList.size(); i++) {
            if (member_id.equals("" + mFollowList.get(i).getMember_id())) {
                is_cancel_attention = true;
                LogUtils.d(TAG, member_id + ":member_id:" + mFollowList.get(i).getMember_id());
                break;
            }
        }
    }

    /**
     * A new adapter is built on every followers reply, so the grid shows the latest list. Item
     * clicks are accepted and ignored.
     */
    private void initFollowView() {
        mFollowAdapter = new FollowAdapter(this, mFollowList, R.layout.item_follow);
        mGvFollow.setAdapter(mFollowAdapter);
        mGvFollow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
        if (is_cancel_attention) {
            mTvFollow.setText("已关注");
        } else {
            mTvFollow.setText("关注");
        }
    }

    /**
     * Receives messages from CommentAdapter, which gets this handler in initCommentView. what 10
     * sends a like and what 11 opens a reply, with the ids carried in the message bundle.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    // A like needs a member. Without one, the user is sent to log in with request
                    // code 0 and no like is sent.
                    if ("".equals(member_id)) {
                        ToastUtils.toastShow(ChildrenInfoActivity.this, "请先登录", Toast.LENGTH_SHORT);
                        intent = new Intent();
                        intent.setClass(ChildrenInfoActivity.this, LoginActivity.class);
                        bundle = new Bundle();
                        bundle.putString("action", "ChildrenInfoActivity");
                        bundle.putString("head_title", "登录");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 0);
                        break;
                    }
                    review_id = msg.getData().getString("review_id");
                    HashMap<String, String> map = new HashMap<>();
                    map.put("c", "index");
                    map.put("a", "add_child_review_like");
                    map.put("review_id", review_id);
                    map.put("member_id", member_id);
                    new HttpUtils().Post("1007", url, map, ChildrenInfoActivity.this);
                    break;
                case 11:
                    // The ids are stored in fields because the reply is sent later, from the
                    // popup's send listener.
                    parent_id = msg.getData().getString("parent_id");
                    review_id = msg.getData().getString("review_id");
                    showPopFormBottom(1);
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Replaces the adapter each time the review list loads, so the rows are rebuilt from
     * mCommentList. The reply listener for second-level replies only shows a toast.
     */
    private void initCommentView() {
        mCommentAdapter = new CommentAdapter("0", this,
                mCommentList, R.layout.comment_item, handler);
        mCommentAdapter.SetOnRepalClickListener(new CommentAdapter.replyClickListener() {
            @Override
            public void onClick(String realName,
                                String tuid, String parentid, int pos, int sonPosition) {
                //二级的回复  不在此处理
                Toast.makeText(ChildrenInfoActivity.this, "二级的回复", Toast.LENGTH_SHORT).show();
            }
        });
        mCommentListView.setAdapter(mCommentAdapter);
    }

    /**
     * falg 0 posts a new top-level comment on child_id; any other value posts a reply to review_id
     * under parent_id, as set by handler message 11. Both use tag 1004, so the same branch shows
     * the toast and refreshes. Only an exactly empty text is rejected, and the dialog closes only
     * after a send.
     */
    public void showPopFormBottom(final int falg) {
        final CommentPopWin dialog = new CommentPopWin(this);
        dialog.show();
        final EditText mEtContent = (EditText) dialog.findViewById(R.id.et_content);
        dialog.setClickSendListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                review_content = mEtContent.getText().toString();
                if ("".equals(review_content)) {
                    ToastUtils.toastShow(ChildrenInfoActivity.this, "请先输入内容", Toast.LENGTH_SHORT);
                } else {
                    if (falg == 0) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("c", "index");
                        map.put("a", "add_child_review");
                        map.put("child_id", child_id);
                        map.put("member_id", member_id);
                        map.put("review_content", review_content);
                        new HttpUtils().Post("1004", url, map, ChildrenInfoActivity.this);
                    } else {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("c", "index");
                        map.put("a", "add_child_review_reply");
                        map.put("review_id", review_id);
                        map.put("member_id", member_id);
                        map.put("parent_id", parent_id);
                        map.put("reply_content", review_content);
                        new HttpUtils().Post("1004", url, map, ChildrenInfoActivity.this);
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onError(String errorMsg, String code) {
        dismissCustomWaitProgessDialog();
    }

    @Event(value = {R.id.btn_donate, R.id.tv_follow, R.id.tv_comment})
    private void getEvent(View view){
        switch (view.getId()) {
            case R.id.btn_donate:
                // Opens the book details page with order_type "2". goods_id is empty if the
                // details reply has not arrived yet.
                intent = new Intent(this, BookDetailsActivity.class);
                intent.putExtra("head_title", "图书详情");
                intent.putExtra("goods_id", goods_id);
                intent.putExtra("order_type", "2");
                intent.putExtra("child_id", child_id);
                startActivity(intent);
                break;
            case R.id.tv_follow:
                if ("".equals(member_id)) {
                    ToastUtils.toastShow(this, "请先登录", Toast.LENGTH_SHORT);
                    intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    bundle = new Bundle();
                    bundle.putString("action", "ChildrenInfoActivity");
                    bundle.putString("head_title", "登录");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                    break;
                }
                // Follow toggles. If the last follower list included this member it sends cancel
                // (1006), otherwise add (1002). Before that list arrives the flag is false, so a
                // tap sends add.
                if (is_cancel_attention) {
                    HashMap<String, String> map_cancel_attention = new HashMap<>();
                    map_cancel_attention.put("c", "index");
                    map_cancel_attention.put("a", "cancel_attention");
                    map_cancel_attention.put("child_id", child_id);
                    map_cancel_attention.put("member_id", member_id);
                    LogUtils.d(TAG, "参数1006：" + map_cancel_attention);
                    new HttpUtils().Post("1006", url, map_cancel_attention, this);
                    break;
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("c", "index");
                    map.put("a", "add_attention");
                    map.put("child_id", child_id);
                    map.put("member_id", member_id);
                    LogUtils.d(TAG, "参数1002：" + map);
                    new HttpUtils().Post("1002", url, map, this);
                    break;
                }
            case R.id.tv_comment:
                // Opens the input popup in top-level comment mode.
                showPopFormBottom(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            member_id = getSharedPreferences("loginUser", Context.MODE_PRIVATE).getString("member_id", "");
            initData();
            if (data.getStringExtra("msg") != null) {
                ToastUtils.toastShow(this, data.getStringExtra("msg"), Toast.LENGTH_SHORT);
            }
        }
    }
}
