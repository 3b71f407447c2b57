/*
 * Shows the members matching a search keyword in a grid with pull-to-refresh and pull-up loading.
 * onCreate reads the title and keyword from the launching intent, and initView starts an automatic
 * refresh, so the first request is sent from onRefresh rather than from onCreate. Each refresh or
 * load-more waits one second, then initData posts the "search_member" request tagged "1001".
 * onSuccess parses the "data" array into mDataList and rebuilds the grid, while onError and the
 * offline branch go through handler, which shows or hides the grid and hands the current list to
 * mTipsView. Tapping a result opens the details screen with that member's id.
 */
package com.talvanex.project.personalcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talvanex.R;
import com.talvanex.adapter.CommonAdapter;
import com.talvanex.base.BaseActivity;
import com.talvanex.constant.Constants;
import com.talvanex.dialog.CustomWaitDialog;
import com.talvanex.project.readbooks.adapter.FriendsAdapter;
import com.talvanex.project.readbooks.bean.FriendsInfo;
import com.talvanex.pullableview.PullToRefreshLayout;
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.NetUtils;
import com.talvanex.utils.ToastUtils;
import com.talvanex.view.TipsView;
import com.talvanex.view.TitleBarView;

import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 搜索书友结果页面
 */

@ContentView(R.layout.activity_search_friends)
public class SearchFriendsActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, HttpUtils.HttpCallback {
    private static final String TAG = SearchFriendsActivity.class.getSimpleName();
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout mPullToRefreshLayout;
    @ViewInject(R.id.content_view)
    private GridView mGridView;
    /**
     * Replaced as a whole on each successful response and set to null when offline; the grid click
     * handler and mTipsView both read it, so it must be the same list the current adapter was
     * built with.
     */
    private List<FriendsInfo> mDataList;
    @ViewInject(R.id.tips_view)
    private TipsView mTipsView;
    private CustomWaitDialog progressDialog;
    private CommonAdapter<?> mAdapter;

    private String title = "";
    /**
     * Grows by 10 on each load-more and goes back to 10 on refresh; initGridView scrolls to
     * pageSize - 10, so after two load-mores (pageSize 30) the grid jumps to item 20.
     */
    private int pageSize = 10;
    private String url = "https://www.app-host.example/mobile/index.php";
    private String search = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        Intent intent = getIntent();
        // Either extra is null if the caller leaves it out; search goes into the request map as it
        // is.
        title = intent.getStringExtra("head_title");
        search = intent.getStringExtra("keywords");
        initTitle();
        initView();
    }

    private void initTitle() {
        new TitleBarView(SearchFriendsActivity.this)
                .setLeftImageRes(R.drawable.btn_back)
                .setLeftTextOrImageListener(leftCilckListener)
                .setMiddleTitleText(title);
    }

    private void initData() {
        // When offline the list is cleared and the refresh indicator is closed at once, because no
        // network callback will arrive to close it.
        if (NetUtils.isConnected(SearchFriendsActivity.this)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("c", "member");
            map.put("a", "search_member");
            map.put("search", search);
            new HttpUtils().Post("1001", url, map, SearchFriendsActivity.this);
        } else {
            mDataList = null;
            handler.sendEmptyMessage(Constants.TASK_NONETWORK);
            mPullToRefreshLayout.refreshFinish(0);
        }
    }

    private void initView() {

        // onCreate never calls initData itself, so the first search only runs once onRefresh fires
        // for this automatic refresh.
        mPullToRefreshLayout.autoRefresh();
        mPullToRefreshLayout.setOnRefreshListener(this);
    }


    private void showCustomWaitProgessDialog() {
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(SearchFriendsActivity.this);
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

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mPullToRefreshLayout = pullToRefreshLayout;
                // Resetting to the first page size sends the selection in initGridView back to
                // position 0.
                pageSize = 10;
                initData();
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        //上拉操作，增加条目
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mPullToRefreshLayout = pullToRefreshLayout;
                // Each load-more widens the window by 10; loadmoreFinish runs right after the
                // request is sent, not when its response arrives.
                pageSize += 10;
                initData();
                mPullToRefreshLayout.loadmoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onSuccess(String result, String code) {
        switch (code) {
            case "1001":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                // Queued before the body is parsed, so a "fail" status or a parse error still
                // makes the grid visible.
                handler.sendEmptyMessage(Constants.TASK_COMPLETED);
                try {

                    JSONObject jsonObj = JSON.parseObject(result);
                    String status = jsonObj.getString("code");
                    // A "fail" code shows the server's error text; any status other than "ok"
                    // leaves the current list and adapter unchanged.
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(SearchFriendsActivity.this, jsonObj.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        JSONArray jsonArray = jsonObj.getJSONArray("data");
                        mDataList = JSON.parseArray(jsonArray.toString(), FriendsInfo.class);
                        initGridView();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    private void initGridView() {

        // A new adapter is built for every response instead of updating the old one, so the
        // adapter and the click listener always use the same mDataList.
        mAdapter = new FriendsAdapter(this, mDataList, R.layout.item_search_friends);
        mGridView.setAdapter(mAdapter);
        mGridView.setSelection(pageSize-10);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FriendsInfo info = mDataList.get(position);
                Intent intent = new Intent(SearchFriendsActivity.this, SearchFriendsDetailsActivity.class);
                intent.putExtra("head_title", "书友");
                intent.putExtra("attention_id", "" + info.getMember_id());
                startActivity(intent);
            }
        });
        // Closes the refresh indicator on the success path; handler calls it too, so it can run
        // twice for one response.
        mPullToRefreshLayout.refreshFinish(0);

    }

    @Override
    public void onError(String errorMsg, String code) {
        handler.sendEmptyMessage(Constants.TASK_FAILED);

    }

    /**
     * Main-thread handler shared by the offline, failure and success paths: it shows or hides the
     * grid by message code, then passes the message and current list to mTipsView and ends the
     * refresh.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case Constants.TASK_NONETWORK:
                    mGridView.setVisibility(View.GONE);
                    break;
                case Constants.TASK_FAILED:
                    mGridView.setVisibility(View.GONE);
                    break;
                case Constants.TASK_COMPLETED:
                    mGridView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            mTipsView.doTipsView(msg, mDataList);
            mPullToRefreshLayout.refreshFinish(0);
        }
    };

    /**
     * Only the title bar's back image is handled, and it finishes the activity.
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
}
