/*
 * Shows the details of one order. onCreate reads the screen title and order id from the launching
 * intent and sets up the title bar. initData posts the order id to the server under the request
 * tag "1001". The reply comes back in onSuccess, which parses the nested JSON objects "data",
 * "goods" and "address", fills the text views with their fields, and loads the goods image into
 * m_iv_books.
 */
package com.talvanex.project.readbooks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talvanex.R;
import com.talvanex.base.BaseActivity;
import com.talvanex.dialog.CustomWaitDialog;
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.ToastUtils;
import com.talvanex.view.TitleBarView;

import java.util.HashMap;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_pay_success_details)
public class PaySuccessDetailsActivity extends BaseActivity implements HttpUtils.HttpCallback{
	private static final String TAG = "PaySuccessDetailsActivity";
  	@ViewInject(R.id.tv_order_amount)
	private TextView m_tv_order_amount;
  	@ViewInject(R.id.tv_goods_num)
	private TextView m_tv_goods_num;
  	@ViewInject(R.id.tv_state)
	private TextView m_tv_state;
  	@ViewInject(R.id.tv_goods_name)
	private TextView m_tv_goods_name;
  	@ViewInject(R.id.tv_goods_price)
	private TextView m_tv_goods_price;
  	@ViewInject(R.id.tv_receipt_name)
	private TextView m_tv_receipt_name;
  	@ViewInject(R.id.tv_tel_phpone)
	private TextView m_tv_tel_phpone;
  	@ViewInject(R.id.tv_address_info)
	private TextView m_tv_address_info;
  	@ViewInject(R.id.iv_books)
	private ImageView m_iv_books;
  	
	private CustomWaitDialog progressDialog;
	private String title = "";
	private Intent intent = null;
	private Bundle bundle = null;
	
    private String order_id = "";
    
  	private String url = "https://www.talvanex.example/mobile/index.php";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be injected before initData starts the request, because the reply writes
		// straight into these fields.
		x.view().inject(this);
        Intent intent = getIntent();
        title = intent.getStringExtra("head_title");
        // If the extra is absent, getStringExtra returns null, and that null goes into the request
        // params as is.
        order_id = intent.getStringExtra("order_id");
        initData();
        initTitle();
        initView();
	}

	private void initData() {
		// The "c", "a" and "order_id" entries form the posted form body. The tag "1001" given to
		// Post is what onSuccess switches on to recognise this reply.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "order");
		params.put("a", "order_daitels");
		params.put("order_id", order_id);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.Post("1001", url, params, this);
	}
	
	private View.OnClickListener leftCilckListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The title bar may pass clicks from other views to this listener, so only the left
			// image closes the screen.
			if (v.getId() == R.id.title_left_imageview) {
				PaySuccessDetailsActivity.this.finish();
			}
		}
	};
	
	private void initTitle() {
		new TitleBarView(this).setLeftImageRes(R.drawable.btn_back)
		.setLeftTextOrImageListener(leftCilckListener).setMiddleTitleText(title);
	}
	
	private void initView() {
	
	}
	
	/*等待Dialog*/
	private void showCustomWaitProgessDialog() {
		if(progressDialog==null) {
			progressDialog = CustomWaitDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
 
		progressDialog.show();
	}
	
	private void dismissCustomWaitProgessDialog() {
		if(progressDialog!=null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	public void onSuccess(String result, String code) {
		// Replies with any tag other than "1001" fall through the switch and are ignored.
		switch(code){
			case "1001":
				LogUtils.d(this.getClass().getName(), "onSuccess："+code+":"+result);
				JSONObject jsonObj;
				try {
					jsonObj = JSON.parseObject(result);
					// A status other than "fail" or "ok" leaves the screen unchanged.
					String status = jsonObj.getString("code");
					if("fail".equals(status)){
						ToastUtils.toastShow(this, jsonObj.getString("error"),Toast.LENGTH_SHORT);
					}
					if("ok".equals(status)){
						String data = jsonObj.getString("data");
						JSONObject dataObj = JSON.parseObject(data);
						// fastjson's getString returns null for a missing key, so an absent amount
						// shows as "合计：¥null". An amount of "25.00" shows as "合计：¥25.00".
						m_tv_order_amount.setText("合计：¥"+dataObj.getString("order_amount"));
						m_tv_goods_num.setText("共"+dataObj.getString("goods_num")+"件商品");
						m_tv_state.setText(dataObj.getString("state"));
						String goods = dataObj.getString("goods");
						// "goods" is read as a single object, so only one item's name, price and
						// image are shown, even when goods_num is larger.
						JSONObject goodsObj = JSON.parseObject(goods);
						m_tv_goods_name.setText(goodsObj.getString("goods_name"));
						m_tv_goods_price.setText("¥ "+goodsObj.getString("goods_price"));
						String address = dataObj.getString("address");
						JSONObject addressObj = JSON.parseObject(address);
						m_tv_receipt_name.setText("收货人："+addressObj.getString("receipt_name"));
						m_tv_tel_phpone.setText(addressObj.getString("tel_phpone"));
						// The four parts are joined with full-width commas. For example, province
						// P, city C, area A and detail D become "P，C，A，D".
						m_tv_address_info.setText(addressObj.getString("province")+"，"+addressObj.getString("city")
								+"，"+addressObj.getString("area")+"，"+addressObj.getString("address_info"));
						 // The same head045 image is shown while the picture loads and if loading
						 // fails. The loaded picture is center-cropped into the view.
						 ImageOptions imageOptions = new ImageOptions.Builder()
							.setCrop(true)
							.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
		 					.setLoadingDrawableId(R.mipmap.head045)
							.setFailureDrawableId(R.mipmap.head045)
							.setUseMemCache(true)
							.setIgnoreGif(false)
							.build();
				 		 x.image().bind(m_iv_books, goodsObj.getString("goods_image"), imageOptions);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Only a JSON parse error reaches here. It shows a generic load-failure toast,
					// and any fields already filled stay on screen.
					ToastUtils.toastShow(this, "加载失败", Toast.LENGTH_SHORT);
				}
				break;
		}
	}

	@Override
	public void onError(String errorMsg, String code) {
		
	}
	
}
