/*
 * Shows a pull-to-refresh list of children returned by the "child_finish_more" action for the
 * search text passed in the intent. Refresh and load-more each wait one second on a Handler,
 * adjust pageSize and call initData, which either posts the request or reports that there is no
 * network. Replies come back through onSuccess or onError. These post a status to the shared
 * handler, which shows or hides the list, updates mTipsView and ends the refresh. An "ok" reply
 * also rebuilds the adapter and makes each row open a detail screen.
 */
package com.talvanex.project.personalcenter.activity;

import android.content.Intent;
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
import com.talvanex.adapter.CommonAdapter;
import com.talvanex.base.BaseActivity;
import com.talvanex.constant.Constants;
import com.talvanex.dialog.CustomWaitDialog;
import com.talvanex.project.personalcenter.adapter.ChildAdapter;
import com.talvanex.project.personalcenter.bean.ChildInfo;
import com.talvanex.project.readbooks.activity.ChildrenInfoActivity;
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
 * 文件名：DoneedActivity
 * 描述： 孩子列表（child_finish_more）
 *
 */
@ContentView(R.layout.activity_donateed)
public class DoneedActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, HttpUtils.HttpCallback {

    private static String TAG = "DoneedActivity";
    /*================ 注入 需要的ListView=================*/
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout mPullToRefreshLayout;                  // 刷新控件
    @ViewInject(R.id.content_view)
    private ListView mListView;     // ListView

    @ViewInject(R.id.tips_view)
    private TipsView mTipsView;     // Tips

    /**
     * Replaced on every successful reply. mDataList is also read by the tips view and the row
     * click listener, and it is set to null when there is no network.
     */
    private CommonAdapter<?> mAdapter;
    private List<ChildInfo> mDataList;

    /*================ 注入标题栏 =================*/
    private String title = "";  						// 头部Title

    /*================ 注入布局 =================*/

    /*============== 其它成员 ================*/
    private int    pageSize = 10;                   // 当前加载条数
    private String url     = "https://api.example/mobile/index.php";
    /**
     * Taken from the "search" extra and sent unchanged; it is null if the extra was not supplied.
     */
    private String search       = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        Intent intent = getIntent();
        title = intent.getStringExtra("head_title");
        search = intent.getStringExtra("search");
        initTitle();        // 初始化标题栏
        initView();         // 初始化布局
    }

    /*======================================= 布局初始化 =========================================*/

    /**
     * 标题栏左边右边
     */
    private View.OnClickListener leftCilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left_imageview:
                    finish();
                    break;
                default:
                    return;
            }
        }
    };

    private void initTitle() {
        TitleBarView title_bar = new TitleBarView(this);
        title_bar
                .setLeftImageRes(R.drawable.btn_back)
                .setLeftTextOrImageListener(leftCilckListener)
                .setMiddleTitleText(title);          // 标题栏标题为本栏目名称
    }

    /**
     * 从 网络 获取数据
     */
    private void initData() {

        // The request is only posted when a connection is available; otherwise the no-network path
        // runs at once.
        if(NetUtils.isConnected(this)){
            HashMap<String, String> map = new HashMap<>();
            map.put("c","member");
            map.put("a","child_finish_more");
            map.put("search",search);

            new HttpUtils().Post("1001", url, map, this);
        } else {
            // With no network the old data is dropped, so the tips view sees a null list. The
            // refresh is ended here and again by the handler.
            mDataList = null;
            handler.sendEmptyMessage(Constants.TASK_NONETWORK);
            mPullToRefreshLayout.refreshFinish(0);
        }

    }

    /**
     * 布局初始化
     */
    private void initView() {
        mPullToRefreshLayout.autoRefresh();
        // The listener set here receives the refresh and load-more gestures that lead to initData.
        mPullToRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Created lazily on the first show; dismiss sets it to null, so the next show builds a new
     * dialog.
     */
    private CustomWaitDialog progressDialog;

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

    /*================================刷新和加载更多的滚动事件监听=====================================*/
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Each gesture creates a new Handler that runs the reload one second later. It also stores
        // the layout passed in, so later refreshFinish calls go to that instance.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 下拉刷新操作
                mPullToRefreshLayout = pullToRefreshLayout;
                // pageSize is not put into the request map; it only sets the scroll position
                // through setSelection(pageSize - 10). After a refresh that position is 10 - 10 =
                // 0, the top of the list.
                pageSize = 10;         // 重置到首页
                initData();             // 重新 加载数据
            }

        }.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // 加载更多操作
                mPullToRefreshLayout = pullToRefreshLayout;
                // Each load-more adds 10. For example, two load-mores after a refresh give 30, so
                // the rebuilt list scrolls to row 20.
                pageSize = pageSize + 10;
                initData();

                // loadmoreFinish runs as soon as initData returns, before the reply has arrived.
                mPullToRefreshLayout.loadmoreFinish(0);
            }

        }.sendEmptyMessageDelayed(0, 1000);
    }
    /*====================================== 网络请求的数据回调处理 =========================*/
    /**
     * 网络请求回调
     */
    Handler handler = new Handler() {
        // Receives the status posted by initData, onSuccess and onError. No-network and failure
        // hide the list, and completed shows it. Every status then reaches the tips view along
        // with the current mDataList, and the refresh is ended in all cases.
        @Override
        public void handleMessage(Message msg) {
            // 设置显示状态
            switch (msg.what) {
                case Constants.TASK_NONETWORK :               // 网络异常
                    mListView.setVisibility(View.GONE);
                    break;
                case Constants.TASK_FAILED:               // 查询异常 隐藏ListView
                    mListView.setVisibility(View.GONE);
                    break;
                case Constants.TASK_COMPLETED:                 // 服务器连接成功（可能存在 code 为 fail 的情况）--显示ListView，而且设置 mTipsView  为加载完成设置
                    mListView.setVisibility(View.VISIBLE);
                    break;
            }

            // The tips view is given the message and the list as they stand when the message is
            // handled.
            mTipsView.doTipsView(msg, mDataList);      // 更新提示状态
            mPullToRefreshLayout.refreshFinish(0);      // 成功、失败都结束刷新


        }
    };

    @Override
    public void onSuccess(String result, String code) {
        switch (code){
            case "1001":
                LogUtils.d(getClass().getName(),"onSuccess："+code+":"+result);
                // Posted before the body is parsed, so the list becomes visible even for a "fail"
                // reply or one that cannot be parsed.
                handler.sendEmptyMessage(Constants.TASK_COMPLETED);
                try {
                    JSONObject jsonObj = JSON.parseObject(result);
                    String status = jsonObj.getString("code");
                    if("fail".equals(status)){
                        // A "fail" reply only shows the server's error and leaves mDataList
                        // unchanged.
                        ToastUtils.toastShow(this, jsonObj.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if("ok".equals(status)){
                        JSONArray jsonArray = jsonObj.getJSONArray("data");
                        // The "data" array is turned back into text and parsed as ChildInfo
                        // objects, which replace the whole list.
                        mDataList = JSON.parseArray(jsonArray.toString(), ChildInfo.class);
                        initListView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

    }

    /**
     * Builds a new ChildAdapter over the whole current list each time, using item_search_hometown
     * as the row layout, rather than appending to the old one.
     */
    private void initListView(){

        mAdapter = new ChildAdapter(this, mDataList, R.layout.item_search_hometown);
        mListView.setAdapter(mAdapter);
        // Scrolls to where the newest block of 10 starts; this is 0 after a refresh and 10 after
        // one load-more.
        mListView.setSelection(pageSize - 10);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes mDataList directly, and the child id is passed on as
                // a string.
                ChildInfo info = mDataList.get(position);
                Intent intent = new Intent(DoneedActivity.this, ChildrenInfoActivity.class);
                intent.putExtra("head_title","详情");
                intent.putExtra("child_id",""+info.getChild_id());
                DoneedActivity.this.startActivity(intent);
            }
        });

        // Ends the refresh as soon as the list is built; the handler will also end it when it
        // processes the completed status.
        mPullToRefreshLayout.refreshFinish(0);        // 显示刷新成功
    }

    /**
     * Posts the failure status, which hides the list; mDataList keeps its previous contents for
     * the tips view.
     */
    @Override
    public void onError(String errorMsg, String code) {
        // 请求异常
        handler.sendEmptyMessage(Constants.TASK_FAILED);
    }

}
