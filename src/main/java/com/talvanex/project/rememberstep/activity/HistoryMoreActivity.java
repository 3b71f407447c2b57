/*
 * Shows the member's full step history as a paged list with pull-to-refresh and load-more. The
 * refresh and load-more callbacks wait one second, set the page number and call initData. initData
 * either posts a "1001" request or, when offline, reports no network. onSuccess replaces the list
 * for page 1 and appends later pages, then initListView rebuilds the adapter, scrolls and ends the
 * refresh. The Handler switches list visibility by task code and hands the message and the current
 * list to TipsView. pageSize holds the current page number and is shared by the load callbacks,
 * onSuccess and initListView.
 */
package com.talvanex.project.rememberstep.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.talvanex.R;
import com.talvanex.adapter.CommonAdapter;
import com.talvanex.base.BaseActivity;
import com.talvanex.constant.Constants;
import com.talvanex.dialog.CustomWaitDialog;
import com.talvanex.project.rememberstep.adapter.HistoryAdapter;
import com.talvanex.project.rememberstep.bean.HistoryInfo;
import com.talvanex.pullableview.PullToRefreshLayout;
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.NetUtils;
import com.talvanex.view.TipsView;
import com.talvanex.view.TitleBarView;

import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_history_more)
public class HistoryMoreActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, HttpUtils.HttpCallback {
    private static final String TAG = "HistoryMoreActivity";
    @ViewInject(R.id.tips_view)
    private TipsView mTipsView;
    @ViewInject(R.id.refresh_view)//下拉刷新
    private PullToRefreshLayout mPullToRefreshLayout;
    @ViewInject(R.id.content_view)//ListView
    private ListView mListView;
    private String title = "";
    private CommonAdapter<?> mAdapter;
    /**
     * Current page number, starting at 1; refresh resets it to 1, load-more increases it before
     * the request, and it is sent as "page".
     */
    private int pageSize = 1;
    private String url = "https://www.stepbooks.example/mobile/index.php";
    private String member_mobile = "";
    private String member_id = "";
    private String key = "";
    private List<HistoryInfo> mDataList;//数据

    /**
     * Maps each task code to list visibility: completed shows the list, while failed and
     * no-network hide it.
     */
    Handler handler = new Handler() {

        @Override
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
            }
            // Runs for every message after the visibility switch, so TipsView always sees the code
            // together with the list as it stands at that moment.
            mTipsView.doTipsView(msg, mDataList);
        }
    };
    private CustomWaitDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        title = getIntent().getStringExtra("head_title");
        // Each value falls back to an empty string, so a user who is not logged in sends an empty
        // member_id.
        SharedPreferences sp = HistoryMoreActivity.this.getSharedPreferences("loginUser", Activity.MODE_PRIVATE);
        member_mobile = sp.getString("member_mobile", "");
        member_id = sp.getString("member_id", "");
        key = sp.getString("key", "");
        LogUtils.d(TAG, "member_id:" + member_id + "-member_mobile:" + member_mobile);
        initTitle();
        initView();
    }

    private TitleBarView titlebar_view;

    private void initTitle() {
        titlebar_view = new TitleBarView(HistoryMoreActivity.this);
        titlebar_view.setLeftImageRes(R.drawable.btn_back).setLeftTextOrImageListener(leftCilckListener).setMiddleTitleText(title);
    }

    private View.OnClickListener leftCilckListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.title_left_imageview) {
                finish();
            }
        }
    };

    private void initData() {
        // When offline, mDataList is nulled so TipsView sees no data, the list is hidden, and the
        // refresh is ended with result 0.
        if (NetUtils.isConnected(HistoryMoreActivity.this)) {
            HashMap<String, String> mapList = new HashMap<>();
            mapList.put("c", "work");
            mapList.put("a", "history_list");
            mapList.put("member_id", member_id);
            mapList.put("page", pageSize + "");
            new HttpUtils().Post("1001", url, mapList, this);
        } else {
            mDataList = null;
            handler.sendEmptyMessage(Constants.TASK_NONETWORK);
            mPullToRefreshLayout.refreshFinish(0);
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // 开始自动刷新
        mPullToRefreshLayout.autoRefresh();
        // 下拉刷新监听
        mPullToRefreshLayout.setOnRefreshListener(this);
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

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mPullToRefreshLayout = pullToRefreshLayout;
                // A refresh always returns to page 1, so onSuccess replaces the list instead of
                // appending.
                pageSize = 1;
                initData();
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mPullToRefreshLayout = pullToRefreshLayout;
                // For example, after page 1 a load-more requests page 2, and onSuccess appends
                // that page to the existing rows.
                pageSize += 1;
                initData();
                // 千万别忘了告诉控件加载完毕了哦
                mPullToRefreshLayout.loadmoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onSuccess(String result, String code) {
        switch (code) {
            case "1001":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                // TASK_COMPLETED is posted before the reply is parsed.
                handler.sendEmptyMessage(Constants.TASK_COMPLETED);
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // 没有data（没有更多、未登录）按空页算；加载更多时新的一页接在已有记录后面
                    List<HistoryInfo> page = JSON.parseArray(jsonArray == null ? "[]" : jsonArray.toString(), HistoryInfo.class);
                    // Appends only when past page 1 and a list already exists. For example, 10
                    // rows plus a 10-row page 2 gives 20 rows. After an offline reset the list is
                    // null, so the page replaces it.
                    if (pageSize > 1 && mDataList != null) {
                        mDataList.addAll(page);
                    } else {
                        mDataList = page;
                    }
                    initListView();
                } catch (com.alibaba.fastjson.JSONException e) {
                    e.printStackTrace();
                    // A parse failure ends the refresh with result 1 and leaves mDataList
                    // unchanged.
                    mPullToRefreshLayout.refreshFinish(1);
                }
                break;
        }
    }

    @Override
    public void onError(String errorMsg, String code) {
        // A failed request hides the list through TASK_FAILED and ends the refresh with result 1.
        handler.sendEmptyMessage(Constants.TASK_FAILED);
        mPullToRefreshLayout.refreshFinish(1);
    }

    private void initListView() {
        // A new adapter is created on every reply, including appended pages.
        mAdapter = new HistoryAdapter(this, mDataList, R.layout.item_history);
        mListView.setAdapter(mAdapter);
        // Scrolls to row (pageSize - 1) * 10; page 1 goes to row 0 and page 3 goes to row 20.
        mListView.setSelection((pageSize - 1) * 10);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // 千万别忘了告诉控件刷新完毕了哦！
        mPullToRefreshLayout.refreshFinish(0);
    }
}
