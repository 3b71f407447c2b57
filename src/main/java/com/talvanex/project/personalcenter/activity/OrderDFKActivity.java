/*
 * Shows the signed-in member's orders awaiting payment (order_state 10) in a pull-to-refresh list,
 * and lets each row cancel or pay its order. A refresh gesture calls initData after a one-second
 * delay. initData posts an order_list request, and onSuccess parses the reply's data array into
 * mDataList, then rebuilds the adapter in initView. The adapter is given the activity's handler,
 * whose what 10 and 11 messages post a cancel_order request or open PayActivity. Replies are told
 * apart by request code: 1001 for the list, and 1002 for a cancellation, which reloads the list
 * when it succeeds.
 */
package com.talvanex.project.personalcenter.activity;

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
import com.alibaba.fastjson.JSONObject;
import com.talvanex.R;
import com.talvanex.base.BaseActivity;
import com.talvanex.constant.Constants;
import com.talvanex.dialog.CustomWaitDialog;
import com.talvanex.project.personalcenter.adapter.OrderDFKAdapter;
import com.talvanex.project.personalcenter.bean.OrderBean;
import com.talvanex.project.readbooks.activity.PayActivity;
import com.talvanex.project.readbooks.activity.PaySuccessDetailsActivity;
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
 * The layout comes from the ContentView annotation, and the ViewInject fields stay null until
 * x.view().inject runs in onCreate.
 */
@ContentView(R.layout.activity_order_dfk)
public class OrderDFKActivity extends BaseActivity implements HttpUtils.HttpCallback, PullToRefreshLayout.OnRefreshListener {
	private static final String TAG = "OrderDFKActivity";
	@ViewInject(R.id.refresh_view)
	private PullToRefreshLayout mPullToRefreshLayout;// 刷新控件
	@ViewInject(R.id.content_view)
	private ListView mListView;// 数据的主要显示区域
	@ViewInject(R.id.tips_view)
	private TipsView mTipsView;// 提示View
	@ViewInject(R.id.tv_cancel_order)
	private TextView m_tv_cancel_order;// 取消订单
	@ViewInject(R.id.tv_payment)
	private TextView m_tv_payment;// 付款
	/**
	 * Filled from the head_title extra and shown as the title-bar text.
	 */
	private String title="";
	private Intent intent=null;
	private OrderDFKAdapter mAdapter; // 适配器
	private CustomWaitDialog progressDialog;
	/**
	 * Starts at 10, is reset to 10 on each refresh and grows by 10 on each load-more; initView
	 * reads it to pick the scroll position.
	 */
	private int pageSize = 10;
	/**
	 * Null until the first list reply and again after an offline attempt; an empty list when the
	 * reply has no data array.
	 */
	private List<OrderBean> mDataList;
	private String url="https://bookstore.example/mobile/index.php";
	private String member_mobile="";
	/**
	 * Read from the loginUser preferences; an empty string when no member is stored, and then sent
	 * as is in the order_list request.
	 */
	private String member_id="";
	private String key="";
	/**
	 * Id of the order whose cancellation was most recently requested.
	 */
	private String order_id="";



	/**
	 * Created on the activity's thread, so every message is handled there in arrival order. After
	 * its case runs, each message, row actions included, ends in doTipsView and refreshFinish.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Constants.TASK_NONETWORK:// 此界面为主要显示区域，为网络错误，直接隐藏
					mListView.setVisibility(View.GONE);
					break;
				case Constants.TASK_FAILED:// 此界面为主要显示区域，为空数据，直接隐藏
					mListView.setVisibility(View.GONE);
					break;
				case Constants.TASK_COMPLETED:// 此界面为主要显示区域，有数据，直接显示
					mListView.setVisibility(View.VISIBLE);
					break;
				//取消订单
				case 10:
					// Cancel action: reads order_id from the message bundle and posts cancel_order
					// under request code 1002, whose reply is handled in onSuccess.
					order_id=msg.getData().getString("order_id");
					LogUtils.d(TAG,"点击了"+order_id);
					HashMap<String, String> parme = new HashMap<String, String>();
					parme.put("c", "order");
					parme.put("a", "cancel_order");
					parme.put("order_id", order_id);
					new HttpUtils().Post("1002", url, parme, OrderDFKActivity.this);
					break;
				//付款
				case 11:
					// Pay action: hands order_sn to PayActivity without reloading the list.
					String order_sn=msg.getData().getString("order_sn");
					LogUtils.d(TAG,"点击了"+order_sn);
					intent=new Intent(OrderDFKActivity.this, PayActivity.class);
					intent.putExtra("head_title","支付");
					intent.putExtra("order_sn",order_sn);
					startActivity(intent);
					break;
			}
			mTipsView.doTipsView(msg, mDataList);// 统一处理各种提示，比如加载错误，重新加载，加载中，无内容等
			mPullToRefreshLayout.refreshFinish(0);
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		// getStringExtra returns null when the caller sets no head_title, and that null goes to
		// the title bar.
		title=getIntent().getStringExtra("head_title");
		SharedPreferences sp=getSharedPreferences("loginUser", MODE_PRIVATE);
		member_mobile=sp.getString("member_mobile", "");
		member_id=sp.getString("member_id", "");
		key=sp.getString("key", "");
		LogUtils.d(TAG,member_id+member_mobile);
		// autoRefresh is called before this activity is registered as the refresh listener.
		mPullToRefreshLayout.autoRefresh();// 自动刷新
		mPullToRefreshLayout.setOnRefreshListener(this);// 注册下拉刷新监听
		initTitle();
	}


	/**
	 * 初始化Title
	 */
	private void initTitle(){
		TitleBarView titleBarView=new TitleBarView(this);
		titleBarView.setLeftImageRes(R.drawable.btn_back)
				.setLeftTextOrImageListener(leftCilckListener)
				.setMiddleTitleText(title);
	}

	private View.OnClickListener leftCilckListener=new View.OnClickListener() {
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

	/**
	 * 加载待付款订单列表
	 */
	private void initData(){
		// Offline, mDataList is cleared so the tips view sees no data, TASK_NONETWORK hides the
		// list, and the spinner stops at once because no reply will come.
		if(NetUtils.isConnected(OrderDFKActivity.this)){
			HashMap<String, String> parme = new HashMap<String, String>();
			parme.put("c", "order");
			parme.put("a", "order_list");
			parme.put("member_id", member_id);
			parme.put("order_state","10");//10:待付款 20：待发货 30：待收货 40待评论
			new HttpUtils().Post("1001", url, parme, OrderDFKActivity.this);
		}else{
			mDataList = null;
			handler.sendEmptyMessage(Constants.TASK_NONETWORK);// 加载错误
			mPullToRefreshLayout.refreshFinish(0);
		}
	}
	private void initView(){
		// A new adapter is built on every successful load from the latest mDataList, and it
		// receives handler so rows can send the what 10 and 11 actions.
		mAdapter = new OrderDFKAdapter(this, mDataList,handler);
		mListView.setAdapter(mAdapter);
		// Example: after a refresh pageSize is 10 and the list shows row 0; after one load-more it
		// is 20 and shows row 10.
		mListView.setSelection(pageSize-10);
		// 条目点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent=new Intent(OrderDFKActivity.this, PaySuccessDetailsActivity.class);
				intent.putExtra("head_title","订单详情");
				// position indexes mDataList, the same list handed to the adapter.
				intent.putExtra("order_id", mDataList.get(position).getOrder_id());
				startActivity(intent);
			}
		});
		mPullToRefreshLayout.refreshFinish(0);
	}

	/**
	 * 显示进度框
	 */
	private void showCustomWaitProgessDialog() {
		// The dialog is created lazily and reused; once dismissCustomWaitProgessDialog clears it,
		// the next call builds a new one.
		if (null == progressDialog) {
			progressDialog = CustomWaitDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	/**
	 * 取消进度框
	 */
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
				LogUtils.d(this.getClass().getName(), "onSuccess："+code+":"+result);
				// TASK_COMPLETED is queued before parsing, so the list is made visible even when
				// parsing throws.
				handler.sendEmptyMessage(Constants.TASK_COMPLETED);//加载完成
				try {
					// A reply without a data key yields a null array, which becomes an empty list
					// below, so mDataList is not null when initView runs.
					JSONArray jsonArray =JSON.parseObject(result).getJSONArray("data");
					mDataList = JSON.parseArray(jsonArray == null ? "[]" : jsonArray.toString(), OrderBean.class);// 没有data时按空列表
					initView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			//取消订单
			case "1002":
				LogUtils.d(this.getClass().getName(), "onSuccess："+code+":"+result);
				handler.sendEmptyMessage(Constants.TASK_COMPLETED);//加载完成
				try {
					JSONObject jsonObject = JSON.parseObject(result);
					LogUtils.d(TAG, "jsonObject:" + jsonObject);
					// The reply's code field decides the outcome: fail toasts the error text, ok
					// toasts the data text and reloads the list, and any other value shows
					// nothing.
					String status = jsonObject.getString("code");
					if ("fail".equals(status)) {
						String error = jsonObject.getString("error");
						ToastUtils.toastShow(this, error, 0);
					}
					if ("ok".equals(status)) {//取消订单成功
						String cancel_order = jsonObject.getString("data");
						ToastUtils.toastShow(this, cancel_order, 0);
						initData();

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
		// Only a failed list request hides the list through TASK_FAILED; a failed cancellation
		// only toasts a generic network error and keeps the current rows.
		if ("1001".equals(code)) {
			handler.sendEmptyMessage(Constants.TASK_FAILED);// 加载失败
		} else {
			ToastUtils.toastShow(this, "网络错误，请稍后再试", 0);
		}
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// The reload runs one second later on a Handler bound to the calling thread's looper.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The layout passed in replaces the injected field, so later refreshFinish calls
				// reach the layout that raised the event.
				mPullToRefreshLayout = pullToRefreshLayout;
				pageSize = 10;
				initData();
			}

		}.sendEmptyMessageDelayed(0, 1000L);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mPullToRefreshLayout = pullToRefreshLayout;
				pageSize = pageSize + 10;
				initData();
				// loadmoreFinish runs right after initData returns, without waiting for the reply
				// in onSuccess.
				mPullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0,1000L);
	}
}
