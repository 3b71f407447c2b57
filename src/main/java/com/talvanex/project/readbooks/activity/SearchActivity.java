/*
 * Shows a book grid loaded from one server endpoint, either as a default list or as a keyword
 * search, and lets the user re-sort it, filter it through a side popup, and pull to refresh or
 * load more. Every request goes through HttpUtils with a string code, and the activity receives
 * the callbacks itself, so onSuccess and onError branch on that code: "1001" fills the main grid,
 * while "1002" to "1004" fill the category, author-area and press grids inside the popup. The
 * search text, sort orders and filter IDs live in fields that initData and the popup's confirm
 * button read when they build request parameters. Grid visibility and the tips view change only
 * through handler messages, which are processed in the order they are sent.
 */
package com.talvanex.project.readbooks.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talvanex.R;
import com.talvanex.adapter.CommonAdapter;
import com.talvanex.base.BaseActivity;
import com.talvanex.base.BaseApplication;
import com.talvanex.constant.Constants;
import com.talvanex.project.personalcenter.activity.PersonalActivity;
import com.talvanex.project.readbooks.adapter.AuthorAreaAdapter;
import com.talvanex.project.readbooks.adapter.CategoryAdapter;
import com.talvanex.project.readbooks.adapter.GoodsAdapter;
import com.talvanex.project.readbooks.adapter.PressAdapter;
import com.talvanex.project.readbooks.bean.AuthorAreaInfo;
import com.talvanex.project.readbooks.bean.CategoryInfo;
import com.talvanex.project.readbooks.bean.GoodsInfo;
import com.talvanex.project.readbooks.bean.PressInfo;
import com.talvanex.pullableview.PullToRefreshLayout;
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.NetUtils;
import com.talvanex.utils.ToastUtils;
import com.talvanex.view.TipsView;

import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, HttpUtils.HttpCallback {
    private static final String TAG = "SearchActivity";
    @ViewInject(R.id.et_search)
    private EditText mEtSearch;
    @ViewInject(R.id.content_view)
    private GridView mGridView;
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout mPullToRefreshLayout;
    @ViewInject(R.id.tips_view)
    private TipsView mTipsView;
    @ViewInject(R.id.ll_comprehensive)
    private LinearLayout mLlComprehensive;
    @ViewInject(R.id.ll_sales)
    private LinearLayout mLlSales;
    @ViewInject(R.id.ll_price)
    private LinearLayout mLlPrice;
    @ViewInject(R.id.ll_screen)
    private TextView mLlScreen;
    @ViewInject(R.id.ll_mine)
    private RelativeLayout mLlMine;
    @ViewInject(R.id.tv_comprehensive)
    private TextView mTvComprehensive;
    @ViewInject(R.id.tv_sales)
    private TextView mTvSales;
    @ViewInject(R.id.tv_price)
    private TextView mTvPrice;

    private CommonAdapter<?> mAdapter;                                          // 主页适配器

    private CategoryAdapter mCategoryAdapter;                                          // 分类适配器
    private GridView mGvCategory;                                               // 分类界面
    private List<CategoryInfo> mCategoryList;                                   // 分类数据

    private PressAdapter mPressAdapter;                                          // 出版社适配器
    private GridView mGvPress;                                               // 出版社界面
    private List<PressInfo> mPressList;                                   // 出版社数据

    private AuthorAreaAdapter mAuthorAreaAdapter;                                          // 作者地区适配器
    private GridView mGvAuthorArea;                                               // 作者地区界面
    private List<AuthorAreaInfo> mAuthorAreaList;                                   // 作者地区数据

    private View popupWindowView;                                               // 筛选弹出框
    private PopupWindow popupWindow;

    private String title = "";
    private List<GoodsInfo> mDataList;                                          // 数据
    /**
     * Every request in the class goes to this one endpoint; the "c" and "a" parameters choose the
     * server action.
     */
    private String url = "https://shop.example/mobile/index.php";
    /**
     * Raised by 10 on each load-more and reset to 10 on refresh; initListView uses it to choose
     * the scroll position.
     */
    private int pageSize = 10;                                                 // pageSize 默认一页显示数据量

    /**
     * Shared by both navigation targets; each use creates a new Intent before starting the
     * activity.
     */
    private Intent intent = null;
    private Bundle bundle = null;
    /**
     * Empty means initData asks for the unfiltered book list; otherwise it runs a keyword search
     * with the current sort orders.
     */
    private String search = "";

    /**
     * Sent only with keyword searches; the sales and price tabs switch them to "desc".
     */
    private String order_salenum = "asc";
    private String order_price = "asc";

    // 排序指示图标
    Drawable drawableTop = ContextCompat.getDrawable(BaseApplication.getContext(), R.mipmap.shuaib);
    Drawable drawableBottom = ContextCompat.getDrawable(BaseApplication.getContext(), R.mipmap.shuaix0988);
    Drawable drawableRight = ContextCompat.getDrawable(BaseApplication.getContext(), R.mipmap.shuaixuan_b);

    /**
     * Shared by all three filter grids, so it holds the position from whichever grid was tapped
     * last.
     */
    private int selectorPosition = 0;
    /**
     * Selected filter IDs, stored as strings; an empty value leaves that filter out of the confirm
     * request, and clearParame restores these defaults after each confirm.
     */
    private String category = "";
    private String press = "";
    private String author_area = "";
    /**
     * Price range sent with every filter request; a blank price box keeps the current value.
     */
    private String min_price = "0";
    private String max_price = "10000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xUtils sets the content view from the ContentView annotation and fills the ViewInject
        // fields here; initView reads those fields, so injection must come first.
        x.view().inject(this);

        title = getIntent().getStringExtra("head_title");   // 当前界面头标题
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // setCompoundDrawables draws each icon inside the drawable's own bounds, so each one gets
        // a 20 by 20 box here; a freshly loaded drawable has empty bounds and would not show.
        drawableTop.setBounds(0, 0, 20, 20);
        drawableBottom.setBounds(0, 0, 20, 20);
        drawableRight.setBounds(0, 0, 20, 20);
        mPullToRefreshLayout.autoRefresh();
        // The activity is the listener, so a pull-down runs onRefresh and a pull-up runs
        // onLoadMore.
        mPullToRefreshLayout.setOnRefreshListener(this);

        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query; any other action returns false
                // so the editor handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) mEtSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // 执行搜索操作
                    search = mEtSearch.getText().toString();
                    // The keyword is stored in a field before initData, so later refreshes,
                    // load-mores and sort taps reuse it; an empty box sends the default list
                    // request instead.
                    LogUtils.d(TAG, "search：" + search);
                    initData();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Both request branches use code "1001", so their responses take the same route through
        // onSuccess.
        if (NetUtils.isConnected(this)) {    // 已联网

            // 发起网络请求
            if ("".equals(search)) {
                // Default list: a GET with only the two action parameters, no keyword or sort
                // order.
                HashMap<String, String> mapBooks = new HashMap<>();
                mapBooks.put("c","books");
                mapBooks.put("a","get_books_list");
                new HttpUtils().Get("1001", url, mapBooks, this);
            } else {
                // Keyword search: a POST carrying the keyword and both sort orders, e.g. "java"
                // after a tap on sales sends order_salenum "desc" and order_price "asc".
                HashMap<String, String> map = new HashMap<>();
                map.put("c", "search");
                map.put("a", "index");
                map.put("search", search);
                map.put("order_salenum", order_salenum);
                map.put("order_price", order_price);

                new HttpUtils().Post("1001", url, map, this);
            }

        } else {
            // mDataList is cleared before posting TASK_NONETWORK so the tips view sees null.
            // refreshFinish is called here because initListView, which normally ends the refresh,
            // will not run.
            mDataList = null;
            handler.sendEmptyMessage(Constants.TASK_NONETWORK);
            mPullToRefreshLayout.refreshFinish(0);
        }
    }

    /**
     * 初始化适配器
     */
    private void initListView() {

        // A new adapter is built for each successful list response, so the grid shows the whole
        // latest mDataList rather than appending to the old one.
        mAdapter = new GoodsAdapter(this, mDataList, R.layout.item_search);
        mGridView.setAdapter(mAdapter);
        // Jumps to the start of the newest page: after one load-more pageSize is 20, so the grid
        // moves to position 10; after a refresh it is 10 and the grid starts at position 0.
        mGridView.setSelection(pageSize - 10);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reads the tapped item from the same list the adapter was built from, so grid
                // positions match list indexes.
                GoodsInfo info = mDataList.get(position);

                intent = new Intent(SearchActivity.this, BookDetailsActivity.class);
                intent.putExtra("head_title", "图书详情");
                intent.putExtra("goods_id", ""+info.getGoods_id());
                intent.putExtra("order_type", "1");
                startActivity(intent);
            }
        });

        // Ends the refresh with 0 only after the grid is bound; the failure paths pass 1 instead.
        mPullToRefreshLayout.refreshFinish(0);              // 下拉刷新完成
    }

    /**
     * 根据请求状态切换列表与提示视图
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // TASK_NONETWORK means no network, TASK_FAILED means hide the list, and TASK_COMPLETED
            // means show the list. Any other value leaves visibility unchanged but still updates
            // the tips view.
            switch (msg.what) {
                case Constants.TASK_NONETWORK:        // 无网络：隐藏列表
                    mGridView.setVisibility(View.GONE);
                    break;
                case Constants.TASK_FAILED:        // 隐藏列表
                    mGridView.setVisibility(View.GONE);
                    break;
                case Constants.TASK_COMPLETED:        // 显示列表
                    mGridView.setVisibility(View.VISIBLE);
                    break;
            }
            // The tips view reads mDataList when the message is handled, not when it was sent, so
            // it sees whatever list the field holds at that moment.
            mTipsView.doTipsView(msg, mDataList);       // 更新提示视图
        }
    };
    @Override
    public void onSuccess(String result, String code) {
        // Branches on the code given to HttpUtils when the request was sent; a code not listed
        // here is ignored.
        switch (code) {
            case "1001":     // 商品列表
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);

                // COMPLETED is queued before parsing; if parsing then fails, the later FAILED
                // message is handled after it, so the grid ends up hidden.
                handler.sendEmptyMessage(Constants.TASK_COMPLETED);

                try {

                    JSONObject obj = JSON.parseObject(result);
                    JSONArray jsonArray = obj.getJSONArray("data");
                    // A response without a "data" array goes to onError with its "error" text
                    // under code "1001", which ends the refresh; the break then leaves the switch.
                    if (jsonArray == null) {        // 失败：没有列表
                        onError(obj.getString("error"), code);
                        break;
                    }
                    // Re-serialises the array and binds it to GoodsInfo objects, replacing the
                    // previous list entirely.
                    mDataList = JSON.parseArray(jsonArray.toString(), GoodsInfo.class);

                    initListView();
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(Constants.TASK_FAILED);
                    // Malformed JSON ends the refresh with the failure flag, as onError does.
                    mPullToRefreshLayout.refreshFinish(1);
                }
                break;

            case "1002":                    // 分类列表
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject obj = JSON.parseObject(result);
                    // The filter responses report status in "code": "fail" shows the server's
                    // error as a toast, "ok" builds the grid, and any other value does nothing.
                    String status = obj.getString("code");

                    if ("fail".equals(status)) {        // 失败
                        ToastUtils.toastShow(this, obj.getString("error"),
                                Toast.LENGTH_SHORT);
                    }

                    if ("ok".equals(status)) {      // 成功
                        JSONArray jsonArray = obj.getJSONArray("data");
                        // Building the grid depends on popupWindowView, which initPopupWindow
                        // inflates in the same call that sends this request.
                        mCategoryList = JSON.parseArray(jsonArray.toString(), CategoryInfo.class);

                        initCategoryView();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "1003":                        //  作者地区列表
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);

                try {
                    JSONObject obj = JSON.parseObject(result);
                    String status = obj.getString("code");

                    if ("fail".equals(status)) {        // 失败
                        ToastUtils.toastShow(this, obj.getString("error"),
                                Toast.LENGTH_SHORT);
                    }

                    if ("ok".equals(status)) {      // 成功
                        JSONArray jsonArray = obj.getJSONArray("data");
                        // Same handling as the category list, but the result fills the author-area
                        // grid.
                        mAuthorAreaList = JSON.parseArray(jsonArray.toString(), AuthorAreaInfo.class);

                        initAuthorAreaView();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "1004":                        //  出版社列表
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);

                try {

                    JSONObject obj = JSON.parseObject(result);
                    String status = obj.getString("code");

                    if ("fail".equals(status)) {        // 失败
                        ToastUtils.toastShow(this, obj.getString("error"),
                                Toast.LENGTH_SHORT);
                    }

                    if ("ok".equals(status)) {      // 成功
                        JSONArray jsonArray = obj.getJSONArray("data");
                        // Same handling again; the result fills the press grid.
                        mPressList = JSON.parseArray(jsonArray.toString(), PressInfo.class);

                        initPressView();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * 作者地区查询
     */
    private void initAuthorAreaView() {
        // Each response looks the grid up in the current popup view, so a reopened popup gets
        // fresh adapters.
        mGvAuthorArea = (GridView) popupWindowView.findViewById(R.id.gv_author_area);
        mAuthorAreaAdapter = new AuthorAreaAdapter(this, mAuthorAreaList);
        mGvAuthorArea.setAdapter(mAdapter);
        mGvAuthorArea.setAdapter(mAuthorAreaAdapter);
        mGvAuthorArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // changeState marks the tapped cell in the adapter; the ID waits in author_area
                // until the confirm button sends it.
                mAuthorAreaAdapter.changeState(position);
                selectorPosition = position;
                author_area = "" + mAuthorAreaList.get(position).getId();
            }
        });

    }

    /**
     * 出版社查询
     */
    private void initPressView() {
        mGvPress = (GridView) popupWindowView.findViewById(R.id.gv_press);
        mPressAdapter = new PressAdapter(this, mPressList);
        mGvPress.setAdapter(mPressAdapter);
        mGvPress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPressAdapter.changeState(position);
                selectorPosition = position;
                // A later tap replaces the stored ID, so only one press is sent at a time.
                press = "" + mPressList.get(position).getPress_id();
            }
        });

    }

    /**
     * 分类查询
     */
    private void initCategoryView() {

        mGvCategory = (GridView) popupWindowView.findViewById(R.id.gv_category);
        mCategoryAdapter = new CategoryAdapter(this, mCategoryList);
        mGvCategory.setAdapter(mCategoryAdapter);

        mGvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mCategoryAdapter.changeState(i);
                selectorPosition = i;
                // Same single-choice rule for the category: the last tapped cell's gc_id is the
                // one sent.
                category = "" + mCategoryList.get(i).getGc_id();
            }
        });
    }

    /**
     * 错误回调
     *
     * @param errorMsg
     */
    @Override
    public void onError(String errorMsg, String code) {
        // A failed list request hides the grid, shows the failure and ends the refresh; a failed
        // filter lookup shows the grid as it is.
        handler.sendEmptyMessage("1001".equals(code) ? -1 : 1);
        // Every failure ends the refresh with 1, the same flag used when JSON parsing fails.
        mPullToRefreshLayout.refreshFinish(1);

    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The one-second delay runs on a Handler bound to the calling thread's looper; when it
        // fires, the page size returns to 10 and the current search or default list is requested
        // again.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Keeps the layout passed in, so later refreshFinish calls reach the one that
                // started the gesture.
                mPullToRefreshLayout = pullToRefreshLayout;
                pageSize = 10;
                initData();
            }
        }.sendEmptyMessageDelayed(0, 1000);

    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mPullToRefreshLayout = pullToRefreshLayout;
                // Raises the page size by ten, e.g. from 20 to 30, which moves the scroll target
                // that initListView uses after the grid is rebuilt.
                pageSize += 10;
                initData();
                // The load-more indicator is closed right after the request is sent, not when its
                // response arrives.
                mPullToRefreshLayout.loadmoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 1000);

    }

    /**
     * xUtils binds this method to clicks on all five IDs through the annotation, so initView sets
     * no click listeners for them.
     */
    @Event(value = {R.id.ll_comprehensive, R.id.ll_sales, R.id.ll_price, R.id.ll_screen, R.id.ll_mine})
    private void getEvent(View v) {
        // The chosen sort tab gets the right-hand icon and the other two get the top and bottom
        // icons.
        switch (v.getId()) {
            case R.id.ll_comprehensive:           // 综合
                // Comprehensive only changes the icons; it neither reloads nor resets either sort
                // order.
                mTvComprehensive.setCompoundDrawables(null, null, drawableRight, null);
                mTvSales.setCompoundDrawables(null, drawableTop, null, drawableBottom);
                mTvPrice.setCompoundDrawables(null, drawableTop, null, drawableBottom);
                break;

            case R.id.ll_sales:                  // 销量
                mTvComprehensive.setCompoundDrawables(null, drawableTop, null, drawableBottom);
                mTvSales.setCompoundDrawables(null, null, drawableRight, null);
                mTvPrice.setCompoundDrawables(null, drawableTop, null, drawableBottom);

                // The sales order stays "desc" for later requests in this activity, and the price
                // order is left as it was.
                order_salenum = "desc";

                // Reloads at once; the sort orders only reach the server when the search text is
                // not empty.
                initData();

                break;

            case R.id.ll_price:                // 价格
                mTvComprehensive.setCompoundDrawables(null, drawableTop, null, drawableBottom);
                mTvSales.setCompoundDrawables(null, drawableTop, null, drawableBottom);
                mTvPrice.setCompoundDrawables(null, null, drawableRight, null);

                // Same pattern for price: set "desc", keep the sales order, reload.
                order_price = "desc";

                initData();

                break;
            case R.id.ll_screen:                   // 筛选
                // Each tap builds a new popup and requests all three filter lists again.
                initPopupWindow();
                break;
            case R.id.ll_mine:                  // 个人中心
                intent = new Intent(this, PersonalActivity.class);
                intent.putExtra("head_title", "个人中心");
                startActivity(intent);
                break;
        }
    }

    /**
     * Sends the three filter-list requests, then inflates and shows the popup; the responses fill
     * its grids later through onSuccess.
     */
    protected void initPopupWindow() {

        HashMap<String, String> map = new HashMap<>();
        map.put("c", "search");
        map.put("a", "get_gc_list");
        // Each lookup has its own code, 1002 for category, 1003 for author area and 1004 for
        // press, which is how onSuccess tells them apart.
        new HttpUtils().Get("1002", url, map, this);

        HashMap<String, String> map_author_area = new HashMap<>();
        map_author_area.put("c", "search");
        map_author_area.put("a", "get_author_area_list");
        new HttpUtils().Get("1003", url, map_author_area, this);

        HashMap<String, String> map_get_press  = new HashMap<>();
        map_get_press.put("c", "search");
        map_get_press.put("a", "get_press_list");
        new HttpUtils().Get("1004", url, map_get_press, this);

        // 获取筛选布局的视图
        popupWindowView = getLayoutInflater().inflate(R.layout.item_screen, null);
        // 创建PopupWindow实例，宽度自适应，高度充满
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT, true);

        //添加弹出、弹入的动画
        popupWindow.setAnimationStyle(R.style.AnimationRightFade);

        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(dw);

        //控制popupwindow的位置
        View rootView = getLayoutInflater().inflate(R.layout.activity_search, null);
        // Shows the popup on the right edge with a vertical offset of 500.
        popupWindow.showAtLocation(rootView, Gravity.RIGHT, 0, 500);
        // The window alpha is set to fully opaque both here and on dismiss, so the activity behind
        // the popup is not dimmed.
        backgroundAlpha(1F);
        //添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度
        popupWindow.setOnDismissListener(new popupDismissListener());
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets touches on the popup content go on to their usual handlers.
                return false;
            }
        });


        Button mComplete = (Button) popupWindowView.findViewById(R.id.btn_complete);
        // The price boxes are final so the confirm listener can read them.
        final EditText mEtMinPrice = (EditText) popupWindowView.findViewById(R.id.et_min_price);
        final EditText mEtMaxPrice = (EditText) popupWindowView.findViewById(R.id.et_max_price);

        mComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> map = new HashMap<String, String>();
                // A blank box keeps the current value, so with both boxes blank the range stays 0
                // to 10000 after a reset.
                if (!"".equals(mEtMinPrice.getText().toString())) {
                    min_price = mEtMinPrice.getText().toString();
                }

                if (!"".equals(mEtMaxPrice.getText().toString())) {
                    max_price = mEtMaxPrice.getText().toString();
                }

                // Only the filters the user picked are added; e.g. category "3", a max box of "50"
                // and a blank min give gc_id=3, min_price=0 and max_price=50, with no press_id or
                // author_area.
                if (!"".equals(category)) {
                    map.put("gc_id", category);
                }

                if (!"".equals(press)) {
                    map.put("press_id", press);
                }

                if (!"".equals(author_area)) {
                    map.put("author_area", author_area);
                }

                Log.d(TAG, "请求参数:" + min_price + ":" + max_price + ":" + category + ":" + press + ":" + author_area);

                // The keyword and sort orders are not part of this request.
                map.put("c", "search");
                map.put("a", "books_selection");
                map.put("min_price", min_price);
                map.put("max_price", max_price);

                // Posted under code "1001", so the filtered books replace the main grid through
                // the same path as a search.
                new HttpUtils().Post("1001", url, map, SearchActivity.this);

                // 重置请求参数
                clearParame();
                // The map already holds the selected strings, so the reset does not change this
                // request; the next popup starts with no filters.
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 重置请求参数
     */
    private void clearParame(){
        // Restores the starting values, which the confirm button relies on when the price boxes
        // are blank or no cell was tapped.
        category = "";

        press = "";

        author_area = "";

        min_price = "0";

        max_price = "10000";
    }

    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window through its layout parameters;
        // setAttributes applies the change.
        WindowManager.LayoutParams   lp=getWindow().getAttributes();
        lp.alpha=bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Used as the popup's dismiss listener, so the window alpha returns to 1 whenever the popup
     * closes.
     */
    class popupDismissListener implements PopupWindow.OnDismissListener{
        @Override
        public void onDismiss() {
            backgroundAlpha(1F);
        }
    }
}
