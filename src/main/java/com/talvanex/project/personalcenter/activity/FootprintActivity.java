/*
 * Shows the signed-in member's footprint list and opens a book's detail screen when a row is
 * tapped. Pull-to-refresh and load-more each wait one second and then call initData. initData
 * posts a get_my_footprint request or, with no network, signals the handler. onSuccess parses the
 * "data" array into FootprintBean objects and rebuilds the adapter through initView. The shared
 * handler switches list visibility, refreshes the tips view and ends the refresh animation for
 * every message, including taps reported by the adapter.
 */
package com.talvanex.project.personalcenter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talvanex.R;
import com.talvanex.base.BaseActivity;
import com.talvanex.constant.Constants;
import com.talvanex.dialog.CustomWaitDialog;
import com.talvanex.project.personalcenter.adapter.FootprintAdapter;
import com.talvanex.project.personalcenter.bean.FootprintBean;
import com.talvanex.project.readbooks.activity.BookDetailsActivity;
import com.talvanex.pullableview.PullToRefreshLayout;
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.NetUtils;
import com.talvanex.utils.ToastUtils;
import com.talvanex.view.TipsView;
import com.talvanex.view.TitleBarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_footprint)
public class FootprintActivity extends BaseActivity implements HttpUtils.HttpCallback,
        PullToRefreshLayout.OnRefreshListener{

    private static final String TAG = "MessageActivity";

    /**
     * 自定义加载dialog
     */
    private CustomWaitDialog progressDialog;
    /**
     * 存储上个界面传递过来的标题
     */
    private String title = "";
    /**
     * 意图
     */
    private Intent intent = null;
    /**
     * 显示的图书数量
     */
    private int pageSize = 10;
    /**
     * 网络请求接口
     */
    private String url = "https://www.server.example/mobile/index.php";
    /**
     * 接口参数
     */
    private String member_mobile = "";
    /**
     * Filled from "loginUser" in onCreate. Only member_id is sent with the footprint request.
     */
    private String member_id = "";
    private String key = "";
    /**
     * Set from "msg_id" when the adapter sends message 10 through the handler.
     */
    private String order_id = "";

    private FootprintAdapter mAdapter;
    /**
     * Stays null until the first successful response. It is set back to null when there is no
     * network, and the handler passes it to the tips view in that state.
     */
    private List<FootprintBean> mDataList;
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * 加载失败,网络失败
     */
    @ViewInject(R.id.tips_view)
    private TipsView mTipsView;
    @ViewInject(R.id.content_view)
    private ListView mListView;

    /**
     * The handler belongs to the thread that created the activity. After the switch it always
     * calls doTipsView and refreshFinish(0), so even a message-10 row action redraws the tips view
     * and ends any refresh.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.TASK_COMPLETED:
                    mListView.setVisibility(View.VISIBLE);
                    break;
                case Constants.TASK_FAILED:
                    mListView.setVisibility(View.GONE);
                    break;
                case Constants.TASK_NONETWORK:
                    mListView.setVisibility(View.GONE);
                    break;
                // Message 10 comes from FootprintAdapter, which receives this handler in initView
                // and puts the row's id under "msg_id".
                case 10:
                    order_id = msg.getData().getString("msg_id");
                    LogUtils.d(TAG, "点击了" + order_id);
                    break;
                default:
                    break;
            }
            // The message is queued, so doTipsView sees whatever mDataList holds when the message
            // is handled, not when it was sent.
            mTipsView.doTipsView(msg,mDataList);
            mPullToRefreshLayout.refreshFinish(0);

        }
    };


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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        //接受传递过来的标题
        Intent intent = getIntent();
        title = intent.getStringExtra("head_title");

        // 加载根据缓存加载数据
        SharedPreferences sp = getSharedPreferences("loginUser",Context.MODE_PRIVATE);
        member_mobile = sp.getString("member_mobile", "");
        member_id = sp.getString("member_id", "");
        key = sp.getString("key", "");
        LogUtils.d(TAG, member_id + member_mobile);

        // Data loading happens only through initData, which is called from onRefresh and
        // onLoadMore. The listener is registered right after autoRefresh.
        mPullToRefreshLayout.autoRefresh();
        mPullToRefreshLayout.setOnRefreshListener(this);
        initTitle();// 标题栏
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
     * 网络请求加载数据
     */
    private void initData() {

        // Only member_id goes into the request; pageSize is not sent.
        if (NetUtils.isConnected(this)) {
            Map<String, String> params = new HashMap<>();
            params.put("c", "member");
            params.put("a", "get_my_footprint");
            params.put("member_id", member_id);
            new HttpUtils().Post("1001", url, params, this);
        } else {
            // Clearing the list makes the tips view handle the no-network case with null data.
            mDataList = null;
            handler.sendEmptyMessage(Constants.TASK_NONETWORK);
            mPullToRefreshLayout.refreshFinish(0);
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // A new adapter is built on every successful load, so the list is replaced rather than
        // appended, and the adapter gets the handler for row callbacks.
        mAdapter = new FootprintAdapter(FootprintActivity.this, mDataList, handler);
        // The selection is pageSize - 10. After a refresh that is 0; after two load-mores pageSize
        // is 30, so row 20 is selected.
        mListView.setAdapter(mAdapter);
        // 更新listView的显示
        mListView.setSelection(pageSize - 10);// 显示最新添加的一项
        // 对ListView添加事件监听
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap is resolved against mDataList at click time, which is the same list the
                // current adapter was built with.
                intent = new Intent(FootprintActivity.this, BookDetailsActivity.class);
                intent.putExtra("head_title", "图书详情");
                intent.putExtra("goods_id",mDataList.get(position).getGoods_id());
                intent.putExtra("order_type", "1");
                startActivity(intent);
            }
        });
        // Ends the pull animation as soon as the new adapter is in place.
        mPullToRefreshLayout.refreshFinish(0);
    }

    /**
     * 显示自定义提示加载框
     */
    private void showCustomWaitProgessDialog() {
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
            progressDialog = null;
        }
    }

    /**
     * 返回数据处理
     *
     * @param result
     * @param code
     */
    @Override
    public void onSuccess(String result, String code) {
        switch (code) {
            case "1001":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                // TASK_COMPLETED is queued before parsing, so the list is made visible even when
                // "data" turns out to be missing.
                handler.sendEmptyMessage(Constants.TASK_COMPLETED);
                try {
                    JSONObject jo = JSON.parseObject(result);
                    JSONArray jsonArray = jo.getJSONArray("data");
                    // A missing "data" array toasts the server's "error" text. The break skips
                    // initView, so the previous adapter stays on screen.
                    if (jsonArray == null) {
                        ToastUtils.toastShow(this, jo.getString("error"), Toast.LENGTH_SHORT);
                        break;
                    }
                    // The array is turned back into a string and parsed into FootprintBean
                    // objects.
                    mDataList = JSON.parseArray(jsonArray.toString(),FootprintBean.class);
                    initView();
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
        // A failed request hides the list and, through the handler, ends the refresh animation.
        handler.sendEmptyMessage(Constants.TASK_FAILED);
    }


    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Loading is delayed by 1000 ms through a throwaway handler, so the pull animation stays
        // visible for at least a second.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mPullToRefreshLayout = pullToRefreshLayout;
                // A refresh starts over, so the next successful load selects row 0.
                pageSize = 10;
                initData();
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mPullToRefreshLayout = pullToRefreshLayout;
                // Each load-more adds 10. Starting from a refresh it goes 10 → 20 → 30, and
                // initView places the selection at 10 less.
                pageSize = pageSize + 10;
                // loadmoreFinish is called right after initData returns, without waiting for
                // onSuccess.
                initData();
                // 千万别忘了告诉控件加载完毕了哦！
                mPullToRefreshLayout.loadmoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }
}
