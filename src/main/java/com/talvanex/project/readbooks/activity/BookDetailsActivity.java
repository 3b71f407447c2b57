/*
 * Shows one book's details and lets the user share it, record it, donate it or buy it. onCreate
 * injects the views, shows a wait dialog and reads the login values from the "loginUser"
 * preferences and the title, goods_id, order_type and child_id extras from the launching intent.
 * It then posts two requests to the same endpoint, tagged "1001" for details and "1002" for
 * recommendations, and onSuccess switches on that tag to fill the views. Clicks bound through
 * @Event go to getEvent; the four entries of the share popup go to onClick, which uses the SDK
 * handles created in onStart. A logged-out donate or buy click opens LoginActivity with request
 * code 0, and onActivityResult reloads the data when it returns.
 */
package com.talvanex.project.readbooks.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talvanex.R;
import com.talvanex.base.BaseActivity;
import com.talvanex.bean.ChildrenInfo;
import com.talvanex.dialog.CustomWaitDialog;
import com.talvanex.project.personalcenter.activity.LoginActivity;
import com.talvanex.project.personalcenter.activity.PersonalActivity;
import com.talvanex.project.personalcenter.adapter.BannerAdapter;
import com.talvanex.project.readbooks.adapter.RecAdapter;
import com.talvanex.project.readbooks.bean.GoodsInfo;
import com.talvanex.project.readbooks.bean.RecInfo;
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.ToastUtils;
import com.talvanex.view.GoTopScrollView;
import com.talvanex.view.SquareLayout;
import com.talvanex.view.TitleBarView;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;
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

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 书籍详细界面
 */
@ContentView(R.layout.activity_book_details)
public class BookDetailsActivity extends BaseActivity implements HttpUtils.HttpCallback, View.OnClickListener {
    /**
     * Tag passed to LogUtils for every debug line in this screen.
     */
    private static final String TAG = "BookDetailsActivity";
    @ViewInject(R.id.wv_body)
    private WebView mWvBody;
    @ViewInject(R.id.iv_books)
    private ImageView mIvBooks;
    @ViewInject(R.id.tv_walknum)
    private TextView mLlWalknum;
    @ViewInject(R.id.tv_price)
    private TextView mTvPrice;
    @ViewInject(R.id.tv_title)
    private TextView mTvTitle;
    @ViewInject(R.id.btn_donate)
    private Button mBtnDonate;
    @ViewInject(R.id.btn_buy)
    private Button mBtnBuy;
    @ViewInject(R.id.ll_share)
    private LinearLayout mLlShare;
    @ViewInject(R.id.ll_call_us)
    private LinearLayout mLlCallUs;
    @ViewInject(R.id.ll_collection)
    private LinearLayout mLlCollection;
    @ViewInject(R.id.iv_all)
    private ImageView mIvAll;
    /**
     * Holds the window returned by showPopWindow, which is the same object stored in the static
     * mPop.
     */
    private PopupWindow mPopupWindow;
    /**
     * Filled from the "head_title" extra in initData, and initTitle reads it, so initData has to
     * run before initTitle.
     */
    private String title = "";
    private View mPopupView;
    private LinearLayout weixin_friend;
    private LinearLayout friend_circle;
    private LinearLayout qq_friend;
    private LinearLayout qzone;
    private ImageView mIvBack;
    /**
     * Reused for the launch intent and for every outgoing intent, so after any navigation click it
     * no longer refers to the intent that started this screen.
     */
    private Intent intent = null;
    private Bundle bundle = null;
    /**
     * Single endpoint for every request; the "c" and "a" parameters select the server action.
     */
    private String url = "https://www.bookshare.example/mobile/index.php";
    private String goods_id = "";
    /**
     * Slide image URLs for the banner, cleared and refilled on each successful "1001" reply and
     * handed to BannerAdapter.
     */
    private List<String> mImageList = new ArrayList<>();
    @ViewInject(R.id.roll_view_pager)
    private RollPagerView mRollViewPager;
    /**
     * Static so that the static showPopWindow and its anonymous listeners share one window; the
     * dismiss listener sets it to null.
     */
    private static PopupWindow mPop;
    private IWXAPI api;
    private final String W_APPID = "YOUR_WECHAT_APP_ID";
    private final String Q_APPID = "YOUR_QQ_APP_ID";
    private Tencent mTencent;//qq分享
    /**
     * These three come from preferences in initData; an empty member_id is how donate and buy
     * detect a user who is not logged in.
     */
    private String member_mobile = "";
    private String member_id = "";
    private String key = "";
    @ViewInject(R.id.content_view)
    private GridView mGvRec;
    private List<RecInfo> mRecList;
    private RecAdapter mRecAdapter;
    /**
     * "1" hides the donate button and "2" hides the buy button; any other value, including null,
     * leaves both visible.
     */
    private String order_type = "";
    private String child_id = "";
    @ViewInject(R.id.sv_content)
    private GoTopScrollView goTopScrollview;
    @ViewInject(R.id.iv_totop)
    private ImageView m_iv_totop;
    @ViewInject(R.id.ll_layout)
    private SquareLayout m_ll_layout;
    /**
     * Created lazily and set to null on dismiss, so each show after a dismiss builds a new dialog.
     */
    private CustomWaitDialog progressDialog;
    private GoodsInfo info;
    private ChildrenInfo child_info;
    /**
     * Default share text, replaced with the book name and step count once the details reply
     * arrives.
     */
    private String share_content = "你走路，我捐书，爱心计划，始于足下！";
    /**
     * Stays empty until the details reply sets it; QQ sharing sends it as the image URL.
     */
    private String share_img = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills every @ViewInject field; any access to those fields before this line finds null.
        x.view().inject(this);

        // Shown before the requests are posted so that onSuccess or onError can dismiss it when a
        // reply comes back.
        showCustomWaitProgessDialog();

        // Must come before initTitle and initView, which read title and order_type set here.
        initData();
        initTitle();
        initView();
    }

    private void initView() {
        //目的为了监听向上滚动的图片显示与隐藏
        goTopScrollview.setScrollListener(m_iv_totop);

        // The popup content is inflated once and reused each time the panel opens; its four
        // entries report to this activity's onClick.
        mPopupView = View.inflate(this, R.layout.view_popup_window, null);
        weixin_friend = (LinearLayout) mPopupView.findViewById(R.id.weixin_friend);
        weixin_friend.setOnClickListener(this);
        friend_circle = (LinearLayout) mPopupView.findViewById(R.id.friend_circle);
        friend_circle.setOnClickListener(this);
        qq_friend = (LinearLayout) mPopupView.findViewById(R.id.qq_friend);
        qq_friend.setOnClickListener(this);
        qzone = (LinearLayout) mPopupView.findViewById(R.id.qzone);
        qzone.setOnClickListener(this);
        // The literal is on the left, so a missing order_type extra (null) matches neither branch.
        // For example, order_type "2" removes the buy button and leaves only donate.
        if ("2".equals(order_type)) {
            mBtnBuy.setVisibility(View.GONE);
        }
        if ("1".equals(order_type)) {
            mBtnDonate.setVisibility(View.GONE);
        }
    }

    private void initData() {
        // A key that is missing from the preferences yields "", which the donate and buy checks
        // treat as not logged in.
        SharedPreferences sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        member_mobile = sp.getString("member_mobile", "");
        member_id = sp.getString("member_id", "");
        key = sp.getString("key", "");
        LogUtils.d(TAG, member_id + member_mobile);

        intent = getIntent();
        title = intent.getStringExtra("head_title");
        goods_id = intent.getStringExtra("goods_id");
        order_type = intent.getStringExtra("order_type");
        child_id = intent.getStringExtra("child_id");
        LogUtils.d(TAG, "goods_id:" + goods_id);

        HashMap<String, String> map = new HashMap<>();
        map.put("c", "books");
        map.put("a", "get_books_details");
        map.put("goods_id", goods_id);
        // The tag string comes back as the code argument of onSuccess, which routes the reply. The
        // two requests are independent, so their replies can arrive in either order.
        new HttpUtils().Post("1001", url, map, this);
        HashMap<String, String> mapRec = new HashMap<>();
        mapRec.put("c", "books");
        mapRec.put("a", "get_goods_rec");
        // The recommendation request carries no goods_id, so the list does not depend on which
        // book is shown.
        new HttpUtils().Post("1002", url, mapRec, this);
    }

    private void initTitle() {
        // One listener serves both title icons and tells them apart by view id.
        new TitleBarView(this).setLeftImageRes(R.drawable.btn_back).setLeftTextOrImageListener(leftCilckListener)
                .setMiddleTitleText(title).setRightImageRes(R.mipmap.mine).setRightTextOrImageListener(leftCilckListener);
    }

    /**
     * 显示自定义等待进度条对话框<br>
     */
    private void showCustomWaitProgessDialog() {
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    /**
     * 隐藏 自定义等待进度条对话框<br>
     */
    private void dismissCustomWaitProgessDialog() {
        // The null check makes a repeated dismiss do nothing, so several replies can each call
        // this.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Event({R.id.ll_share, R.id.ll_call_us, R.id.ll_collection, R.id.btn_donate, R.id.btn_buy})
    private void getEvent(View view) {
        // Handles the views listed in the @Event annotation above, routing each by its id.
        switch (view.getId()) {
            case R.id.ll_share:
                // Fades mIvAll in before the panel opens; the popup's dismiss listener fades it
                // out again.
                propetyAnim(mIvAll);
                mPopupWindow = showPopWindow(view, mPopupView, this, mIvAll);
                break;
            case R.id.ll_call_us:
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:10000000000"));
                startActivity(intent);
                break;
            case R.id.ll_collection:
                // Records a footprint for this member and book; the reply returns under tag "1003"
                // and its server message is shown as a toast.
                HashMap<String, String> mapFootprint = new HashMap<>();
                mapFootprint.put("c", "member");
                mapFootprint.put("a", "my_footprint_add");
                mapFootprint.put("member_id", member_id);
                mapFootprint.put("goods_id", goods_id);
                new HttpUtils().Post("1003", url, mapFootprint, this);
                dismissCustomWaitProgessDialog();
                break;
            case R.id.btn_donate:
                // The caller name goes under "action" and request code 0 is what onActivityResult
                // matches to reload the login data. The method returns here, so no order screen
                // opens until the user clicks again.
                if ("".equals(member_id)) {
                    intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    bundle = new Bundle();
                    bundle.putString("action", "BookDetailsActivity");
                    bundle.putString("head_title", "登录");
                    intent.putExtras(bundle);
                    // 回调传参
                    startActivityForResult(intent, 0);
                    return;
                }
                // Donate passes child_id from the launch intent, while buy passes only goods_id.
                intent = new Intent(this, DonateActivity.class);
                intent.putExtra("head_title", "确认订单");
                intent.putExtra("goods_id", goods_id);
                intent.putExtra("child_id", child_id);
                startActivity(intent);
                break;
            case R.id.btn_buy:
                if ("".equals(member_id)) {
                    intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    bundle = new Bundle();
                    bundle.putString("action", "BookDetailsActivity");
                    bundle.putString("head_title", "登录");
                    intent.putExtras(bundle);
                    // 回调传参
                    startActivityForResult(intent, 0);
                    return;
                }
                intent = new Intent(this, BuyActivity.class);
                intent.putExtra("head_title", "确认订单");
                intent.putExtra("goods_id", goods_id);
                startActivity(intent);
                break;
            case R.id.iv_totop:
                //将焦点返回顶部
                m_ll_layout.setFocusable(true);
                m_ll_layout.setFocusableInTouchMode(true);
                m_ll_layout.requestFocus();
                break;
        }
    }

    /**
     * Builds the Tencent handle that shareqq depends on.
     */
    private void regToQQ() {
        mTencent = Tencent.createInstance(Q_APPID, this);
    }

    /**
     * Creates the IWXAPI handle and registers the app id, which shareweiChat needs before it can
     * send.
     */
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(this, W_APPID, true);
        api.registerApp(W_APPID);
    }

    @Override
    public void onStart() {
        // onStart runs every time the screen becomes visible, so both SDK handles are rebuilt on
        // each return and always exist before the user can open the share panel.
        super.onStart();
        regToQQ();
        regToWx();
    }

    private void shareweiChat(int flag) {
        // Ends with a toast when the client app is absent, so no request is built.
        if (!api.isWXAppInstalled()) {
            ToastUtils.toastShow(this, "您还未安装微信", Toast.LENGTH_SHORT);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            // The shared link is fixed and the same for every book; only the description carries
            // this book's name.
            webpage.webpageUrl = "http://www.bookshare.example/";
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = getResources().getString(R.string.app_name) + "分享";
            msg.description = share_content;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction id, so successive
            // requests get distinct ids.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // onClick passes 0 for the friend entry, which selects the chat session, and 1 for the
            // circle entry, which selects the timeline.
            req.scene = flag != 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        }
    }

    /**
     * Turns the QQ share outcome into a toast for cancel, success or error; shareqq creates a new
     * one for each share.
     */
    private class ShareListener implements IUiListener {
        @Override
        public void onCancel() {
            ToastUtils.toastShow(BookDetailsActivity.this, "分享取消", Toast.LENGTH_SHORT);
        }

        @Override
        public void onComplete(Object arg0) {
            ToastUtils.toastShow(BookDetailsActivity.this, "分享成功", Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(UiError arg0) {
            ToastUtils.toastShow(BookDetailsActivity.this, "分享出错", Toast.LENGTH_SHORT);
        }
    }

    // 分享qq
    private void shareqq(Boolean flag) {
        if (mTencent.isSessionValid() && mTencent.getOpenId() == null) {
            ToastUtils.toastShow(this, "您还未安装QQ", Toast.LENGTH_SHORT);
        } else {
            final Bundle params = new Bundle();
            params.putInt("req_type", 6);
            params.putString("title", "来自" + getResources().getString(R.string.app_name) + "的分享");
            params.putString("summary", share_content);
            params.putString("imageUrl", share_img);
            params.putString("appName", getResources().getString(R.string.app_name));
            // The qzone entry passes true and the qq_friend entry passes false, so only the qzone
            // entry adds this flag.
            if (flag) {
                // 分享到QQ空间
                params.putInt("cflag", 1);
            }
            mTencent.shareToQQ(this, params, new ShareListener());
        }
    }

    /**
     * Builds a full-screen window over the parent anchored at the top, stores it in the static
     * mPop and returns it; iv_all is faded out when the window closes.
     */
    public static PopupWindow showPopWindow(View parent, View view, Context context, final ImageView iv_all) {

        mPop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mPop.setOutsideTouchable(true);
        mPop.setFocusable(true);
        // Gives the window a transparent background drawable (color 0) alongside the outside-touch
        // setting above.
        mPop.setBackgroundDrawable(new ColorDrawable(0));
        mPop.setAnimationStyle(R.style.AnimBottom);//设置显示隐藏动画
        mPop.showAtLocation(parent, Gravity.TOP, 0, 0);
        // The content view must be focusable to receive the back key in the key listener below.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Fades iv_all out and clears mPop, so the next open builds a fresh window rather than
        // reusing this one.
        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                propetyAnim2(iv_all);
                mPop = null;
            }
        });
        // Returns true for the back key so the activity does not also handle it and close; other
        // keys pass through.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isDown = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mPop.dismiss();
                    isDown = true;
                }
                return isDown;
            }
        });
        // A touch that reaches the content view itself, rather than being consumed by a share
        // entry's click listener, closes the window. Returning false leaves the event to normal
        // handling.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((mPop != null) && mPop.isShowing()) {
                    mPop.dismiss();
                }
                return false;
            }
        });
        return mPop;
    }

    private void propetyAnim(final ImageView iv) {
        // Raises alpha from 0 to 1 over 500 ms through fixed keyframes, with no repeat.
        ObjectAnimator animator = ObjectAnimator.ofFloat(iv, "alpha", 0f, 0.2f, 0.5f, 0.7f, 0.9f, 1f);
        animator.setDuration(500);
        animator.setRepeatCount(0);
        animator.start();
        // Made visible right after the start; the animation begins at alpha 0, so the image fades
        // in rather than appearing at once.
        iv.setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of propetyAnim; the image is set GONE only in onAnimationEnd, after the fade has
     * finished.
     */
    public static void propetyAnim2(final ImageView iv) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(iv, "alpha", 1f, 0.9f, 0.7f, 0.5f, 0.2f, 0f);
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

    /**
     * Left icon closes this screen; right icon opens the personal center with its title extra.
     */
    private View.OnClickListener leftCilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.title_left_imageview) {// 退出
                finish();
            }
            if (v.getId() == R.id.title_right_imageview) {// 个人中心
                intent = new Intent(BookDetailsActivity.this, PersonalActivity.class);
                intent.putExtra("head_title", "个人中心");
                startActivity(intent);
            }
        }
    };

    /**
     * Every reply has the same envelope: "code" is "fail" (the "error" text is shown) or "ok" (the
     * "data" is used), and any other value is ignored. A JSONException is printed and the dialog
     * is still dismissed after the switch.
     */
    @Override
    public void onSuccess(String result, String code) {
        switch (code) {
            case "1001":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObj = JSON.parseObject(result);
                    String status = jsonObj.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(this, jsonObj.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        String data = jsonObj.getString("data");

                        JSONObject dataObj = JSON.parseObject(data);
                        // For example, goods_name "A", goods_price "12" and walknum "5000" show as
                        // 《A》, ¥12 and 需5000步.
                        mTvTitle.setText("《" + dataObj.getString("goods_name") + "》");
                        mTvPrice.setText("¥" + dataObj.getString("goods_price"));
                        mLlWalknum.setText("需" + dataObj.getString("walknum") + "步");

                        // Later shares use this text; a share made before the reply arrives still
                        // sends the default text.
                        share_content = "《" + dataObj.getString("goods_name") + "》，仅需" + dataObj.getString("walknum") + "步兑换。";
                        share_img = dataObj.getString("goods_image");

                        // The WebView is configured each time details arrive, before the body HTML
                        // is loaded into it.
                        WebSettings webSettings = mWvBody.getSettings();
                        webSettings.setJavaScriptEnabled(true);//JS支持
                        webSettings.setAllowContentAccess(true);
                        webSettings.setAppCacheEnabled(false);//缓存
                        webSettings.setBuiltInZoomControls(false);
                        webSettings.setUseWideViewPort(true);
                        webSettings.setLoadWithOverviewMode(true);
                        // 自适应浏览器
                        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        // The body arrives as an HTML string and is loaded with a null base URL
                        // rather than fetched from a link.
                        mWvBody.loadDataWithBaseURL(null, dataObj.getString("mobile_body"), "text/html", "utf-8", null);

                        // A non-empty goods_slide swaps the single image for the banner; an empty
                        // one shows goods_image in mIvBooks instead.
                        JSONArray jsonArray = dataObj.getJSONArray("goods_slide");
                        if (jsonArray.size() > 0) {
                            if (mImageList != null) {
                                mImageList.clear();
                            }
                            if (jsonArray.size() > 0) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    LogUtils.d(getClass().getName(), "img_url：" + jsonArray.get(i).toString());
                                    // Each element is parsed again from its string form to read
                                    // its "image" field; one URL per slide.
                                    JSONObject imgObj = JSON.parseObject(jsonArray.get(i).toString());
                                    mImageList.add(imgObj.getString("image"));
                                }
                                mIvBooks.setVisibility(View.GONE);
                                mRollViewPager.setVisibility(View.VISIBLE);
                                //设置切换动画时长
                                mRollViewPager.setAnimationDurtion(500);
                                //设置圆点指示器颜色
                                mRollViewPager.setHintView(new ColorPointHintView(this, Color.RED, Color.GRAY));

                                // A new adapter is built on every reply over the refilled list,
                                // and the pager is then told to refresh.
                                mRollViewPager.setAdapter(new BannerAdapter(mRollViewPager, mImageList));
                                mRollViewPager.getViewPager().getAdapter().notifyDataSetChanged();
                            }
                        } else {
                            mIvBooks.setVisibility(View.VISIBLE);
                            // Crops to fill the view, shows a loading placeholder and falls back
                            // to the launcher icon if the image fails.
                            ImageOptions imageOptions = new ImageOptions.Builder()
                                    //裁剪图片
                                    .setCrop(true)
                                            //缩放方式
                                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                            //加载中图片
                                    .setLoadingDrawableId(R.mipmap.loading)
                                            //失败后显示的图片
                                    .setFailureDrawableId(R.mipmap.ic_launcher)
                                            //设置支持缓存
                                    .setUseMemCache(true)
                                            //如果是gif图，是否让它动
                                    .setIgnoreGif(false)
                                    .build();
                            x.image().bind(mIvBooks, dataObj.getString("goods_image"), imageOptions);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "1002":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObj = JSON.parseObject(result);
                    String status = jsonObj.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(this, jsonObj.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        // fastjson maps each element of the "data" array onto a RecInfo.
                        JSONArray jsonArray = jsonObj.getJSONArray("data");
                        mRecList = JSON.parseArray(jsonArray.toString(), RecInfo.class);
                        // The adapter and click listener are built again on each reply.
                        initRecList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "1003":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObj = JSON.parseObject(result);
                    String status = jsonObj.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(this, jsonObj.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        ToastUtils.toastShow(this, jsonObj.getString("data"), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Runs for every tag, so the first reply to arrive closes the wait dialog even if the
        // other request is still pending.
        dismissCustomWaitProgessDialog();
    }

    private void initRecList() {
        // Grid items use the item_search layout.
        mRecAdapter = new RecAdapter(this, mRecList, R.layout.item_search);
        mGvRec.setAdapter(mRecAdapter);
        mGvRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a recommendation closes this screen and opens a new details screen for
                // that goods_id with order_type "1", which hides donate; no child_id is passed
                // along.
                RecInfo info = mRecList.get(position);
                intent = getIntent();
                finish();
                intent = new Intent(BookDetailsActivity.this, BookDetailsActivity.class);
                intent.putExtra("head_title", "图书详情");
                intent.putExtra("goods_id", "" + info.getGoods_id());
                intent.putExtra("order_type", "1");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onError(String errorMsg, String code) {
        // Any failed request, whatever its tag, closes the dialog and shows the same generic
        // network message.
        dismissCustomWaitProgessDialog();
        ToastUtils.toastShow(this, "网络错误，请稍后再试", Toast.LENGTH_SHORT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 登录成功返回后重新加载数据
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // Reloads member_id from preferences and posts both requests again, so the next donate
            // or buy click can proceed past the login check.
            initData();
            {
                // Shows the "msg" extra from the login screen only when one was returned.
                if (data.getStringExtra("msg") != null) {
                    ToastUtils.toastShow(this, data.getStringExtra("msg"), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes the four share entries in the popup: two go to WeChat with a scene flag and two
        // go to QQ with a qzone flag.
        switch (v.getId()) {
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
}
