/*
 * Lists the signed-in member's orders whose order_state is "20" in a pull-to-refresh list, with an
 * item count and a price total. It follows the same flow as OrderActivity; only the request
 * differs, adding this order_state filter. onCreate reads the member from "loginUser" and triggers
 * an automatic refresh. Refresh and load-more call initData after one second, and the "1001"
 * response is parsed in onSuccess, summarised in the labels and shown through initView. The
 * handler, mDataList and pageSize are shared between these steps, and rows can only be tapped
 * after a successful parse.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.talvanex.R;
import com.talvanex.base.BaseActivity;
import com.talvanex.constant.Constants;
import com.talvanex.dialog.CustomWaitDialog;
import com.talvanex.project.personalcenter.adapter.OrderDFHAdapter;
import com.talvanex.project.personalcenter.bean.OrderBean;
import com.talvanex.project.readbooks.activity.PaySuccessDetailsActivity;
import com.talvanex.pullableview.PullToRefreshLayout;
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.NetUtils;
import com.talvanex.view.TipsView;
import com.talvanex.view.TitleBarView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 待发货界面的Activity
 */
@ContentView(R.layout.activity_order_dfh)
public class OrderDFHActivity extends BaseActivity implements HttpUtils.HttpCallback, PullToRefreshLayout.OnRefreshListener {
    private static final String TAG = "OrderDFHActivity";

    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout mPullToRefreshLayout;//整个自定义布局
    @ViewInject(R.id.content_view)
    private ListView mListView;//列表
    @ViewInject(R.id.tips_view)
    private TipsView mTipsView;//提示信息页面布局
    @ViewInject(R.id.tv_num)
    private TextView m_tv_num;
    @ViewInject(R.id.tv_count)
    private TextView m_tv_count;


    private CustomWaitDialog progressDialog;
    private String title = "";
    private Intent intent = null;
    /**
     * Starts at 10, grows by 10 per load-more and resets on refresh. It only decides which row
     * initView scrolls to and is not sent to the server.
     */
    private int pageSize = 10;//每次加载的内容
    private String url = "https://www.shop.example/mobile/index.php";
    private String member_mobile = "";
    private String member_id = "";
    private String key = "";
    /**
     * Holds the last parsed orders, or null after an offline attempt. It is read by the adapter,
     * the tips view and the item click handler.
     */
    private List<OrderBean> mDataList;
    private String order_id = "";
    private OrderDFHAdapter mAdapter;
    /**
     * Whatever message arrives, the handler finishes by passing mDataList to the tips view and
     * closing the refresh header. Any message posted here therefore also ends the refresh
     * animation.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.TASK_COMPLETED:
                    //有数据
                    mListView.setVisibility(View.VISIBLE);
                    break;
                case Constants.TASK_FAILED:
                    mListView.setVisibility(View.GONE);
                    break;
                case Constants.TASK_NONETWORK:
                    //无网络连接
                    mListView.setVisibility(View.GONE);
                    break;
                // The adapter receives this handler; what 10 delivers a tapped order's id in the
                // bundle key "order_id", which is stored and logged.
                case 10:
                    //点击事件回调
                    order_id = msg.getData().getString("order_id");
                    LogUtils.d(TAG, "点击了" + order_id);
                    break;
            }
            //显示提示信息
            mTipsView.doTipsView(msg, mDataList);
            //刷新完成,隐藏头布局
            mPullToRefreshLayout.refreshFinish(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        Intent intent = getIntent();
        // Must be read before initTitle, which puts it in the title bar.
        title = intent.getStringExtra("head_title");
        // Missing entries default to empty strings, so a member with no stored login is requested
        // with member_id "".
        SharedPreferences sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        member_mobile = sp.getString("member_mobile", "");
        member_id = sp.getString("member_id", "");
        key = sp.getString("key", "");
        LogUtils.d(TAG, member_id + member_mobile);
        //进入页面时自动刷新
        mPullToRefreshLayout.autoRefresh();
        //设置刷新加载更多监听
        mPullToRefreshLayout.setOnRefreshListener(this);
        initTitle();
    }

    private void initTitle() {
        new TitleBarView(this).
                setLeftImageRes(R.drawable.btn_back).
                setLeftTextOrImageListener(leftCilckListener).
                setMiddleTitleText(title);
    }

    /**
     * The request matches OrderActivity's apart from the fixed order_state "20". Without a
     * network, mDataList becomes null, TASK_NONETWORK is queued and the header is closed both here
     * and later by the handler.
     */
    private void initData() {
        if (NetUtils.isConnected(this)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("c", "order");
            map.put("a", "order_list");
            map.put("member_id", member_id);
            map.put("order_state", "20");
            new HttpUtils().Post("1001", url, map, this);
        } else {
            mDataList = null;
            handler.sendEmptyMessage(Constants.TASK_NONETWORK);
            mPullToRefreshLayout.refreshFinish(0);
        }
    }

    /**
     * 显示数据
     */
    private void initView() {
        // The adapter is recreated on each load rather than updated, so it always wraps the
        // current mDataList reference.
        mAdapter = new OrderDFHAdapter(this, mDataList, handler);
        mListView.setAdapter(mAdapter);
        // A refresh sets pageSize to 10, so this selects row 0; two load-mores make it 30,
        // selecting row 20.
        mListView.setSelection(pageSize - 10);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(OrderDFHActivity.this, PaySuccessDetailsActivity.class);
                intent.putExtra("head_title", "订单详情");
                // The click position is used directly as an index into mDataList, which is the
                // list backing the adapter.
                intent.putExtra("order_id", mDataList.get(position).getOrder_id());
                startActivity(intent);
            }
        });
        mPullToRefreshLayout.refreshFinish(0);
    }


    /**
     * The dialog is created only when the field is null. Dismissing clears the field, so each show
     * after a dismiss creates a new dialog.
     */
    private void showCustomWaitProgessDialog() {
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }

        progressDialog.show();

    }

    private void dismissCustomWaitProgessDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private View.OnClickListener leftCilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishes the screen only for the back image id; any other view is ignored.
            if (v.getId() == R.id.title_left_imageview) {
                finish();
            }
        }
    };


    @Override
    public void onSuccess(String result, String code) {
        // Results under any request code other than "1001" are ignored.
        switch (code) {
            case "1001":
                LogUtils.d(getClass().getName(),"onSuccess："+code+":" +result);
                // Queued before parsing; the handler shows the list and reads mDataList only when
                // it processes the message.
                handler.sendEmptyMessage(Constants.TASK_COMPLETED);
                // 解析数据
                try {
                    JSONArray jsonArray = JSON.parseObject(result).getJSONArray("data");
                    // When "data" is absent the empty array "[]" is parsed, so the count reads
                    // "共0件商品" and the total "合计：¥ 0.0".
                    mDataList = JSON.parseArray(jsonArray == null ? "[]" : jsonArray.toString(), OrderBean.class);// 没有data时按空列表
                    m_tv_num.setText("共"+mDataList.size()+"件商品");
                    //计算出合计金额
                    if(mDataList!=null){
                        // Null goods_price entries are skipped, others are parsed and added. For
                        // example, "9.99" and "0.015" sum to 10.005 as a double.
                        double count = 0;
                        for(int i=0;i<mDataList.size();i++){
                            if(mDataList.get(i).getGoods_price() != null){
                                double p_count = Double.parseDouble(mDataList.get(i).getGoods_price());
                                count += p_count;
                            }
                        }
                        BigDecimal total = new BigDecimal(count);
                        // Half-up rounding to two places happens on the exact value of the double,
                        // and the result is shown through doubleValue. A sum of 8 therefore
                        // displays as "8.0", not "8.00".
                        double roundedTotal = total.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        m_tv_count.setText("合计：¥ "+roundedTotal);
                    }
                    initView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(String errorMsg, String code) {
        // Hides the list through the handler; the previous mDataList stays for the tips view.
        handler.sendEmptyMessage(Constants.TASK_FAILED);// 加载失败
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Waits one second on the current thread's looper. It then keeps the passed layout, resets
        // pageSize to 10 and reloads.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mPullToRefreshLayout = pullToRefreshLayout;
                pageSize = 10;
                initData();
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mPullToRefreshLayout = pullToRefreshLayout;
                // Each load-more adds 10 and refetches the full list. loadmoreFinish then runs
                // immediately after initData returns, not after the response.
                pageSize = pageSize + 10;
                initData();
                mPullToRefreshLayout.loadmoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }
}
