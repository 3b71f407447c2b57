/*
 * Shows a featured-books screen made of a rolling image banner above a grid of goods, both loaded
 * from the same server endpoint. onCreate shows a wait dialog, sets up the title bar and fires two
 * GET requests through HttpUtils, tagged "1001" for the banner and "1002" for the list, with this
 * activity as the callback. The banner pager starts with an adapter that has no images. onSuccess
 * routes each response by its tag: the banner path rebuilds the pager adapter, and the list path
 * fills mDataList and builds the grid. Only the list path (success, failure or no network)
 * dismisses the dialog and posts a status to handler, which drives grid visibility and the tips
 * view.
 */
package com.talvanex.project.personalcenter.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talvanex.R;
import com.talvanex.adapter.CommonAdapter;
import com.talvanex.base.BaseActivity;
import com.talvanex.constant.Constants;
import com.talvanex.dialog.CustomWaitDialog;
import com.talvanex.project.personalcenter.adapter.BannerAdapter;
import com.talvanex.project.readbooks.activity.BookDetailsActivity;
import com.talvanex.project.readbooks.adapter.GoodsAdapter;
import com.talvanex.project.readbooks.bean.GoodsInfo;
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.NetUtils;
import com.talvanex.view.TipsView;
import com.talvanex.view.TitleBarView;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 精选
 */
@ContentView(R.layout.activity_selected_books)
public class SelectedBooksActivity extends BaseActivity implements HttpUtils.HttpCallback {
    private final static String TAG = "SelectedBooksActivity";
    @ViewInject(R.id.roll_view_pager)
    private RollPagerView mRollViewPager;
    @ViewInject(R.id.content_view)
    private GridView mGridView;
    @ViewInject(R.id.tips_view)
    private TipsView mTipsView;
    private CustomWaitDialog progressDialog;

    /**
     * Built anew on every list response by initListView; never reused across loads.
     */
    private CommonAdapter<?> mAdapter;
    /**
     * Filled only by the "1002" response and read by the grid adapter, the item click handler and
     * TipsView; set to null when there is no network.
     */
    private List<GoodsInfo> mDataList;
    // 标题栏 头
    private String title = "";
    private Intent intent = null;
    private Bundle bundle = null;
    /**
     * Initialised here and never reassigned, so the null check in onSuccess always passes; it is
     * cleared and refilled on each banner response.
     */
    private List<String> mImageList = new ArrayList<String>();
    /**
     * 分页每一页item数量
     */
    private int pageSize = 10;
    /**
     * Both requests hit this one address; the "c" and "a" query parameters select the banner or
     * the list action.
     */
    private String url = "https://www.books-server.example/mobile/index.php";
    /**
     * Turns a task status into grid visibility, then always passes the message and the current
     * mDataList to TipsView, even for an unknown what value.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.TASK_FAILED:
                    mGridView.setVisibility(View.GONE);
                    break;
                case Constants.TASK_COMPLETED:
                    mGridView.setVisibility(View.VISIBLE);
                    break;
                case Constants.TASK_NONETWORK:
                    mGridView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            mTipsView.doTipsView(msg, mDataList);
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // View injection must run before any injected field is touched, so it comes first.
        x.view().inject(this);
        showCustomWaitProgessDialog();
        title = getIntent().getStringExtra("head_title");
        initTitle();
        initData();
        initView();
    }

    private void initData() {
        if (NetUtils.isConnected(SelectedBooksActivity.this)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("c", "books");
            map.put("a", "get_books_banner");
            // The tag "1001" comes back as the code argument of onSuccess/onError and is how the
            // banner response is told apart from the list response.
            new HttpUtils().Get("1001", url, map, SelectedBooksActivity.this);

            HashMap<String, String> map1 = new HashMap<String, String>();
            map1.put("c", "books");
            map1.put("a", "get_books_list");
            new HttpUtils().Get("1002", url, map1, SelectedBooksActivity.this);
        } else {
            // Clearing the list lets TipsView show its no-network state against an empty list
            // rather than stale items.
            mDataList = null;
            handler.sendEmptyMessage(Constants.TASK_NONETWORK);
            dismissCustomWaitProgessDialog();
        }
    }

    private void initTitle() {
        new TitleBarView(this).setLeftImageRes(R.drawable.btn_back)
                .setLeftTextOrImageListener(leftCilckListener)
                .setMiddleTitleText(title);
    }

    private void initView() {
        // 设置切换动画时长，500毫秒
        mRollViewPager.setAnimationDurtion(500);
        // 设置适配器，图片列表稍后加载
        mRollViewPager.setAdapter(new BannerAdapter(mRollViewPager, null));
        // 设置指示器
        mRollViewPager.setHintView(new ColorPointHintView(this, Color.RED, Color.WHITE));
        mRollViewPager.getViewPager().getAdapter().notifyDataSetChanged();
    }

    // 显示自定义等待进度对话框
    private void showCustomWaitProgessDialog() {
        // The dialog is created lazily and reused while showing; dismiss nulls it, so the next
        // show builds a fresh one.
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    // 关闭自定义等待进度对话框
    private void dismissCustomWaitProgessDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 左边图标点击返回
     */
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
    public void onSuccess(final String result, String code) {
        switch (code) {
            case "1001":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                // 操作result decode
                try {
                    LogUtils.d(getClass().getName(), "mImageList：" + mImageList);
                    // Clearing first keeps repeated banner responses from appending duplicate
                    // images.
                    if (mImageList != null) {
                        mImageList.clear();
                    }

                    JSONObject jsonObject = JSON.parseObject(result);
                    // Every element of the "data" array is taken as one image source through its
                    // toString value.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        LogUtils.d(getClass().getName(), "ImgSrc：" + jsonArray.get(i).toString());
                        mImageList.add(jsonArray.get(i).toString());
                    }

                    // A new adapter is installed rather than updating the old one, because the
                    // initial adapter was built with no list.
                    mRollViewPager.setAdapter(new BannerAdapter(mRollViewPager, mImageList));
                    mRollViewPager.getViewPager().getAdapter().notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "1002":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);

                // Completion is posted before parsing; if parsing throws, a TASK_FAILED message
                // follows and hides the grid again.
                handler.sendEmptyMessage(Constants.TASK_COMPLETED);
                // 操作result decode
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // JSON字符串转java对象
                    mDataList = JSON.parseArray(jsonArray.toString(), GoodsInfo.class);
                    // 列表操作
                    initListView();
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(Constants.TASK_FAILED);
                    dismissCustomWaitProgessDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(String errorMsg, String code) {
        // Only list failures change the screen; a failed banner request leaves the empty banner
        // and the dialog untouched.
        if ("1002".equals(code)) {
            handler.sendEmptyMessage(Constants.TASK_FAILED);
            dismissCustomWaitProgessDialog();
        }
    }

    /**
     * 列表操作
     */
    private void initListView() {
        mAdapter = new GoodsAdapter(SelectedBooksActivity.this, mDataList, R.layout.item_search);
        mGridView.setAdapter(mAdapter);
        // With pageSize at 10 this is setSelection(0), so the grid scrolls to the first item.
        mGridView.setSelection(pageSize - 10);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes mDataList directly, which holds because the adapter
                // was built over the same list.
                GoodsInfo info = mDataList.get(position);
                intent = new Intent(SelectedBooksActivity.this, BookDetailsActivity.class);
                intent.putExtra("head_title", "图书详情");
                // Appending "" turns the goods id into a String extra whatever its declared type.
                intent.putExtra("goods_id", info.getGoods_id() + "");
                intent.putExtra("order_type", "1");
                startActivity(intent);
            }
        });
        dismissCustomWaitProgessDialog();
    }
}
