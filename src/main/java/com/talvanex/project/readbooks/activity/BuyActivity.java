/*
 * Confirm-order screen. onCreate reads goods_id from the intent and member_id from the loginUser
 * preferences, then fires two requests: book details (1001) and the member's addresses (1002).
 * Every reply returns through onSuccess, which routes it by that request code. The address reply
 * builds the list and sets address_id, the shared selection that the submit button needs.
 * Submitting posts add_order (1003), and its reply opens PayActivity with the new order number and
 * closes this screen.
 */
package com.talvanex.project.readbooks.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talvanex.R;
import com.talvanex.base.BaseActivity;
import com.talvanex.project.personalcenter.adapter.AddressChooseAdapter;
import com.talvanex.project.personalcenter.bean.AddressInfo;
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.ToastUtils;
import com.talvanex.view.TitleBarView;

import java.util.HashMap;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 确认订单：图书、收货地址（默认地址先选中），提交后去支付
 */
@ContentView(R.layout.activity_buy)
public class BuyActivity extends BaseActivity implements HttpUtils.HttpCallback {
    private static final String TAG = "BuyActivity";
    @ViewInject(R.id.iv_books)
    private ImageView mIvBooks;
    @ViewInject(R.id.tv_title)
    private TextView mTvTitle;
    @ViewInject(R.id.tv_price)
    private TextView mTvPrice;
    @ViewInject(R.id.lv_address)
    private ListView mLvAddress;
    private AddressChooseAdapter mAdapter;
    private List<AddressInfo> mAddressList;
    private String title = "";
    private String goods_id = "";
    private String member_id = "";
    private String address_id = "";
    /**
     * Every request goes to this one endpoint and differs only in its parameter map.
     */
    private String url = "https://www.bookshare.example/mobile/index.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // A missing extra yields null here, replacing the empty-string default.
        title = getIntent().getStringExtra("head_title");
        goods_id = getIntent().getStringExtra("goods_id");
        SharedPreferences sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        // With no stored login the id is an empty string, which is still sent as member_id.
        member_id = sp.getString("member_id", "");
        initTitle();
        initData();
    }

    private void initTitle() {
        new TitleBarView(this).setLeftImageRes(R.drawable.btn_back).setLeftTextOrImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setMiddleTitleText(title);
    }

    private void initData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("c", "books");
        map.put("a", "get_books_details");
        map.put("goods_id", goods_id);
        // The request code is echoed back to onSuccess to tell the replies apart; nothing here
        // waits for one reply before sending the next request.
        new HttpUtils().Post("1001", url, map, this);
        HashMap<String, String> mapAddress = new HashMap<>();
        mapAddress.put("c", "member");
        mapAddress.put("a", "get_address_list");
        mapAddress.put("member_id", member_id);
        new HttpUtils().Post("1002", url, mapAddress, this);
    }

    @Event(R.id.btn_submit)
    private void getEvent(View view) {
        // address_id stays empty until the address reply selects one, so this also stops a submit
        // made before that reply arrives or when the member has no address.
        if ("".equals(address_id)) {
            ToastUtils.toastShow(this, "请先添加收货地址", Toast.LENGTH_SHORT);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("c", "order");
        map.put("a", "add_order");
        map.put("member_id", member_id);
        map.put("goods_id", goods_id);
        map.put("address_id", address_id);
        new HttpUtils().Post("1003", url, map, this);
    }

    private void initAddressList() {
        mAdapter = new AddressChooseAdapter(this, mAddressList);
        mLvAddress.setAdapter(mAdapter);
        // Index 0 is always selected first, then each later address whose is_default is "1"; each
        // match overwrites address_id, so the last match wins. Example: with the default at index
        // 2, address_id ends as the id at index 2; with no default it stays at index 0.
        for (int i = 0; i < mAddressList.size(); i++) {
            if ("1".equals(mAddressList.get(i).getIs_default()) || i == 0) {
                mAdapter.changeState(i);
                address_id = mAddressList.get(i).getAddress_id();
            }
        }
        mLvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap updates both the adapter's state and address_id, so submit sends the
                // address the user tapped last.
                mAdapter.changeState(position);
                address_id = mAddressList.get(position).getAddress_id();
            }
        });
    }

    @Override
    public void onSuccess(String result, String code) {
        LogUtils.d(TAG, "onSuccess：" + code + ":" + result);
        try {
            JSONObject jsonObj = JSON.parseObject(result);
            // A reply with code "fail" shows its error text and skips the routing below, whichever
            // request it answers.
            if ("fail".equals(jsonObj.getString("code"))) {
                ToastUtils.toastShow(this, jsonObj.getString("error"), Toast.LENGTH_SHORT);
                return;
            }
            switch (code) {
                case "1001":
                    JSONObject dataObj = jsonObj.getJSONObject("data");
                    // The title is wrapped in book-title brackets and the price gets a yuan sign.
                    mTvTitle.setText("《" + dataObj.getString("goods_name") + "》");
                    mTvPrice.setText("¥" + dataObj.getString("goods_price"));
                    // Centre-cropped cover, with a loading drawable while fetching, the launcher
                    // icon on failure, and the memory cache enabled.
                    ImageOptions imageOptions = new ImageOptions.Builder()
                            .setCrop(true)
                            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                            .setLoadingDrawableId(R.mipmap.loading)
                            .setFailureDrawableId(R.mipmap.ic_launcher)
                            .setUseMemCache(true)
                            .build();
                    x.image().bind(mIvBooks, dataObj.getString("goods_image"), imageOptions);
                    break;
                case "1002":
                    // The data array is turned back into text and parsed into AddressInfo objects,
                    // which the list then holds.
                    mAddressList = JSON.parseArray(jsonObj.getJSONArray("data").toString(), AddressInfo.class);
                    initAddressList();
                    break;
                case "1003":
                    Intent intent = new Intent(this, PayActivity.class);
                    intent.putExtra("head_title", "支付");
                    // order_sn comes from the add_order reply; finish removes this screen so back
                    // does not return to an order already placed.
                    intent.putExtra("order_sn", jsonObj.getJSONObject("data").getString("order_sn"));
                    startActivity(intent);
                    finish();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errorMsg, String code) {

    }
}
