/*
 * Shows the signed-in member's orders in state 30 in a pull-to-refresh list and lets the member
 * confirm receipt of an order. A refresh or load-more calls initData, which posts request "1001".
 * onSuccess parses the reply's "data" array into mDataList, and initView then builds a new adapter
 * over it. The adapter is given the activity's handler, and message 11 with an "order_id" posts
 * request "1002". An "ok" reply to that reloads the list. Every handler message also updates the
 * tips view against mDataList and stops the refresh spinner.
 */
package com.talvanex.project.personalcenter.activity;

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
import com.talvanex.project.personalcenter.adapter.OrderDSHAdapter;
import com.talvanex.project.personalcenter.bean.OrderBean;
import com.talvanex.project.readbooks.activity.PaySuccessDetailsActivity;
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

/**
 * 待收货
 */
@ContentView(R.layout.activity_order_dsh)
public class OrderDSHActivity extends BaseActivity implements HttpUtils.HttpCallback, PullToRefreshLayout.OnRefreshListener {

    private static final String TAG = "OrderDSHActivity";
    @ViewInject(R.id.content_view)
    private ListView mListView;//列表视图

    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout mPullToRefreshLayout;
    @ViewInject(R.id.tips_view)
    private TipsView mTipsView;

    /**
     * Created on first show and set back to null on dismiss, so each show after a dismiss builds a
     * new dialog.
     */
    private CustomWaitDialog progressDialog;//自定义加载中进度条

    private String title = "";//头部名称
    private Intent intent = null;
    private OrderDSHAdapter mAdapter;

    /**
     * Replaced as a whole on each parsed "1001" reply and set to null when offline; the item click
     * listener and the tips view both read it.
     */
    private List<OrderBean> mDataList;
    /**
     * Starts at 10 on every pull-down and grows by 10 per load-more. It is not sent in the
     * request; initView only uses it to pick the first visible row.
     */
    private int pageSize = 10;
    private String url = "https://www.bookshop.example/mobile/index.php";//请求地址

    private String member_mobile = "";
    private String member_id = "";
    private String key = "";
    private String order_id = "";//订单ID


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before anything touches the view fields, which stay null until it has
        // run.
        x.view().inject(this);
        title = getIntent().getStringExtra("head_title");

        // member_id falls back to "" when nothing is stored, and initData sends it as it is.
        SharedPreferences sp = getSharedPreferences("loginUser", MODE_PRIVATE);
        member_mobile = sp.getString("member_mobile", "");
        member_id = sp.getString("member_id", "");
        key = sp.getString("key", "");

        LogUtils.d(TAG, member_id + member_mobile);
        mPullToRefreshLayout.autoRefresh();
        mPullToRefreshLayout.setOnRefreshListener(this);

        initTitle();
    }

    //初始化标题
    private void initTitle() {
        new TitleBarView(this).setLeftImageRes(R.drawable.btn_back)
                .setLeftTextOrImageListener(leftCilckListener)
                .setMiddleTitleText(title);
    }

    /**
     * 从服务器获取待收货订单数据
     */
    private void initData() {
        // Offline: the list is cleared and TASK_NONETWORK hides it. The spinner is stopped here
        // because no reply will arrive to stop it.
        if (NetUtils.isConnected(this)) {

            Map<String, String> map = new HashMap<String, String>();
            map.put("c", "order");
            map.put("a", "order_list");
            map.put("member_id", member_id);
            // State "30" selects which orders this screen lists, both on first load and on the
            // reload after a confirmation.
            map.put("order_state", "30");

            // The tag "1001" comes back to onSuccess/onError and tells list loads apart from
            // confirm-receipt requests ("1002").
            new HttpUtils().Post("1001", url, map, this);
        } else {
            mDataList = null;
            handler.sendEmptyMessage(Constants.TASK_NONETWORK);
            //停止刷新
            mPullToRefreshLayout.refreshFinish(0);
        }
    }

    private void initView() {
        // A fresh adapter is built on every load. It gets the handler so that its rows can post
        // message 11.
        mAdapter = new OrderDSHAdapter(this, mDataList, handler);
        mListView.setAdapter(mAdapter);
        // pageSize 10 selects row 0; after one load-more, 20 selects row 10.
        mListView.setSelection(pageSize - 10);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(OrderDSHActivity.this, PaySuccessDetailsActivity.class);
                intent.putExtra("head_title", "订单详情");
                // position indexes mDataList directly, which matches the rows because the adapter
                // was built from that same list.
                intent.putExtra("order_id", mDataList.get(position).getOrder_id());
                startActivity(intent);
            }
        });
        //停止刷新
        mPullToRefreshLayout.refreshFinish(0);
    }

    /**
     * 显示等待框
     */
    private void showCustomWaitProgessDialog() {
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();

    }

    /**
     * 取消等待框
     */
    private void dismissCustomWaitProgessDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Created with the activity, so it is bound to the main thread's looper and every case may
     * touch views.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case Constants.TASK_NONETWORK://网络未连接
                    mListView.setVisibility(View.GONE);
                    break;
                case Constants.TASK_FAILED:
                    mListView.setVisibility(View.GONE);
                    break;
                case Constants.TASK_COMPLETED://请求成功
                    mListView.setVisibility(View.VISIBLE);
                    break;
                // Message 11 must carry "order_id" in its data bundle; the confirm request sends
                // only that id.
                case 11://确认收货
                    order_id = msg.getData().getString("order_id");
                    LogUtils.d(TAG, "点击了" + order_id);
                    Map<String, String> map = new HashMap<String, String>();//请求参数
                    map.put("c", "order");
                    map.put("a", "confirm_receipt");
                    map.put("order_id", order_id);

                    new HttpUtils().Post("1002", url, map, OrderDSHActivity.this);
                    break;

            }
            // Runs for every message, including 11, so a confirm tap also refreshes the tips view
            // and ends any spinner.
            mTipsView.doTipsView(msg, mDataList);
            mPullToRefreshLayout.refreshFinish(0);
        }
    };

    /**
     * 标题栏左边监听器，对点击事件做出处理
     */
    private View.OnClickListener leftCilckListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left_imageview:
                    finish();
                    break;
            }
        }
    };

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
                // TASK_COMPLETED is queued before parsing, so the list is made visible even if the
                // parse below throws.
                handler.sendEmptyMessage(Constants.TASK_COMPLETED);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // A reply without "data" parses "[]", which gives an empty list rather than
                    // null.
                    mDataList = JSON.parseArray(jsonArray == null ? "[]" : jsonArray.toString(), OrderBean.class);// 没有data时按空列表

                    initView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "1002":
                LogUtils.d(this.getClass().getName(), "onSuccess：" + code + ":" + result);
                handler.sendEmptyMessage(Constants.TASK_COMPLETED);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    // "fail" shows the server's error text. "ok" shows the text in "data" and
                    // reloads the list. Any other code only leaves the list visible.
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        ToastUtils.toastShow(this, jsonObject.getString("data"), Toast.LENGTH_SHORT);
                        initData();//刷新数据
                    }
                } catch (JSONException e) {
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
        // Only a failed list load hides the list; a failed confirm leaves it in place and shows a
        // generic toast.
        if ("1001".equals(code)) {
            handler.sendEmptyMessage(Constants.TASK_FAILED);// 加载失败
        } else {
            ToastUtils.toastShow(this, "网络错误，请稍后再试", Toast.LENGTH_SHORT);
        }
    }

    //刷新监听事件
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The reload runs 1000 ms after the pull, on a new handler bound to the calling thread's
        // looper.
        new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                // 下拉刷新操作
                mPullToRefreshLayout = pullToRefreshLayout;
                pageSize = 10;
                initData();
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    //加载监听事件
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                // 加载更多操作
                mPullToRefreshLayout = pullToRefreshLayout;
                // For example, 10 becomes 20. The whole list is fetched again, because initData
                // does not send pageSize.
                pageSize = pageSize + 10;
                initData();
                // Called as soon as the request is queued, not when its reply arrives.
                mPullToRefreshLayout.loadmoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }


}
