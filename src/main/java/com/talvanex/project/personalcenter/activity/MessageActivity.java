/*
 * Shows the signed-in member's message list with pull-to-refresh, and lets list rows approve or
 * reject a message. onCreate copies member_id from the loginUser preferences and starts the
 * refresh; onRefresh waits one second, then calls initData, which posts a list request tagged
 * 1001. onSuccess handles 1001 by parsing the data array into mDataList and calling initView to
 * build a new adapter. MessageAdapter sends messages 10 to 12 to the handler; 11 and 12 post tag
 * 1002 with state 1 or 2. The tag given to Post is the only link between a request and the
 * onSuccess branch that handles it.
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
import com.talvanex.project.personalcenter.adapter.MessageAdapter;
import com.talvanex.project.personalcenter.bean.MessageBean;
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
 * description: 个人中心我的消息
 */
@ContentView(R.layout.activity_message)
public class MessageActivity extends BaseActivity implements HttpUtils.HttpCallback,
        PullToRefreshLayout.OnRefreshListener {
    private static final String TAG = "MessageActivity";
    @ViewInject(R.id.tips_view)
    private TipsView mTipsView;
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout mPullToRefreshLayout;
    @ViewInject(R.id.content_view)
    private ListView mListView;
    //菊花加载对话框
    private CustomWaitDialog progressDialog;
    /**
     * Title bar text, taken from the head_title extra; it is null when the starting intent has no
     * such extra.
     */
    private String title = "";//标题内容
    private Intent intent = null;
    //下拉刷新
    private int pageSize = 10;
    //获取Url地址
    private String url = "https://www.talvanex.example/mobile/index.php";
    /**
     * Login values copied from the loginUser preferences in onCreate; missing keys become empty
     * strings, and requests are still sent with an empty member_id.
     */
    private String member_mobile = "";
    private String member_id = "";
    private String key = "";
    /**
     * Id of the message last acted on from a list row, set by handler messages 10, 11 and 12.
     */
    private String msg_id = "";

    private MessageAdapter mAdapter;

    /**
     * Null until the first successful list response, and set back to null when there is no
     * network; the adapter, the item click listener and mTipsView all read this same list.
     */
    private List<MessageBean> mDataList;

    /**
     * Runs on the main thread and receives two kinds of message: task-status codes from this
     * activity and row actions posted by MessageAdapter. After any case, including unknown ones,
     * it updates mTipsView and stops the refresh animation.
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
                case 10:
                    // The message id arrives in the message's Bundle under the key msg_id; case 10
                    // only records it.
                    msg_id = msg.getData().getString("msg_id");
                    LogUtils.d(TAG, "点击了" + msg_id);
                    break;
                case 11:
                    msg_id = msg.getData().getString("msg_id");
                    LogUtils.d(TAG, "点击了" + msg_id);
                    //网络请求消息审核通过
                    HashMap<String, String> map11 = new HashMap<>();
                    map11.put("c", "member");
                    map11.put("a", "msg_agree_or_reject");
                    map11.put("member_id", member_id);
                    map11.put("msg_id", msg_id);
                    // State 1 asks the server to approve, and case 12 sends the same request with
                    // state 2 to reject. Both use tag 1002, so their replies only show a toast and
                    // the list is not reloaded.
                    map11.put("state", "1");
                    new HttpUtils().Post("1002", url, map11, MessageActivity.this);
                    break;
                case 12:
                    msg_id = msg.getData().getString("msg_id");
                    LogUtils.d(TAG, "点击了" + msg_id);
                    //网络请求消息审核驳回
                    HashMap<String, String> map12 = new HashMap<>();
                    map12.put("c", "member");
                    map12.put("a", "msg_agree_or_reject");
                    map12.put("member_id", member_id);
                    map12.put("msg_id", msg_id);
                    map12.put("state", "2");
                    new HttpUtils().Post("1002", url, map12, MessageActivity.this);
                    break;
                default:
                    break;
            }
            // Passes every message, together with the current list, to mTipsView, so the tips
            // state follows both the event and whether data is present.
            mTipsView.doTipsView(msg, mDataList);
            mPullToRefreshLayout.refreshFinish(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注入框架，必须调用
        x.view().inject(this);
        title = getIntent().getStringExtra("head_title");
        // Reads the same loginUser file and keys that the other personal-center screens use.
        SharedPreferences sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        member_mobile = sp.getString("member_mobile", "");
        member_id = sp.getString("member_id", "");
        key = sp.getString("key", "");
        LogUtils.d(TAG, member_id + member_mobile);
        mPullToRefreshLayout.autoRefresh();
        mPullToRefreshLayout.setOnRefreshListener(this);
        initTitle();
    }

    private void initTitle() {
        new TitleBarView(this)
                .setLeftImageRes(R.drawable.btn_back)
                .setLeftTextOrImageListener(leftCilckListener)
                .setMiddleTitleText(title);
    }

    /**
     * Posts the list request only when NetUtils reports a connection. Otherwise it clears the list
     * and sends TASK_NONETWORK, so the handler hides the list view and the tips view gets a null
     * list.
     */
    private void initData() {
        if (NetUtils.isConnected(this)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("c", "member");
            map.put("a", "get_msg_list");
            map.put("member_id", member_id);
            // Tag 1001 sends the reply to the list branch of onSuccess.
            new HttpUtils().Post("1001", url, map, this);
        } else {
            mDataList = null;
            handler.sendEmptyMessage(Constants.TASK_NONETWORK);
            mPullToRefreshLayout.refreshFinish(0);
        }
    }

    /**
     * Runs after every successful load and builds a new adapter over the current mDataList. It
     * hands the adapter the handler so rows can post messages 10 to 12 back here.
     */
    private void initView() {
        mAdapter = new MessageAdapter(MessageActivity.this, mDataList, handler);
        mListView.setAdapter(mAdapter);
        // Scrolls to row pageSize - 10: 0 after a refresh (pageSize 10), 10 after one load-more
        // (pageSize 20), 20 after two.
        mListView.setSelection(pageSize - 10);
        //ListViewIntem的监听
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                             @Override
                                             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                 intent = new Intent(MessageActivity.this, MessageDetailsActivity.class);
                                                 intent.putExtra("head_title", "查看消息");
                                                 // Reads the clicked row from mDataList by position,
                                                 // so this list must be the one the adapter shows.
                                                 // The id, type and review state go as string extras,
                                                 // and the details screen uses the state to decide
                                                 // whether to show its buttons.
                                                 intent.putExtra("msg_id", mDataList.get(position).getMsg_id());//消息Id
                                                 intent.putExtra("member_id", member_id);//登录Id
                                                 //消息类型
                                                 intent.putExtra("msg_class", mDataList.get(position).getMsg_class());
                                                 //审核状态（1通过 2驳回）
                                                 intent.putExtra("state", mDataList.get(position).getState());
                                                 startActivity(intent);
                                             }
                                         }

        );
        mPullToRefreshLayout.refreshFinish(0);
    }

    /**
     * 左上角的返回箭头的监听
     */
    private View.OnClickListener leftCilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the title-bar left image finishes the screen; other views given this listener
            // are ignored.
            switch (v.getId()) {
                case R.id.title_left_imageview:
                    finish();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * <p>
     * 显示菊花等待框
     * </p>
     */
    private void showCustomWaitProgessDialog() {
        // Creates the dialog only when none is held and sets its loading text once; later calls
        // reuse it.
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(this);
            // 加载框，剧中就好了
            // 设置提示信息
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    /**
     * <p>
     * 销毁菊花等待框
     * </p>
     */
    private void dismissCustomWaitProgessDialog() {
        // Dismissing also drops the reference, so the next show builds a new dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    //返回网络请求的内容
    @Override
    public void onSuccess(String result, String code) {

        // Dispatches on the tag passed to Post: 1001 for the list, 1002 for an approve or reject
        // sent from a row.
        switch (code) {
            case "1001":
                //获取消息列表
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                // TASK_COMPLETED is sent before the body is parsed, so the list view becomes
                // visible even when the server answers fail.
                handler.sendEmptyMessage(Constants.TASK_COMPLETED);
                try {
                    JSONObject jsonObj = JSON.parseObject(result);
                    String status = jsonObj.getString("code");
                    // The server reports its outcome in the code field: fail carries text in
                    // error, and ok carries the payload in data. Any other value shows nothing.
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(this, jsonObj.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        JSONArray jsonArray = jsonObj.getJSONArray("data");

                        //对JSON数据解析,fastjson
                        mDataList = JSON.parseArray(jsonArray.toString(), MessageBean.class);
                        initView();


                    }
                } catch (JSONException e) {
                    // A parse failure is only printed; the previous list and adapter stay in
                    // place.
                    e.printStackTrace();
                }
                break;
            case "1002":
                //点击修改或者确认事件
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObj = JSON.parseObject(result);
                    String status = jsonObj.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(this, jsonObj.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        // On success, the server's data string is the toast text.
                        ToastUtils.toastShow(this, jsonObj.getString("data"), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(String errorMsg, String code) {

    }

    /**
     * 下拉刷新
     *
     * @param pullToRefreshLayout
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs one second after the pull, through a Handler created on the main thread. It
                // stores the layout it was given and resets pageSize to 10 before reloading.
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
                // Each load-more adds 10 (10, 20, 30 and so on); initView uses the value only to
                // choose the scroll position.
                pageSize = pageSize + 10;
                initData();
                // loadmoreFinish is called right after initData posts its request, so the
                // load-more indicator stops before the response arrives.
                mPullToRefreshLayout.loadmoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }
}
