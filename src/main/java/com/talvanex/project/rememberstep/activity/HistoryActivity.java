/*
 * Shows a member's step totals and the first page of their step history, and offers a share panel.
 * initData reads the login values from the "loginUser" preferences and posts two requests to the
 * same URL, tagged "1001" for the totals and "1002" for the history list. onSuccess tells the two
 * replies apart by tag: it fills the three count views and rewrites the share text, or it builds
 * the list adapter. The title bar's right image opens a full-screen popup, and its four entries
 * route through onClick to the WeChat or QQ share calls. Those calls use SDK handles that are only
 * created in onStart. The popup lives in a static field shared by showPopWindow and its listeners.
 */
package com.talvanex.project.rememberstep.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.talvanex.R;
import com.talvanex.adapter.CommonAdapter;
import com.talvanex.base.BaseActivity;
import com.talvanex.dialog.CustomWaitDialog;
import com.talvanex.project.rememberstep.adapter.HistoryAdapter;
import com.talvanex.project.rememberstep.bean.HistoryInfo;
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

import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_history)
public class HistoryActivity extends BaseActivity implements HttpUtils.HttpCallback, View.OnClickListener {
    private static final String TAG = "HistoryActivity";
    @ViewInject(R.id.iv_all)
    private ImageView mIvAll;

    @ViewInject(R.id.tv_looks_more)//查看更多
    private TextView mTvLooksMore;
    @ViewInject(R.id.content_view)//ListView
    private ListView mListView;
    private PopupWindow mPopupWindow;
    private CommonAdapter<?> mAdapter;
    private String title = "";
    private String member_mobile = "";
    private String member_id = "";
    private String key = "";
    private String url = "https://www.stepbooks.example/mobile/index.php";
    /**
     * Sent as the "page" request parameter, so it is a page number rather than a size; this screen
     * always asks for page "1".
     */
    private String pageSize = "1";
    private View mPopupView;//PopupWindow
    /**
     * Static so the static showPopWindow and its anonymous listeners can reach it; the dismiss
     * listener sets it back to null, which is why the touch listener checks for null first.
     */
    private static PopupWindow mPop;
    private List<HistoryInfo> mDataList;
    @ViewInject(R.id.tv_all_worknum)//总步数
    private TextView mTvAllWorknum;//总步数

    @ViewInject(R.id.tv_exchange_worknum)
    private TextView mTvExchangeWorknum;//已占总步数

    @ViewInject(R.id.tv_available)
    private TextView mTvAvailable;//可兑换
    private CustomWaitDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event method; none of the injected views may be
        // touched before this line.
        x.view().inject(this);
        // Becomes null when the caller puts no "head_title" extra, and is then passed as-is to the
        // title bar.
        title = getIntent().getStringExtra("head_title");
        initData();
        initTitle();
        // initView inflates mPopupView and wires its four entries, so it must run before the title
        // bar's share image can open the popup.
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Each value falls back to an empty string, so a user who is not logged in sends an empty
        // member_id.
        SharedPreferences sp = HistoryActivity.this.getSharedPreferences("loginUser", Activity.MODE_PRIVATE);
        member_mobile = sp.getString("member_mobile", "");
        member_id = sp.getString("member_id", "");
        key = sp.getString("key", "");
        LogUtils.d(TAG, "member_id:" + member_id + "-member_mobile:" + member_mobile);
        HashMap<String, String> map = new HashMap<>();
        map.put("c", "work");
        map.put("a", "history");
        map.put("member_id", member_id);
        // The tag "1001" comes back as the code argument of onSuccess, which lets one callback
        // object serve both requests.
        new HttpUtils().Post("1001", url, map, this);
        HashMap<String, String> mapList = new HashMap<>();
        mapList.put("c", "work");
        mapList.put("a", "history_list");
        mapList.put("member_id", member_id);
        mapList.put("page", pageSize);
        // Tag "1002" marks the history-list reply.
        new HttpUtils().Post("1002", url, mapList, this);
    }

    private TitleBarView titlebar_view;

    /**
     * 标题栏设置
     */
    private void initTitle() {
        titlebar_view = new TitleBarView(HistoryActivity.this);
        // Both the back image and the share image use the same listener, which tells them apart by
        // view ID.
        titlebar_view.setLeftImageRes(R.drawable.btn_back).setLeftTextOrImageListener(leftCilckListener).setMiddleTitleText(title).setRightImageRes(R.mipmap.share0).setRightTextOrImageListener(leftCilckListener);
    }

    private LinearLayout weixin_friend;
    private LinearLayout friend_circle;
    private LinearLayout qq_friend;
    private LinearLayout qzone;
    private IWXAPI api;
    private Tencent mTencent;
    private final String W_APPID = "YOUR_WECHAT_APP_ID";
    private final String Q_APPID = "YOUR_QQ_APP_ID";
    /**
     * Default share text; once the "1001" reply arrives, onSuccess replaces it with the member's
     * real total.
     */
    private String share_content = "今天我走了10000步！爱心计划，始于足下。快加入走路捐书吧。";//分享内容
    private String share_img="";

    private void regToQQ() {
        mTencent = Tencent.createInstance(Q_APPID, this);
    }

    private void regToWx() {
        this.api = WXAPIFactory.createWXAPI(this, W_APPID, true);
        this.api.registerApp(W_APPID);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The QQ and WeChat handles are created here on every onStart, and shareqq and
        // shareweiChat use them without a null check, so neither share path may run before
        // onStart.
        regToQQ();
        regToWx();
    }

    /**
     * 分享到微信，flag为0分享给好友，否则分享到朋友圈
     */
    private void shareweiChat(int flag) {
        // If WeChat is not installed, a toast is shown and no request is sent.
        if (!api.isWXAppInstalled()) {
            ToastUtils.toastShow(HistoryActivity.this, "您还未安装微信", Toast.LENGTH_SHORT);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://www.stepbooks.example/";
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = getResources().getString(R.string.app_name) + "分享";
            msg.description = share_content;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction string, so
            // requests made at different moments carry different values.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // A flag of 0 selects WXSceneSession and any other value selects WXSceneTimeline;
            // onClick passes 0 for "friend" and 1 for "circle".
            req.scene = 0 == flag ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }
    }

    @Override
    public void onClick(View view) {
        // These four IDs belong to the popup view inflated in initView, which registers this
        // activity as their click listener.
        switch (view.getId()) {
            case R.id.weixin_friend://微信好友
                shareweiChat(0);
                break;
            case R.id.friend_circle://朋友圈
                shareweiChat(1);
                break;
            case R.id.qq_friend://QQ好友
                shareqq(false);
                break;
            case R.id.qzone://qq空间
                shareqq(true);
                break;
        }
    }

    /**
     * 分享qq
     *
     * @param flag 是否加入Q空间分享，false不参与，true参与
     */
    private void shareqq(Boolean flag) {
        if (mTencent.isSessionValid() && mTencent.getOpenId() == null) {
            ToastUtils.toastShow(HistoryActivity.this, "您还未安装QQ", Toast.LENGTH_SHORT);
        } else {
            Bundle params = new Bundle();
            params.putInt("req_type", 6);
            params.putString("title", "来自" + getResources().getString(R.string.app_name) + "的分享");
            params.putString("summary", share_content);
            params.putString("appName", getResources().getString(R.string.app_name));
            // flag is a boxed Boolean and is unboxed here, so a null argument would throw; onClick
            // only passes literals. When flag is false, the "cflag" key is left out entirely.
            if(flag) {
                params.putInt("cflag", 1);
            }
            // The result comes back to a new ShareListener, which only shows a toast for cancel,
            // success or error.
            mTencent.shareToQQ(HistoryActivity.this, params, new ShareListener());
        }
    }

    private class ShareListener implements IUiListener {

        @Override
        public void onCancel() {
            ToastUtils.toastShow(HistoryActivity.this, "分享取消", Toast.LENGTH_SHORT);
        }

        @Override
        public void onComplete(Object arg0) {
            ToastUtils.toastShow(HistoryActivity.this, "分享成功", Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(UiError arg0) {
            ToastUtils.toastShow(HistoryActivity.this, "分享出错", Toast.LENGTH_SHORT);
        }
    }

    private View.OnClickListener leftCilckListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The two checks are independent, and the clicked view's ID decides which one applies.
            if (v.getId() == R.id.title_left_imageview) {
                finish();
            }
            if (v.getId() == R.id.title_right_imageview) {
                // mIvAll fades in first; the popup's dismiss listener later fades it out again.
                propetyAnim(mIvAll);
                mPopupWindow = showPopWindow(v, mPopupView, HistoryActivity.this, mIvAll);
            }
        }
    };

    /**
     * 显示PopupWindw
     */
    public static PopupWindow showPopWindow(View parent, View view, Context context, final ImageView mIvAll) {
        // Each call builds a new window that fills the parent in both directions and overwrites
        // the static mPop.
        mPop = new PopupWindow(view, ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        mPop.setOutsideTouchable(true);
        // Focusable so the popup's view receives the back key that onKey handles below.
        mPop.setFocusable(true);
        mPop.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPop.setAnimationStyle(R.style.AnimBottom);
        mPop.showAtLocation(parent, Gravity.TOP, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // On dismiss, mIvAll fades out and is hidden, and mPop is cleared so later touches find
        // null.
        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                propetyAnim2(mIvAll);
                mPop = null;
            }
        });
        view.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                // The back key dismisses the popup and is consumed (true); any other key returns
                // false and passes on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mPop.dismiss();
                    flag = true;
                }
                return flag;
            }
        });
        // A touch that reaches this listener dismisses the popup; returning false leaves the event
        // unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPop != null && mPop.isShowing()) {
                    mPop.dismiss();
                }
                return false;
            }
        });
        return mPop;
    }

    private void propetyAnim(ImageView iv) {
        // Alpha steps from 0 to 1 over 500 ms; the view is made visible right after start, so it
        // appears from fully transparent.
        ObjectAnimator animator = ObjectAnimator.ofFloat(iv, "alpha", 0.0f,
                0.2f, 0.5f, 0.7f, 0.9f, 1.0f);
        animator.setDuration(500);
        animator.setRepeatCount(0);
        animator.start();
        iv.setVisibility(View.VISIBLE);
    }

    /**
     * Static so the dismiss listener inside the static showPopWindow can call it.
     */
    public static void propetyAnim2(final ImageView iv) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(iv, "alpha", 1.0f,
                0.9f, 0.7f, 0.5f, 0.2f, 0.0f);
        animator.setDuration(500);
        animator.setRepeatCount(0);
        animator.start();
        // The listener is attached after start(); onAnimationEnd sets GONE once alpha has reached
        // 0, so the image stops taking up layout space.
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            /**
             * 消失动画完毕，隐藏
             */
            @Override
            public void onAnimationEnd(Animator arg0) {
                iv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }
        });
    }

    private void initView() {
        //自定义弹出窗口View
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

    /**
     * 显示自定义进度条
     */
    private void showCustomWaitProgessDialog() {
        // 自定义 loading 框
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    /**
     * 隐藏自定义进度条
     */
    private void dismissCustomWaitProgessDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Bound by xUtils during x.view().inject in onCreate.
     */
    @Event(value = {R.id.tv_looks_more})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_looks_more://查看更多
                Intent intentHistoryActivity = new Intent(HistoryActivity.this, HistoryMoreActivity.class);
                // HistoryMoreActivity reads "head_title" as its own title.
                intentHistoryActivity.putExtra("head_title", "查看历史");
                startActivity(intentHistoryActivity);
                break;
        }
    }

    @Override
    public void onSuccess(String result, String code) {
        // The codes match the tags given in initData.
        switch (code) {
            case "1001":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    // Only "fail" (toast with the server's error) and "ok" (fill the views) are
                    // handled; any other status leaves the screen unchanged.
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(HistoryActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        // "data" is read as a string and parsed again. For example, for
                        // {"code":"ok","data":{"all_worknum":"1200","exchange_worknum":"800","available":"400"}}
                        // the three views show 1200, 800 and 400.
                        String data = jsonObject.getString("data");
                        com.alibaba.fastjson.JSONObject dataObject = JSON.parseObject(data);
                        mTvAllWorknum.setText(dataObject.getString("all_worknum"));//总步数
                        mTvExchangeWorknum.setText(dataObject.getString("exchange_worknum"));//已占总步数
                        mTvAvailable.setText(dataObject.getString("available"));//可兑换
                        // With the example above, the share text becomes "今天我走了1200步！…", so later
                        // shares carry the real total.
                        share_content="今天我走了"+dataObject.getString("all_worknum")+"步！爱心计划，始于足下。快加入走路捐书吧。";
                    }
                } catch (com.alibaba.fastjson.JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "1002":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                    // getJSONArray returns null when the "data" key is absent.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // 没有data（没有记录、未登录）按空列表算
                    mDataList = JSON.parseArray(jsonArray == null ? "[]" : jsonArray.toString(), HistoryInfo.class);
                    initListView();
                } catch (com.alibaba.fastjson.JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(String errorMsg, String code) {

    }

    private void initListView() {
        // A new adapter is created on every "1002" reply rather than updating the old one.
        mAdapter = new HistoryAdapter(this, mDataList, R.layout.item_history);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }
}
