/*
 * Lists the logged-in member's delivery addresses and lets the member set one as default, edit it,
 * delete it or add a new one. onCreate loads member_id from the "loginUser" preferences and starts
 * a pull-to-refresh. Refresh calls initData, which posts the list request (tag "1001") or, when
 * offline, reports TASK_NONETWORK. The single Handler is shared by this class and by
 * AddressAdapter. It toggles list visibility for the TASK_* codes and turns the adapter's messages
 * 10, 11 and 12 into set-default or delete requests (tags "1002" and "1003") or into a jump to the
 * edit screen. After a set-default or delete succeeds, initData runs again to reload the list.
 * Every handled message ends by updating mTipsView and finishing the refresh.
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
import com.talvanex.project.personalcenter.adapter.AddressAdapter;
import com.talvanex.project.personalcenter.bean.AddressInfo;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述:收货地址管理
 */
@ContentView(R.layout.activity_address)
public class AddressActivity extends BaseActivity implements HttpUtils.HttpCallback, PullToRefreshLayout.OnRefreshListener {
    private static final String TAG = "AddressActivity";
    private CustomWaitDialog progressDialog;
    private String title = "";
    private Intent intent = null;
    @ViewInject(R.id.content_view)
    private ListView mListView;
    private List<AddressInfo> mDataList;
    private AddressAdapter mAdapter;
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * Starts at 10 and grows by 10 on each load-more; it is not part of the request map, so it
     * only decides the list position set in initView.
     */
    private int pageSize = 10;
    private String url = "https://www.talvanex.example/mobile/index.php";
    @ViewInject(R.id.tips_view)
    private TipsView mTipsView;
    private String member_mobile = "";
    private String member_id = "";
    private String key = "";
    /**
     * Holds the id from the last adapter message (10, 11 or 12), so it is overwritten on every
     * click.
     */
    private String address_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);//注入视图，使用该方法可以调用控件
        title = getIntent().getStringExtra("head_title");
        SharedPreferences sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        member_mobile = sp.getString("member_mobile", "");
        member_id = sp.getString("member_id", "");
        key = sp.getString("key", "");
        LogUtils.d(TAG, member_id + member_mobile);
        // The refresh listener is registered only after autoRefresh is called.
        mPullToRefreshLayout.autoRefresh();
        mPullToRefreshLayout.setOnRefreshListener(this);
        initTitle();
    }

    //返回监听
    private View.OnClickListener leftCilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.title_left_imageview) {
                finish();//返回上一个Activity
            }
        }
    };

    //使用标题类
    private void initTitle() {
        new TitleBarView(AddressActivity.this).setLeftImageRes(R.drawable.btn_back).setLeftTextOrImageListener(leftCilckListener).setMiddleTitleText(title);
    }

    private void initData() {
        // Without a connection no request is sent; the list is dropped and the refresh indicator
        // is stopped straight away.
        if (NetUtils.isConnected(AddressActivity.this)) {
            HashMap<String, String> mapList = new HashMap<>();
            mapList.put("c", "member");
            mapList.put("a", "get_address_list");
            mapList.put("member_id", member_id);
            new HttpUtils().Post("1001", url, mapList, this);
        } else {
            // Setting mDataList to null is what doTipsView later receives for the no-network
            // message.
            mDataList = null;
            handler.sendEmptyMessage(Constants.TASK_NONETWORK);
            mPullToRefreshLayout.refreshFinish(0);
        }
    }

    private void initView() {
        // The adapter is given the same handler, which is how its set-default, edit and delete
        // actions come back as messages 10, 11 and 12 carrying an "address_id" bundle entry.
        mAdapter = new AddressAdapter(this, mDataList, handler);
        mListView.setAdapter(mAdapter);
        // pageSize - 10 is the index of the first item of the newest page. After a plain refresh
        // it is 10 - 10 = 0 (top); after one load-more it is 20 - 10 = 10.
        mListView.setSelection(pageSize - 10);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // This stops the refresh animation once a parsed list has been bound.
        mPullToRefreshLayout.refreshFinish(0);
    }

    @Event({R.id.btn_add})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                intent = new Intent(AddressActivity.this, AddressAddActivity.class);
                intent.putExtra("head_title", "新增收货地址");
                startActivity(intent);
                break;
        }
    }

    // 显示自定义等待对话框
    private void showCustomWaitProgessDialog() {
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    // 关闭自定义等待对话框
    private void dismissCustomWaitProgessDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onSuccess(String result, String code) {
        switch (code) {
            case "1001":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                // TASK_COMPLETED is queued before parsing, so the list is made visible even if
                // parsing then fails. A parse failure then queues TASK_FAILED after it, which
                // hides the list again.
                handler.sendEmptyMessage(Constants.TASK_COMPLETED);
                try {
                    JSONArray jsonArray = JSON.parseObject(result).getJSONArray("data");
                    // An absent "data" array is parsed as "[]", so mDataList becomes an empty list
                    // rather than null. The adapter and tips view then see "no addresses" rather
                    // than the no-network state.
                    mDataList = JSON.parseArray(jsonArray == null ? "[]" : jsonArray.toString(), AddressInfo.class);// 没有data时按空列表
                    initView();
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(Constants.TASK_FAILED);
                }
                break;
            // "1002" answers a set-default request and "1003" a delete. Both toast the server's
            // message and, on "ok", reload the whole list.
            case "1002":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        ToastUtils.toastShow(this, jsonObject.getString("data"), Toast.LENGTH_SHORT);
                        // Reloading through initData rebuilds the adapter, so the new default
                        // shows without any local change to the list.
                        initData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "1003":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        ToastUtils.toastShow(this, jsonObject.getString("data"), Toast.LENGTH_SHORT);
                        initData();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(String errorMsg, String code) {
        // Only a failed list load hides the list. Failed set-default or delete requests just show
        // a toast and leave the current list in place.
        if ("1001".equals(code)) {
            handler.sendEmptyMessage(Constants.TASK_FAILED);// 加载失败
        } else {
            ToastUtils.toastShow(this, "网络错误，请稍后再试", Toast.LENGTH_SHORT);
        }
    }

    /**
     * A Handler made with the no-argument constructor uses the looper of the thread that creates
     * it; as a field initializer of the activity, that is the main thread, so the view changes
     * here run on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.TASK_NONETWORK:
                    mListView.setVisibility(View.GONE);
                    break;
                case Constants.TASK_FAILED:
                    // 请求失败或其他情况
                    mListView.setVisibility(View.GONE);
                    break;
                case Constants.TASK_COMPLETED:
                    // 请求成功
                    mListView.setVisibility(View.VISIBLE);
                    break;
                // Codes 10, 11 and 12 come from AddressAdapter and each read "address_id" from the
                // message bundle.
                case 10:
                    //设为默认
                    address_id = msg.getData().getString("address_id");
                    LogUtils.d(TAG, "点击了" + address_id);
                    HashMap<String, String> map_is_default = new HashMap<>();
                    map_is_default.put("c", "member");
                    map_is_default.put("a", "is_default");
                    map_is_default.put("address_id", address_id);
                    map_is_default.put("member_id", member_id);
                    // The reply arrives in onSuccess under tag "1002".
                    new HttpUtils().Post("1002", url, map_is_default, AddressActivity.this);
                    break;
                case 11:
                    //编辑
                    address_id = msg.getData().getString("address_id");
                    LogUtils.d(TAG, "点击了" + address_id);
                    //有id跳转的修改信息界面
                    intent = new Intent(AddressActivity.this, AddressEditActivity.class);
                    intent.putExtra("head_title", "修改收货地址");
                    intent.putExtra("address_id", address_id);
                    startActivity(intent);
                    break;
                // Only address_id goes in the delete request; the reply arrives under tag "1003".
                case 12:
                    //删除
                    address_id = msg.getData().getString("address_id");
                    LogUtils.d(TAG, "点击了" + address_id);
                    HashMap<String, String> map_del_address = new HashMap<>();
                    map_del_address.put("c", "member");
                    map_del_address.put("a", "del_address");
                    map_del_address.put("address_id", address_id);
                    new HttpUtils().Post("1003", url, map_del_address, AddressActivity.this);
                    break;
            }
            // These two lines run for every message, adapter clicks included, so each click also
            // updates the tips view and stops any running refresh.
            mTipsView.doTipsView(msg, mDataList);
            mPullToRefreshLayout.refreshFinish(0);
        }


    };

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The layout handed to the callback replaces the injected reference, so the later
                // refreshFinish calls target the view that started the pull.
                mPullToRefreshLayout = pullToRefreshLayout;
                pageSize = 10;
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
                // 千万别忘了告诉控件加载完毕了哦！
                mPullToRefreshLayout = pullToRefreshLayout;
                // Load-more sends the same list request as refresh; only the pageSize used for the
                // scroll position changes.
                pageSize += 10;
                initData();
                // loadmoreFinish is called right after the request is sent, without waiting for
                // its reply.
                mPullToRefreshLayout.loadmoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }
}
