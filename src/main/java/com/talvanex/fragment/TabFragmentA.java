/*
 * Runs a home tab that loads a banner carousel, a daily saying and a grid of children entries from
 * one web endpoint, and opens search, scan, personal-centre or detail screens on taps. After the
 * view is built, initData posts three independent requests, each tagged with its own code, and
 * onSuccess routes every reply by that tag alone. The grid and the TipsView status screen are
 * driven only through the handler, which runs state messages in the order they were sent.
 * mDataList is shared by the list load, the item click listener and TipsView.
 */
package com.talvanex.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talvanex.R;
import com.talvanex.adapter.ChildrenAdapter;
import com.talvanex.adapter.CommonAdapter;
import com.talvanex.bean.ChildrenInfo;
import com.talvanex.constant.Constants;
import com.talvanex.project.personalcenter.activity.PersonalActivity;
import com.talvanex.project.personalcenter.adapter.BannerAdapter;
import com.talvanex.project.readbooks.activity.ChildrenInfoActivity;
import com.talvanex.project.readbooks.activity.SearchActivity;
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.NetUtils;
import com.talvanex.view.MyGridView;
import com.talvanex.view.TipsView;
import com.talvanex.zxing.ScanActivity;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_tab_a)
public class TabFragmentA extends Fragment implements HttpUtils.HttpCallback {
    private static final String TAG = "TabFragmentA";
    @ViewInject(R.id.roll_view_pager)
    private RollPagerView mRollViewPager;
    // 搜索框
    @ViewInject(R.id.search_text)
    TextView mSearchText;
    // 扫一扫
    @ViewInject(R.id.ll_saoyisao)
    LinearLayout m_ll_saoyisao;
    // 个人
    @ViewInject(R.id.ll_mine)
    LinearLayout mLlMine;
    //每日一句
    @ViewInject(R.id.tv_daysaying_content)
    TextView mTvDaysayingContent;
    @ViewInject(R.id.tv_daysaying_time)
    TextView mTvDaysayingTime;
    @ViewInject(R.id.tv_daysaying_author)
    TextView mTvDaysayingAuthor;

    @ViewInject(R.id.content_view)
    MyGridView mGridView;
    @ViewInject(R.id.tips_view)
    TipsView mTipsView;  //不同的状态展示不同的画面

    /**
     * Replaced by a new ChildrenAdapter on every successful list load rather than updated in
     * place.
     */
    private CommonAdapter<?> mAdapter;
    /**
     * Null before the first load and after an offline start; otherwise it holds the parsed list
     * the grid and click handler both index.
     */
    private List<ChildrenInfo> mDataList;

    private View mView;
    /**
     * All three requests post to this same address; only the "c" and "a" parameters select which
     * action the server runs.
     */
    private String url = "https://www.donation-site.example/mobile/index.php";
    private Intent intent = null;
    /**
     * Reused across banner replies and cleared at the start of each one, so it holds only the
     * latest image list.
     */
    private List<String> mImageList = new ArrayList<>();
    private int pageSize = 10;

    /**
     * Stores the given content in the arguments under the key "TabFragmentA"; the framework keeps
     * those arguments when it recreates the fragment.
     */
    public static TabFragmentA newInstance(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("TabFragmentA", content);
        TabFragmentA tabFragment = new TabFragmentA();
        tabFragment.setArguments(bundle);
        return tabFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the annotated layout and binds the fields, so the injected views are usable
        // only after this line.
        mView = x.view().inject(this, inflater, container);
        x.view().inject(this, mView);
        mRollViewPager = (RollPagerView) mView.findViewById(R.id.roll_view_pager);
        // Sets the carousel's page change animation to 500.
        mRollViewPager.setAnimationDurtion(500);
        //设置适配器
        mRollViewPager.setAdapter(new BannerAdapter(mRollViewPager, null));

        //设置圆点指示器颜色
        mRollViewPager.setHintView(new ColorPointHintView(getActivity(), Color.RED, Color.WHITE));
        mRollViewPager.getViewPager().getAdapter().notifyDataSetChanged();
        // Runs on every view creation, so all three requests are sent again whenever the view is
        // rebuilt.
        initData();
        return mView;
    }

    /**
     * xUtils routes clicks on these three ids here; the switch picks the target screen by the
     * clicked view's id.
     */
    @Event({R.id.search_text, R.id.ll_saoyisao, R.id.ll_mine})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.search_text:// 搜索
                intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("head_title", "搜索");
                startActivity(intent);
                break;
            case R.id.ll_saoyisao:// 扫一扫
                startActivity(new Intent(getActivity(), ScanActivity.class));
                break;
            case R.id.ll_mine:// 点击菜单跳转到个人中心
                intent = new Intent(getActivity(), PersonalActivity.class);
                intent.putExtra("head_title", "个人中心");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void initData() {
        // Connectivity is checked once, up front; with no connection none of the three requests is
        // made.
        boolean netWorkState = NetUtils.isConnected(getActivity().getApplicationContext());
        if (netWorkState) {
            //轮播图片
            HashMap<String, String> paramsAd = new HashMap<>();
            paramsAd.put("c", "index");
            paramsAd.put("a", "banner");
            // The tag "1001" is what onSuccess switches on to treat this reply as banner data;
            // "1002" and "1003" below work the same way.
            new HttpUtils().Post("1001", url, paramsAd, this);
            //每日一读
            HashMap<String, String> paramsDaysaying = new HashMap<>();
            paramsDaysaying.put("c", "index");
            paramsDaysaying.put("a", "get_daysaying");
            new HttpUtils().Post("1002", url, paramsDaysaying, this);
            //排行榜
            HashMap<String, String> params = new HashMap<>();
            params.put("c", "index");
            params.put("a", "get_children_list");
            new HttpUtils().Post("1003", url, params, this);
        } else {
            // With no network no request is made; the null list and TASK_NONETWORK hide the grid
            // and let TipsView show the offline state.
            mDataList = null;
            handler.sendEmptyMessage(Constants.TASK_NONETWORK);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSuccess(String result, String tag) {
        // Any tag other than the three codes falls through and is ignored.
        switch (tag) {
            case "1001":
                LogUtils.d(getClass().getName(), "onSuccess：" + tag + ":" + result);
                try {
                    LogUtils.d(getClass().getName(), "mImageList：" + mImageList);
                    if (mImageList != null) {
                        mImageList.clear();
                    }
                    // Expects a JSON object whose "data" field is an array of image entries.
                    JSONObject obj = JSON.parseObject(result);
                    JSONArray jsonArray = obj.getJSONArray("data");
                    if (jsonArray == null) {    // no images: the pager keeps what it shows
                        break;
                    }
                    // Each array element is added as its string form, so a "data" array of three
                    // entries yields three carousel images.
                    for (int i = 0; i < jsonArray.size(); i++) {
                        LogUtils.d(getClass().getName(), "ImgSrc：" + jsonArray.get(i).toString());
                        mImageList.add(jsonArray.get(i).toString());
                    }
                    // A fresh adapter is set with the rebuilt list, and the notify call then makes
                    // the pager redraw its pages.
                    mRollViewPager.setAdapter(new BannerAdapter(mRollViewPager, mImageList));
                    mRollViewPager.getViewPager().getAdapter().notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "1002":
                LogUtils.d(getClass().getName(), "onSuccess：" + tag + ":" + result);
                JSONObject jsonObject;
                String data;

                try {
                    jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    // "data" is read as a string and parsed again, so it may arrive either as a
                    // nested object or as JSON text.
                    data = jsonObject.getString("data");
                    JSONObject obj = JSON.parseObject(data);
                    // The date shown is the device's current date in year.month.day form with
                    // dots, not a value from the server.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
                    Date curDate = new Date(System.currentTimeMillis());
                    String str = formatter.format(curDate);
                    // When "data" is absent the parse yields null, the content and author keep
                    // their old text, and only the date is updated.
                    if (obj != null) {
                        mTvDaysayingContent.setText(obj.get("wap_daysaying_content") + "");
                        mTvDaysayingAuthor.setText(obj.get("wap_daysaying_author") + "");
                    }
                    mTvDaysayingTime.setText(str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "1003":
                LogUtils.d(getClass().getName(), "onSuccess：" + tag + ":" + result);
                // TASK_COMPLETED is sent before parsing, so the grid is shown even if the JSON
                // below fails to parse.
                handler.sendEmptyMessage(Constants.TASK_COMPLETED);
                try {
                    JSONObject obj = JSON.parseObject(result);
                    JSONArray jsonArray = obj.getJSONArray("data");
                    if (jsonArray == null) {    // a reply without the list is a failed load
                        // Because TASK_COMPLETED was already queued, the handler first shows the
                        // grid and then hides it on TASK_FAILED, so the grid ends hidden and
                        // TipsView is called for both states.
                        onError(obj.getString("error"), tag);
                        break;
                    }
                    // The array is written back to text and parsed again so fastjson maps each
                    // element onto a ChildrenInfo.
                    mDataList = JSON.parseArray(jsonArray.toString(), ChildrenInfo.class);
                    // The grid is rebuilt only after mDataList is set, so the adapter and click
                    // listener both see the new list.
                    initListView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void initListView() {
        // Each grid cell is built from the item_childen layout by ChildrenAdapter.
        mAdapter = new ChildrenAdapter(getContext(), mDataList, R.layout.item_childen);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击内容页
                ChildrenInfo info = mDataList.get(position);
                intent = new Intent(getActivity(), ChildrenInfoActivity.class);
                // The detail screen gets the child's id as a string extra plus its title text.
                intent.putExtra("head_title", "详情");
                intent.putExtra("child_id", info.getId() + "");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onError(String e, String tag) {
        // A failed children list hides the grid and shows the failure; other errors are only logged.
        LogUtils.d(getClass().getName(), "onError：" + tag + ":" + e);
        // Only the children list tag changes the UI; banner and saying failures just leave those
        // views as they were.
        if ("1003".equals(tag)) {
            handler.sendEmptyMessage(Constants.TASK_FAILED);
        }
    }

    /**
     * Status codes: TASK_COMPLETED means data loaded, TASK_FAILED means the load failed,
     * TASK_NONETWORK means no network. TipsView is called for every message with mDataList as it
     * is at handling time.
     */
    Handler handler = new Handler() {
        // A Handler made with the no-argument constructor uses the Looper of the thread that
        // creates the fragment, so these view updates run on that thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.TASK_COMPLETED:  // 获取数据成功
                    mGridView.setVisibility(View.VISIBLE);
                    break;
                case Constants.TASK_FAILED:// 获取数据失败
                    mGridView.setVisibility(View.GONE);
                    break;
                case Constants.TASK_NONETWORK:// 网络未连接
                    mGridView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // With no network mDataList is null here; after a load it is the parsed list, and
            // TipsView chooses its screen from the message and that list.
            mTipsView.doTipsView(msg, mDataList);  //不同的状态展示不同的画面
        }
    };

}
