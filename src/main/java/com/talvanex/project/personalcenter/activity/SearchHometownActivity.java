/*
 * Searches children by a hometown keyword and shows two lists from one response: "child_list" in
 * content_view and "finish_list" in donee_view. onCreate reads the title and keyword from the
 * intent, then initData posts "search_home" tagged "1001" if the device is connected. onSuccess
 * parses both arrays, and initListView attaches an adapter and a click handler to each list; a tap
 * opens ChildrenInfoActivity with that child's id. The ll_more row opens DoneedActivity with the
 * same keyword. Status changes go through handler, which only shows or hides content_view.
 */
package com.talvanex.project.personalcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.NetUtils;
import com.talvanex.utils.ToastUtils;
import com.talvanex.view.TitleBarView;

import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 搜索孩子的家乡结果页面
 */

@ContentView(R.layout.activity_search_hometown)
public class SearchHometownActivity extends BaseActivity implements HttpUtils.HttpCallback {
    @ViewInject(R.id.content_view)
    private ListView mListView;
    /**
     * Backs content_view; set to null when offline and replaced on each successful response.
     */
    private List<ChildInfo> mDataList;
    @ViewInject(R.id.donee_view)
    private ListView m_donee_view;
    /**
     * Backs donee_view; filled from "finish_list" of the same response, so both lists are always
     * replaced together.
     */
    private List<ChildInfo> mDoneeList;
    private CustomWaitDialog progressDialog;
    private CommonAdapter<?> mAdapter;
    private CommonAdapter<?> mDoneeAdapter;

    private String title = "";
    private String url = "https://www.app-host.example/mobile/index.php";
    /**
     * Sent with the search request and also passed to DoneedActivity.
     */
    private String search = "";
    @ViewInject(R.id.ll_more)
    private LinearLayout m_ll_more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        Intent intent = getIntent();
        title = intent.getStringExtra("head_title");
        search = intent.getStringExtra("keywords");
        initTitle();
        initData();
        initView();

    }

    private void initTitle() {
        new TitleBarView(SearchHometownActivity.this)
                .setLeftImageRes(R.drawable.btn_back)
                .setLeftTextOrImageListener(leftCilckListener)
                .setMiddleTitleText(title);
    }

    private void initData() {
        if (NetUtils.isConnected(SearchHometownActivity.this)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("c", "member");
            map.put("a", "search_home");
            map.put("search", search);
            new HttpUtils().Post("1001", url, map, SearchHometownActivity.this);
        } else {
            // There is no refresh indicator on this screen, so offline handling only hides the
            // list through handler.
            mDataList = null;
            handler.sendEmptyMessage(Constants.TASK_NONETWORK);
        }
    }

    private void initView() {
    }


    private void showCustomWaitProgessDialog() {
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(SearchHometownActivity.this);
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
    public void onSuccess(String result, String code) {
        switch (code) {
            case "1001":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                // Queued before the body is parsed, so a "fail" status or a malformed body still
                // makes content_view visible.
                handler.sendEmptyMessage(Constants.TASK_COMPLETED);
                try {
                    JSONObject jsonObj = JSON.parseObject(result);
                    String status = jsonObj.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(SearchHometownActivity.this, jsonObj.getString("error"), Toast.LENGTH_SHORT);
                    }
                    // Both arrays are read from the nested "data" object, and the adapters are
                    // rebuilt only when the status is "ok".
                    if ("ok".equals(status)) {
                        String data = jsonObj.getString("data");
                        JSONObject dataObj = JSON.parseObject(data);
                        JSONArray childArray = dataObj.getJSONArray("child_list");
                        mDataList = JSON.parseArray(childArray.toString(), ChildInfo.class);
                        JSONArray finishArray = dataObj.getJSONArray("finish_list");
                        mDoneeList = JSON.parseArray(finishArray.toString(), ChildInfo.class);
                        initListView();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    private void initListView() {

        // Both lists use the same ChildAdapter and row layout; only the data source differs.
        mAdapter = new ChildAdapter(this, mDataList, R.layout.item_search_hometown);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // onCreate is the only caller of initData, so mDataList is not reassigned after
                // this adapter is built and position always indexes the list shown.
                ChildInfo info = mDataList.get(position);
                Intent intent = new Intent(SearchHometownActivity.this, ChildrenInfoActivity.class);
                intent.putExtra("head_title", "详情");
                intent.putExtra("child_id", "" + info.getChild_id());
                startActivity(intent);
            }
        });

        mDoneeAdapter = new ChildAdapter(this, mDoneeList, R.layout.item_search_hometown);
        m_donee_view.setAdapter(mDoneeAdapter);
        m_donee_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same lookup as the main list, but indexed into mDoneeList, which backs
                // donee_view.
                ChildInfo info = mDoneeList.get(position);
                Intent intent = new Intent(SearchHometownActivity.this, ChildrenInfoActivity.class);
                intent.putExtra("head_title", "详情");
                intent.putExtra("child_id", "" + info.getChild_id());
                startActivity(intent);
            }
        });

    }

    @Override
    public void onError(String errorMsg, String code) {
        handler.sendEmptyMessage(Constants.TASK_FAILED);

    }

    /**
     * Only content_view's visibility is handled; donee_view and ll_more stay as the layout sets
     * them.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case Constants.TASK_NONETWORK:
                    mListView.setVisibility(View.GONE);
                    break;
                case Constants.TASK_FAILED:
                    mListView.setVisibility(View.GONE);
                    break;
                case Constants.TASK_COMPLETED:
                    mListView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

        }
    };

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

    @Event(value = {R.id.ll_more})
    private void getEvent(View view) {
        switch (view.getId()) {

            case R.id.ll_more:
                Intent intent = new Intent(SearchHometownActivity.this, DoneedActivity.class);
                intent.putExtra("head_title", "已受赠人");
                intent.putExtra("search", search);
                startActivity(intent);
                break;

        }
    }
}
