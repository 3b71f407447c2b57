/*
 * Shows a weekly step ranking list with pull-to-refresh, a follow action and a share popup.
 * onRefresh and onLoadMore wait one second and call initData, which GETs c=work, a=week_ranking
 * under code "1001" or, when offline, sends TASK_NONETWORK. onSuccess parses the "data" array into
 * mDataList, and initListView binds a new adapter that holds handler, through which a row can send
 * message 10 to post the follow request under code "1002". A successful follow opens
 * SearchAddFriendsActivity and closes this screen. The share button fades in mIvAll and opens a
 * popup whose four entries share through the WeChat or QQ APIs that onStart registers.
 */
package com.talvanex.project.rememberstep.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talvanex.R;
import com.talvanex.base.BaseActivity;
import com.talvanex.constant.Constants;
import com.talvanex.dialog.CustomWaitDialog;
import com.talvanex.project.personalcenter.activity.SearchAddFriendsActivity;
import com.talvanex.project.rememberstep.adapter.WeekRanKingAdapter;
import com.talvanex.project.rememberstep.bean.WeekRanKingInfo;
import com.talvanex.pullableview.PullToRefreshLayout;
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.NetUtils;
import com.talvanex.utils.ToastUtils;
import com.talvanex.view.TipsView;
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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_week_ranking)
public class WeekRankingActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, HttpUtils.HttpCallback {
    private final static String TAG = "WeekRankingActivity";
    private ImageView mIvBack;
    private String title = "";
    @ViewInject(R.id.iv_all)
    private ImageView mIvAll;
    private View mPopupView;
    private PopupWindow mPopupWindow;
    /**
     * The four share entries inside mPopupView; initView wires each of them to onClick.
     */
    private LinearLayout weixin_friend, friend_circle, qq_friend, qzone;
    /**
     * mTencent and api are created again in every onStart, so they exist before the popup can be
     * clicked.
     */
    private Tencent mTencent;
    private IWXAPI api;
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout mPullToRefreshLayout;
    //列表
    @ViewInject(R.id.content_view)
    private ListView mListView;
    private WeekRanKingAdapter mAdapter;
    /**
     * Replaced as a whole by each parsed list response and set to null when offline; every handler
     * message hands it to the tips view.
     */
    private List<WeekRanKingInfo> mDataList;
    /**
     * Starts at 10, is reset to 10 by a refresh and grows by 10 with each load-more. Only
     * initListView reads it, in setSelection(pageSize - 10); for example, after two load-mores it
     * is 30, so the list jumps to position 20.
     */
    private int pageSize = 10;
    //提示
    @ViewInject(R.id.tips_view)
    private TipsView mTipsView;
    private String url = "https://www.stepbooks.example/mobile/index.php";
    private final String W_APPID = "YOUR_WECHAT_APP_ID";
    private final String Q_APPID = "YOUR_QQ_APP_ID";
    private CustomWaitDialog progressDialog;
    private String member_mobile = "";
    /**
     * The logged-in member's id from the "loginUser" preferences; it is sent as "member_id" in the
     * follow request.
     */
    private String member_id = "";
    private String key = "";
    /**
     * The member being followed, taken from message 10; after a successful follow it is passed on
     * as the "friends_id" extra.
     */
    private String attention_id = "";
    /**
     * Static, so the static showPopWindow and its listeners can share it; the dismiss listener
     * sets it to null.
     */
    private static PopupWindow mPop;
    /**
     * Used as the WeChat description and the QQ summary.
     */
    private String share_content = "今天我走了10000步！爱心计划，始于足下。快加入走路捐书吧。";
    private String share_img = "";

    /**
     * Codes: TASK_NONETWORK offline, TASK_FAILED request error, TASK_COMPLETED data arrived, 10
     * follow request posted by the adapter with the target in the "member_id" bundle key. Every
     * code, including 10, is then passed to the tips view along with the current list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.TASK_NONETWORK: // 无网络
                    mListView.setVisibility(View.GONE);
                    break;
                case Constants.TASK_FAILED: // 请求出错
                    mListView.setVisibility(View.GONE);
                    break;
                case Constants.TASK_COMPLETED: // 有数据
                    mListView.setVisibility(View.VISIBLE);
                    break;
                case 10: // 添加关注
                    // The adapter puts the target's id under "member_id" in the bundle; the
                    // request sends it as "attention_id", next to this user's own member_id from
                    // preferences.
                    attention_id = msg.getData().getString("member_id");
                    LogUtils.d(TAG, "点击了" + member_id);
                    HashMap<String,String> map = new HashMap<>();
                    map.put("c", "member");
                    map.put("a", "add_member_attention");
                    map.put("member_id", member_id);
                    map.put("attention_id", attention_id);
                    LogUtils.d(TAG, "map:" + map);
                    // The reply comes back to onSuccess with "1002", or to onError.
                    new HttpUtils().Post("1002", url, map, WeekRankingActivity.this);
                    break;
            }
            mTipsView.doTipsView(msg, mDataList);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        title = getIntent().getStringExtra("head_title");
        // Mode 0 is private mode; each getString defaults to "", so with no saved login the fields
        // stay empty.
        SharedPreferences sp = getSharedPreferences("loginUser",0);
        member_mobile = sp.getString("member_mobile","");
        member_id = sp.getString("member_id","");
        key = sp.getString("key","");
        initTitle();
        initView();

    }

    private void initTitle() {
        // The left and right title images share leftCilckListener, which tells them apart by view
        // id.
        new TitleBarView(this).setLeftImageRes(R.drawable.btn_back).setLeftTextOrImageListener(leftCilckListener)
                .setMiddleTitleText(title)
                .setRightImageRes(R.drawable.btn_share).setRightTextOrImageListener(leftCilckListener);
    }

    private void initData() {
        if(NetUtils.isConnected(this)){
            HashMap<String,String> map = new HashMap<>();
            map.put("c", "work");
            map.put("a", "week_ranking");
            // The list is fetched with GET and the follow is sent with POST; the reply reaches
            // onSuccess under "1001".
            new HttpUtils().Get("1001", url, map, this);
        }else{
            // The list is cleared before TASK_NONETWORK is sent, so the tips view sees a null list.
            // refreshFinish ends the spinner here because no response will arrive.
            mDataList = null;
            handler.sendEmptyMessage(Constants.TASK_NONETWORK);
            mPullToRefreshLayout.refreshFinish(0);
        }

    }

    private void initView() {
        // The popup content is inflated once here and reused each time the share popup is shown.
        mPopupView = View.inflate(this, R.layout.view_popup_window, null);
        weixin_friend = (LinearLayout) mPopupView.findViewById(R.id.weixin_friend);
        weixin_friend.setOnClickListener(this);
        friend_circle = (LinearLayout) mPopupView.findViewById(R.id.friend_circle);
        friend_circle.setOnClickListener(this);
        qq_friend = (LinearLayout) mPopupView.findViewById(R.id.qq_friend);
        qq_friend.setOnClickListener(this);
        qzone = (LinearLayout) mPopupView.findViewById(R.id.qzone);
        qzone.setOnClickListener(this);
        //加载数据
        mPullToRefreshLayout.autoRefresh();
        // The list is loaded only through onRefresh and onLoadMore, which both go to initData.
        mPullToRefreshLayout.setOnRefreshListener(this);
    }

    private View.OnClickListener leftCilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.title_left_imageview) {
                finish();
            }
            if (v.getId() == R.id.title_right_imageview) {
                // The icon fades in first; when the popup is dismissed, its listener fades the
                // icon out again.
                propetyAnim(mIvAll);
                mPopupWindow = showPopWindow(v, mPopupView, WeekRankingActivity.this,mIvAll);
            }
        }
    };

    private void showCustomWaitProgessDialog() {
        // Created on first use and reused until it is dismissed.
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }

        progressDialog.show();
    }

    private void dismissCustomWaitProgessDialog() {

        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes the next show build a fresh dialog.
            progressDialog = null;
        }
    }

    /*****************************
     * 分享
     ********************************/
    private void regToQQ() {
        mTencent = Tencent.createInstance(Q_APPID, this);//第一个参数为AppId，第二个参数为Context
    }

    private void regToWx() {
        api = WXAPIFactory.createWXAPI(this, W_APPID, true);
        // The app is registered with its id before any sendReq call.
        api.registerApp(W_APPID);// 注册app到微信
    }

    @Override
    public void onStart() {
        super.onStart();
        regToQQ();
        regToWx();
    }

    // 发送到微信好友或朋友圈
    private void shareweiChat(int flags) {
        // Without WeChat installed, only a toast is shown and no request is sent.
        if (!api.isWXAppInstalled()) {
            ToastUtils.toastShow(this, "您还未安装微信", Toast.LENGTH_SHORT);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://www.stepbooks.example/";
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = getResources().getString(R.string.app_name) + "分享";
            msg.description = share_content;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds, as a string, serves as the transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // flags 0 selects a chat session and any other value selects the timeline; onClick
            // passes 0 for weixin_friend and 1 for friend_circle.
            req.scene = flags == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }
    }

    @Override
    public void onClick(View view) {
        // Each popup entry picks its target: WeChat chat or timeline through shareweiChat, QQ or
        // QZone through shareqq.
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

    // 发送至QQ或QQ空间
    private void shareqq(Boolean flag) {
        // The "not installed" toast appears only when the session is valid and getOpenId returns
        // null; in every other state the share goes ahead.
        if (mTencent.isSessionValid() && mTencent.getOpenId() == null) {
            ToastUtils.toastShow(WeekRankingActivity.this, "您还未安装QQ", Toast.LENGTH_SHORT);
        } else {
            final Bundle params = new Bundle();
            params.putInt("req_type", 6);
            params.putString("title", "来自" + getResources().getString(R.string.app_name) + "的分享");
            params.putString("summary", share_content);
            params.putString("appName", getResources().getString(R.string.app_name));
            // flag is true only for the qzone entry; without "cflag" the share goes to a QQ chat.
            if (flag) {
                // 分享到QQ空间
                params.putInt("cflag", 1);
            }
            // A new ShareListener receives the outcome of this share.
            mTencent.shareToQQ(this, params, new ShareListener());
        }
    }

    /**
     * Reports cancel, success or error of a QQ share as a toast and ignores the arguments.
     */
    private class ShareListener implements IUiListener {

        @Override
        public void onCancel() {
            ToastUtils.toastShow(WeekRankingActivity.this, "分享取消", Toast.LENGTH_SHORT);
        }

        @Override
        public void onComplete(Object arg0) {
            ToastUtils.toastShow(WeekRankingActivity.this, "分享成功", Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(UiError arg0) {
            ToastUtils.toastShow(WeekRankingActivity.this, "分享出错", Toast.LENGTH_SHORT);
        }

    }

    /**
     * Builds a full-screen popup from view, shows it at the top of parent's window and keeps it in
     * the static mPop. The same instance is returned and stored in mPopupWindow. Each call creates
     * a new window with fresh listeners on the reused view.
     */
    public static PopupWindow showPopWindow(View parent, View view, Context context, final ImageView iv_all) {
        mPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPop.setOutsideTouchable(true);
        mPop.setFocusable(true);
        // A transparent background is set together with outside-touchable and focusable, so the
        // window can be dismissed from outside touches and the back key.
        mPop.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPop.setAnimationStyle(R.style.AnimBottom);
        mPop.showAtLocation(parent, Gravity.TOP, 0, 0);
        // Making the content focusable in touch mode lets the key listener below receive the back
        // key.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Fades the icon out and clears mPop, so the touch listener's null check treats
                // the popup as gone.
                propetyAnim2(iv_all);
                mPop = null;
            }
        });


        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back dismisses the popup and consumes the key, so the activity does not also
                    // handle it.
                    mPop.dismiss();
                    return true;
                }
                return false;
            }

        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch reaching the content view dismisses a showing popup; returning false
                // leaves the event to normal handling.
                if (mPop != null && mPop.isShowing()) {
                    mPop.dismiss();
                }
                return false;
            }
        });
        return mPop;
    }

    private void propetyAnim(ImageView  iv) {
        // Alpha rises from 0 to 1 over 500 ms through the listed steps; the view is made visible
        // right after the start, so the fade is seen from the beginning.
        ObjectAnimator animator = ObjectAnimator.ofFloat(iv, "alpha", 0.0f, 0.2f, 0.5f, 0.7f, 0.9f, 1f).setDuration(500);
        animator.setRepeatCount(0);
        animator.start();
        iv.setVisibility(View.VISIBLE);
    }

    public  static void propetyAnim2(final ImageView  iv) {
        // Alpha falls from 1 to 0 over 500 ms; the view becomes GONE only in onAnimationEnd, so
        // the fade finishes before the icon leaves the layout.
        ObjectAnimator animator = ObjectAnimator.ofFloat(iv, "alpha", 1f, 0.9f, 0.7f, 0.5f, 0.2f, 0.0f).setDuration(500);
        animator.setRepeatCount(0);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                iv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /*************************************
     * 平台接口
     *************************************/
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        (new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The one-second delayed message runs on the main thread; the layout passed in
                // replaces the field, so refreshFinish targets the one that was pulled.
                mPullToRefreshLayout = pullToRefreshLayout;
                // A refresh resets the selection offset used by initListView to 0.
                pageSize = 10;
                initData();
            }
        }).sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        (new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mPullToRefreshLayout = pullToRefreshLayout;
                // The request sent is the same as for a refresh; only the selection offset
                // changes. For example, 10 becomes 20, so the list later selects position 10.
                pageSize = pageSize + 10;
                initData();
                // The load-more indicator ends as soon as the request is started, without waiting
                // for the reply.
                mPullToRefreshLayout.loadmoreFinish(0);

            }
        }).sendEmptyMessageDelayed(0, 1000);

    }

    /*************************************
     * 列表接口
     *************************************/
    @Override
    public void onSuccess(String result, String code) {

        switch (code) {
            case "1001"://列表
                LogUtils.d(this.getClass().getName(), "onSuccess：" + code + ":" + result);
                // TASK_COMPLETED is sent before parsing, so the list is made visible even when the
                // body then fails to parse.
                handler.sendEmptyMessage(Constants.TASK_COMPLETED);
                try {
                    JSONObject jsonObj = JSON.parseObject(result);
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    // 没有data（出错的回复）按空列表算
                    mDataList = JSON.parseArray(jsonArray == null ? "[]" : jsonArray.toString(), WeekRanKingInfo.class);

                    // 适配数据
                    initListView();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse failure the previous mDataList and adapter stay, and the refresh
                    // ends with status 1.
                    mPullToRefreshLayout.refreshFinish(1);
                }
                break;
            case "1002"://关注

                LogUtils.d(this.getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    // A status other than "fail" or "ok" matches neither branch and gives no
                    // feedback.
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        ToastUtils.toastShow(this, jsonObject.getString("data"), Toast.LENGTH_SHORT);

                        Intent intent = new Intent(this, SearchAddFriendsActivity.class);
                        intent.putExtra("head_title", "书友");
                        // String concatenation turns a null attention_id into the text "null".
                        intent.putExtra("friends_id", attention_id+"");
                        startActivity(intent);
                        // This screen closes after opening the friend page, so going back does not
                        // return to the ranking.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;


        }
    }

    private void initListView() {
        // Each list response builds a new adapter; it gets handler so a row can send message 10
        // for a follow.
        mAdapter = new WeekRanKingAdapter(this, mDataList, handler);
        mListView.setAdapter(mAdapter);
        // With pageSize 10 this selects position 0; each load-more moves the selection 10 rows
        // down.
        mListView.setSelection(pageSize - 10);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Pull-to-refresh ends once the list is bound (onError and an unparsable body end it too).
        mPullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onError(String errorMsg, String code) {
        // Any failed request, including a follow, hides the list and shows the error state; a
        // refresh in progress is ended (refreshFinish does nothing when none is).
        handler.sendEmptyMessage(Constants.TASK_FAILED);
        mPullToRefreshLayout.refreshFinish(1);
    }

}
