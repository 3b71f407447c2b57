/*
 * Shows today's step count with distance, calories, minutes and progress toward a daily target,
 * plus a recommended book, a banner image and share buttons. When started, and unless the step
 * switch preference is "0", it binds StepService and exchanges Messenger messages. Each reply
 * updates the views and schedules another request 500 ms later, forming a polling loop that onStop
 * breaks by removing pending requests and clearing messenger. On resume, two HTTP posts fetch the
 * book and the banner, and onSuccess routes their results by request flag. Sharing goes through
 * the WeChat and QQ SDKs registered in onStart, from a full-screen popup opened by the share icon.
 */
package com.talvanex.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.talvanex.R;
import com.talvanex.project.readbooks.activity.BookDetailsActivity;
import com.talvanex.project.rememberstep.activity.HistoryActivity;
import com.talvanex.project.rememberstep.activity.RulesActivity;
import com.talvanex.project.rememberstep.activity.WeekRankingActivity;
import com.talvanex.stepcounter.config.Constant;
import com.talvanex.stepcounter.service.StepService;
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.ToastUtils;
import com.talvanex.view.CircleProgressView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class TabFragmentB extends Fragment implements Handler.Callback, View.OnClickListener, HttpUtils.HttpCallback {
    /**
     * Used both as the log tag and as the argument key in newInstance.
     */
    private static String TAG = "TabFragmentB";
    /**
     * Delay in milliseconds between step requests to the service.
     */
    private long TIME_INTERVAL = 500;
    // 计步
    private CircleProgressView mCircleBar;
    private TextView text_step;
    private TextView text_kilometre;
    private TextView text_kcal;
    private TextView text_minute;

    private TextView mTvLookWeekRanking;
    private TextView mTvLookRules;
    private ImageView mIvBack;
    private LinearLayout mTvLookHistory;
    private LinearLayout m_ll_tuijian;
    private ImageView mIvAll;
    private TextView m_tv_goods_name;
    private TextView m_detail_job_name;
    private ImageView m_iv_jb;
    private TextView mTvTimeTitle;

    /**
     * Messenger to the step service, set in onServiceConnected and cleared in onStop; updateView
     * schedules the next poll only while it is non-null.
     */
    private Messenger messenger;
    /**
     * Reply channel handed to the service in replyTo. Its Handler is created at field
     * initialisation, on the thread constructing the fragment, and routes replies to
     * handleMessage.
     */
    private Messenger mGetReplyMessenger = new Messenger(new Handler(this));

    private ImageView mIvShare;
    private View mPopupView;
    private LinearLayout weixin_friend;
    private LinearLayout friend_circle;
    private LinearLayout qq_friend;
    private LinearLayout qzone;
    /**
     * Divisor for the progress percentage; onStart replaces it with the stored target when that is
     * a positive integer.
     */
    private int dailySteps = 10000;    // 每日目标步数
    private Handler delayHandler;
    private PopupWindow mPopupWindow;
    /**
     * Static, so it is shared across instances. showPopWindow sets it and dismissal clears it, and
     * the popup's key and touch listeners read it when they fire.
     */
    private static PopupWindow mPop;

    private IWXAPI api;
    private Tencent mTencent;
    private final String W_APPID = "WECHAT_APP_ID";
    private final String Q_APPID = "QQ_APP_ID";
    /**
     * Copied from the stepInfo preferences in onStart; step_switch decides whether the service is
     * bound and later unbound.
     */
    private String step_num = "";
    private String step_switch = "";
    private String notification_bar = "";
    /**
     * Endpoint for both HTTP posts in initData; the c and a parameters pick the data returned.
     */
    private String url = "https://www.talvanex.example/mobile/index.php";
    /**
     * Filled from the recommended book response and passed to BookDetailsActivity; empty until
     * that response arrives.
     */
    private String goods_id = "";
    /**
     * Text for both share channels; updateView rewrites it with the live step count.
     */
    private String share_content = "今天我走了0步！爱心计划，始于足下。快加入走路捐书吧。";
    private String share_img = "";

    /**
     * Stores type in the arguments under the key TAG.
     */
    public static TabFragmentB newInstance(String type) {
        TabFragmentB mFragment = new TabFragmentB();
        Bundle bundle = new Bundle();
        bundle.putString(TAG, type);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Both delayHandler and the reply messenger deliver to this callback. MSG_FROM_SERVER
        // carries a step count from the service; REQUEST_SERVER is the delayed poll.
        switch (msg.what) {
            case Constant.MSG_FROM_SERVER:
                updateView(msg);
                break;
            case Constant.REQUEST_SERVER:
                try {
                    // Requests are sent as MSG_FROM_CLIENT with replyTo set, so the service answers
                    // through mGetReplyMessenger.
                    Message msgl = Message.obtain(null, Constant.MSG_FROM_CLIENT);
                    msgl.replyTo = mGetReplyMessenger;
                    messenger.send(msgl);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // these plain Handlers.
        return false;
    }

    /**
     * Reads the step count from the reply's data bundle and derives every figure from it. For 8000
     * steps with the default 10000 target: 8000 × 0.5 × 0.001 = 4.0 km, 4.0 × 75 = 300 kcal, 8000
     * × 0.0125 = 100 minutes, and 8000 / 10000 × 100 = 80 percent progress.
     */
    private void updateView(Message msg) {
        int step = msg.getData().getInt("step");
        share_content = "今天我走了" + step + "步！爱心计划，始于足下。快加入走路捐书吧。";
        text_step.setText(step + "");

        // Half a metre per step, in kilometres; 1234 steps give 0.617, which the BigDecimal
        // HALF_UP rounding below shows as 0.62.
        double x = step * 0.5 * 0.001;
        BigDecimal b = new BigDecimal(x);
        double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        text_kilometre.setText(f1 + "");

        // Uses the unrounded x, so 1234 steps give 0.617 × 75 = 46.275, rounded to 46.
        double y = x * 75; // 多少卡路里；
        long y_l = Math.round(y);
        text_kcal.setText(y_l + "");

        // 0.0125 minutes per step is 80 steps a minute. Math.round of a double yields a long,
        // which is turned into an int through its string form; 1234 steps give 15.425, shown as
        // 15.
        double z = step * 0.0125; // 多少分钟；
        int z_int = Integer.valueOf(Math.round(z)+"");
        text_minute.setText(z_int + "");

        // The cast forces floating division; integer division would give 0 for any count below the
        // target. Counts above the target give values over 100, which are passed on unchanged.
        double l = step / (double) dailySteps;
        double l_d = l * 100;
        long l_z = Math.round(l_d);
        int index = Integer.parseInt(String.valueOf(l_z));
        mCircleBar.setProgress(index);
        // Schedules the next poll. REQUEST_SERVER asks the service again, and its reply calls this
        // method once more, so the loop runs every 500 ms while the fragment is started: onStop
        // clears messenger, so a reply still on its way then schedules nothing.
        if (messenger != null) {
            delayHandler.sendEmptyMessageDelayed(Constant.REQUEST_SERVER, TIME_INTERVAL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout, caches the views, wires click listeners and builds the share
        // popup's content once; the PopupWindow itself is only created on a share click.
        View view = inflater.inflate(R.layout.fragment_tab_b, container, false);
        mCircleBar = (CircleProgressView) view.findViewById(R.id.circleProgressbar);
        text_step = (TextView) view.findViewById(R.id.tv_text_step);
        text_kilometre = (TextView) view.findViewById(R.id.tv_text_kilometre);
        text_kcal = (TextView) view.findViewById(R.id.tv_text_kcal);
        text_minute = (TextView) view.findViewById(R.id.tv_text_minute);

        // Created here, on the main thread, so the delayed REQUEST_SERVER messages are handled
        // where the views can be touched.
        delayHandler = new Handler(this);

        mTvLookWeekRanking = (TextView) view.findViewById(R.id.tv_look_week_ranking);
        mTvLookWeekRanking.setOnClickListener(this);
        mTvLookRules = (TextView) view.findViewById(R.id.tv_look_rules);
        mTvLookRules.setOnClickListener(this);
        mTvLookHistory = (LinearLayout) view.findViewById(R.id.ll_look_history);
        mTvLookHistory.setOnClickListener(this);
        mIvBack = (ImageView) view.findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        m_ll_tuijian = (LinearLayout) view.findViewById(R.id.ll_tuijian);
        m_ll_tuijian.setOnClickListener(this);
        m_iv_jb = (ImageView) view.findViewById(R.id.iv_jb);

        // Calendar.MONTH counts from 0, hence the + 1 before the title is built from the device
        // clock.
        Calendar calendar = Calendar.getInstance();
        String month_txt = (calendar.get(Calendar.MONTH) + 1) + "";
        String day_txt = calendar.get(Calendar.DATE) + "";
        mTvTimeTitle = (TextView) view.findViewById(R.id.tv_time_title);
        mTvTimeTitle.setText(month_txt + "月" + day_txt + "日");
        mIvAll = (ImageView) view.findViewById(R.id.iv_all);
        mIvShare = (ImageView) view.findViewById(R.id.iv_share);
        mIvShare.setOnClickListener(this);

        // Popup content is inflated without a parent; its four share rows report to this
        // fragment's onClick.
        mPopupView = View.inflate(getActivity(), R.layout.view_popup_window, null);
        weixin_friend = (LinearLayout) mPopupView.findViewById(R.id.weixin_friend);
        weixin_friend.setOnClickListener(this);
        friend_circle = (LinearLayout) mPopupView.findViewById(R.id.friend_circle);
        friend_circle.setOnClickListener(this);
        qq_friend = (LinearLayout) mPopupView.findViewById(R.id.qq_friend);
        qq_friend.setOnClickListener(this);
        qzone = (LinearLayout) mPopupView.findViewById(R.id.qzone);
        qzone.setOnClickListener(this);
        m_tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
        m_detail_job_name = (TextView) view.findViewById(R.id.detail_job_name);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the book and banner are fetched again each time the tab comes
        // back to the foreground.
        initData();
    }

    /**
     * Posts two independent requests to the same url. The first argument, 1001 or 1002, comes back
     * as the flag in onSuccess and selects the handler there, so the order of the responses does
     * not matter.
     */
    private void initData() {
        /**
         * 推荐书籍
         */
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("c", "work");
        map.put("a", "books_rec");
        HttpUtils http = new HttpUtils();
        http.Post("1001", url, map, this);
        /**
         * 推荐走路label
         */
        HashMap<String, String> map_walk_banner = new HashMap<String, String>();
        map_walk_banner.put("c", "work");
        map_walk_banner.put("a", "walk_banner");
        HttpUtils http_walk_banner = new HttpUtils();
        http_walk_banner.Post("1002", url, map_walk_banner, this);
    }

    /**
     * Creates mTencent, which shareqq uses; onStart calls this before any share click can happen.
     */
    private void regToQQ(){
        mTencent = Tencent.createInstance(Q_APPID, getContext());
    }

    /**
     * Creates the WeChat API and registers the app id with it; shareweiChat relies on api being
     * set here.
     */
    private void regToWx(){
        api = WXAPIFactory.createWXAPI(getActivity(), W_APPID, true);
        api.registerApp(W_APPID);
    }

    @Override
    public void onStart(){
        super.onStart();
        // Preferences are read before the bind decision, so a changed switch or target takes
        // effect on the next start.
        SharedPreferences sp = getActivity().getSharedPreferences("stepInfo", Context.MODE_PRIVATE);
        step_switch = sp.getString("step_switch", "");
        step_num = sp.getString("step_num", "");
        notification_bar = sp.getString("notification_bar", "");
        // 目标步数不是大于0的整数时按10000步算
        try {
            int target = Integer.parseInt(step_num);
            dailySteps = target > 0 ? target : 10000;
        } catch (NumberFormatException e) {
            dailySteps = 10000;
        }
        // Only a step_switch of "0", in any letter case, skips the service; an empty or missing
        // value still binds it.
        if("0".equalsIgnoreCase(step_switch)){
        }else{
            setupService();
        }

        // The SDK handles are recreated on every start.
        regToQQ();
        regToWx();
    }

    /**
     * 设置计步模块
     */
    ServiceConnection conn = new ServiceConnection() {

        // Wraps the binder in a Messenger and sends the first MSG_FROM_CLIENT with replyTo set;
        // the reply reaches updateView and starts the polling loop.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                messenger = new Messenger(service);
                Message msg = Message.obtain(null,
                        Constant.MSG_FROM_CLIENT);
                msg.replyTo = mGetReplyMessenger;
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Leaves messenger as it is; only onStop clears it.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * 开启后台计步服务
     */
    private void setupService() {
        // Binds for messaging and also starts the service, so the service keeps running after
        // onStop unbinds. Any exception from either call is swallowed, which leaves messenger null
        // and no polling.
        Intent intent = new Intent(getActivity(), StepService.class);
        try {
            getActivity().bindService(intent, conn, Context.BIND_AUTO_CREATE);
            getActivity().startService(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // 停止轮询并解绑计步服务，onStart时重新绑定，连上后轮询重新开始
        delayHandler.removeMessages(Constant.REQUEST_SERVER);
        messenger = null;
        // Same condition as in onStart, so an unbind is attempted only when a bind was requested.
        if (!"0".equalsIgnoreCase(step_switch)) {
            getActivity().unbindService(conn);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dispatches by view id for both the fragment's views and the popup rows; the three list
     * screens get a head_title extra for their title bar.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_look_week_ranking:
                Intent intentWeekRankingActivity = new Intent(getActivity(), WeekRankingActivity.class);
                intentWeekRankingActivity.putExtra("head_title", "本周排名");
                startActivity(intentWeekRankingActivity);
                break;
            case R.id.tv_look_rules:
                Intent intentRulesActivity = new Intent(getActivity(), RulesActivity.class);
                intentRulesActivity.putExtra("head_title", "规则");
                startActivity(intentRulesActivity);
                break;
            case R.id.ll_look_history:
                Intent intentHistoryActivity = new Intent(getActivity(), HistoryActivity.class);
                intentHistoryActivity.putExtra("head_title", "查看历史");
                startActivity(intentHistoryActivity);
                break;
            case R.id.iv_back:
                // Selects tab 0 through the host's bottom bar, so the bar and the content agree.
                ((BottomNavigationBar) getActivity().findViewById(R.id.bottom_navigation_bar)).selectTab(0);
                break;
            case R.id.ll_tuijian:
                Intent intent = new Intent(getActivity(), BookDetailsActivity.class);
                intent.putExtra("head_title", "图书详情");
                intent.putExtra("goods_id", goods_id);
                intent.putExtra("order_type", "1");
                startActivity(intent);
                break;
            // The WeChat rows pass 0 for a chat and 1 for the timeline; the QQ rows pass whether
            // the target is qzone.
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
            // Fades mIvAll in, then shows the popup anchored to the clicked icon; the popup's
            // dismiss listener fades mIvAll out again.
            case R.id.iv_share:
                propetyAnim(mIvAll);
                mPopupWindow = showPopWindow(v, mPopupView, getActivity(), mIvAll);
                break;
            default:
                break;
        }
    }

    /**
     * 分享给微信好友
     */
    private void shareweiChat(int flag){
        // Checks for the WeChat app first and only shows a toast when it is missing.
        if (!api.isWXAppInstalled()) {
            ToastUtils.toastShow(getActivity(), "您还未安装微信", Toast.LENGTH_SHORT);
        } else{
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://www.talvanex.example/";
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = getResources().getString(R.string.app_name) + "分享";
            msg.description = share_content;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // 0 selects a chat session; any other flag selects the timeline.
            req.scene = flag==0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }
    }

    /**
     * QQ分享
     */
    private void shareqq(Boolean flag) {
        // The toast shows only when the session is valid but has no open id; in every other case
        // the share is sent.
        if (mTencent.isSessionValid()
                && mTencent.getOpenId() == null) {
            ToastUtils.toastShow(getActivity(), "您还未安装QQ", Toast.LENGTH_SHORT);
        } else {
            final Bundle params = new Bundle();
            params.putInt("req_type", 6);
            params.putString("title", "来自" + getResources().getString(R.string.app_name) + "的分享");
            params.putString("summary", share_content);
            params.putString("appName", getResources().getString(R.string.app_name));
            // Only the qzone button passes true, which adds the cflag entry.
            if(flag){
                params.putInt("cflag", 1);
            }
            // A new ShareListener receives the outcome; onActivityResult forwards the result data
            // to another one as well.
            mTencent.shareToQQ(getActivity(), params, new ShareListener());
        }
    }

    /**
     * 窗口的显示
     */
    public static PopupWindow showPopWindow(View parent, View view, Context context, final ImageView iv_all) {
        // Full screen, drawn from the top of the window, and both focusable and outside-touchable,
        // so back presses and outside touches can dismiss it.
        mPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPop.setOutsideTouchable(true);
        mPop.setFocusable(true);
        // A non-null background drawable is what lets outside-touch dismissal work on older
        // platform versions; transparency keeps it invisible.
        mPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPop.setAnimationStyle(R.style.AnimBottom);
        mPop.showAtLocation(parent, Gravity.TOP, 0, 0);

        // The content view takes focus so that the key listener below receives the back key.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                propetyAnim2(iv_all);
                // Clearing the static reference keeps the touch listener from dismissing a popup
                // that is already gone.
                mPop = null;
            }
        });
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // mPop is read when the key arrives, not captured, so this dismisses whichever
                    // popup is current.
                    mPop.dismiss();
                    return true;
                }
                return false;
            }
        });
        // A touch that reaches the root view dismisses the popup; returning false does not consume
        // the event.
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

    /**
     * 透明度渐变动画
     */
    private void propetyAnim(ImageView iv) {
        // Fades from fully transparent to opaque in 500 ms. Visibility is set right after start,
        // so the view appears at alpha 0 and brightens.
        ObjectAnimator animator = ObjectAnimator.ofFloat(iv, "alpha", 0.0f, 0.2f, 0.5f, 0.7f, 0.9f, 1.000f);
        animator.setDuration(500);
        animator.setRepeatCount(0);
        animator.start();
        iv.setVisibility(View.VISIBLE);
    }

    /**
     * Reverse fade over 500 ms; the view is hidden only when the animation ends, so it stays
     * visible during the fade.
     */
    public static void propetyAnim2( final ImageView iv) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(iv, "alpha", 1.000f, 0.9f, 0.7f, 0.5f, 0.2f, 0f);
        animator.setDuration(500);
        animator.setRepeatCount(0);
        animator.start();

        // The listener is attached after start, which still works because the end is reported on a
        // later frame.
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

    /**
     * QQ分享回调函数
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the QQ SDK, which reports a QQ share's outcome to the
        // new ShareListener.
        IUiListener myListener = new ShareListener();
        Tencent.onActivityResultData(requestCode, resultCode, data, myListener);
    }
    /**
     * Turns the three QQ SDK outcomes into short toasts; used both for shareToQQ and for the
     * result forwarded in onActivityResult.
     */
    private class ShareListener implements IUiListener {
        @Override
        public void onCancel() {
            ToastUtils.toastShow(getActivity(), "分享取消", Toast.LENGTH_SHORT);
        }

        @Override
        public void onComplete(Object arg0) {
            ToastUtils.toastShow(getActivity(), "分享成功", Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(UiError arg0) {
            ToastUtils.toastShow(getActivity(), "分享出错", Toast.LENGTH_SHORT);
        }
    }
    /**
     * Runs with each response. A code of "ok" updates the views, "fail" toasts the server's error
     * text, and any other code changes nothing. Parse errors are only printed.
     */
    @Override
    public void onSuccess(String result, String flag) {
        switch (flag) {
            // 获取我的推荐书籍数据接口
            case "1001":
                LogUtils.d(getClass().getName(), "onSuccess：" + flag + ":" + result);

                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(getActivity(), jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Each element overwrites the same views and fields, so the last book in
                        // data wins; an empty array leaves earlier values in place.
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject dataObject = JSON.parseObject(jsonArray.get(i).toString());
                            m_tv_goods_name.setText(dataObject.getString("goods_name"));
                            m_detail_job_name.setText(dataObject.getString("goods_jingle"));
                            goods_id = dataObject.getString("goods_id");
                            share_img = dataObject.getString("goods_image");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // 获取走路banner图片接口
            case "1002":
                LogUtils.d(getClass().getName(), "onSuccess：" + flag + ":" + result);

                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);

                    String status = jsonObject.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(getActivity(), jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        // 远程图片
                        String data = jsonObject.getString("data");
                        ImageOptions imageOptions = new ImageOptions.Builder()
                                .setCrop(true)
                                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                .setLoadingDrawableId(R.mipmap.default_jb)
                                .setFailureDrawableId(R.mipmap.default_jb)
                                .setUseMemCache(true) //设置使用LruCache内存缓存
                                .setIgnoreGif(false)
                                .build();
                        x.image().bind(m_iv_jb, data, imageOptions);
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
     * Failures are ignored, so the views keep whatever they showed before.
     */
    @Override
    public void onError(String mMessage, String flag) {

    }
}
