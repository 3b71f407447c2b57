/*
 * Payment screen. It gets order_sn from the intent, asks the server for the member's orders
 * filtered by state, and picks the one with that number to learn order_id and the amount. The pay
 * button passes the number and amount to PayProvider and, only when that returns true, posts
 * pay_order (1002) with order_id. That reply opens PaySuccessDetailsActivity and closes this
 * screen.
 */
package com.talvanex.project.readbooks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talvanex.R;
import com.talvanex.base.BaseActivity;
import com.talvanex.project.personalcenter.bean.OrderBean;
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.ToastUtils;
import com.talvanex.view.TitleBarView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import paystub.PayProvider;

/**
 * 描述:支付订单，付款交给支付服务，付款成功后告诉服务器并打开订单详情
 */
@ContentView(R.layout.activity_pay)
public class PayActivity extends BaseActivity implements HttpUtils.HttpCallback {
    private static final String TAG = "PayActivity";
    @ViewInject(R.id.tv_order_sn)
    private TextView m_tv_order_sn;
    @ViewInject(R.id.tv_goods_name)
    private TextView m_tv_goods_name;
    @ViewInject(R.id.tv_order_amount)
    private TextView m_tv_order_amount;
    private String title = "";
    private String order_sn = "";
    private String order_id = "";
    private String order_amount = "";
    private String member_id = "";
    private String url = "https://bookstore.example/mobile/index.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("head_title");
        order_sn = getIntent().getStringExtra("order_sn");
        member_id = getSharedPreferences("loginUser", MODE_PRIVATE).getString("member_id", "");
        // The view is already injected here because BaseActivity.onCreate does the injection; this
        // class has no inject call of its own.
        m_tv_order_sn.setText("订单号：" + order_sn);
        new TitleBarView(this).setLeftImageRes(R.drawable.btn_back).setLeftTextOrImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setMiddleTitleText(title);
        // 待付款订单里找出这笔订单
        HashMap<String, String> map = new HashMap<>();
        map.put("c", "order");
        map.put("a", "order_list");
        map.put("member_id", member_id);
        map.put("order_state", "10");
        // Code 1001 routes this reply to the order lookup in onSuccess; until it arrives order_id
        // is empty.
        new HttpUtils().Post("1001", url, map, this);
    }

    @Event(R.id.btn_pay)
    private void getEvent(View view) {
        // 还没在待付款订单里找到这笔订单时不付款
        if ("".equals(order_id)) {
            ToastUtils.toastShow(this, "订单不存在", Toast.LENGTH_SHORT);
            return;
        }
        // A false result leaves order_id and the screen unchanged, so the user can press pay
        // again; the server is told nothing.
        if (!PayProvider.pay(order_sn, order_amount)) {
            ToastUtils.toastShow(this, "支付未成功，请重新支付", Toast.LENGTH_SHORT);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("c", "order");
        map.put("a", "pay_order");
        map.put("order_id", order_id);
        new HttpUtils().Post("1002", url, map, this);
    }

    @Override
    public void onSuccess(String result, String code) {
        LogUtils.d(TAG, "onSuccess：" + code + ":" + result);
        try {
            JSONObject jsonObject = JSON.parseObject(result);
            if ("fail".equals(jsonObject.getString("code"))) {
                ToastUtils.toastShow(this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                return;
            }
            switch (code) {
                case "1001":
                    List<OrderBean> list = JSON.parseArray(jsonObject.getString("data"), OrderBean.class);
                    // Each order whose order_sn matches overwrites order_id and the amount, so the
                    // last match wins; with no match order_id stays empty and the pay button
                    // refuses.
                    for (OrderBean bean : list) {
                        if (bean.getOrder_sn().equals(order_sn)) {
                            order_id = bean.getOrder_id();
                            // The amount is unit price times quantity, rounded half up to two
                            // places. Example: goods_price "12.5" and goods_num "3" give 37.5,
                            // shown as "37.50"; "9.995" times "1" rounds to "10.00".
                            order_amount = new BigDecimal(bean.getGoods_price()).multiply(new BigDecimal(bean.getGoods_num()))
                                    .setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                            m_tv_goods_name.setText(bean.getGoods_name() + " X " + bean.getGoods_num());
                            m_tv_order_amount.setText("合计：¥" + order_amount);
                        }
                    }
                    break;
                case "1002":
                    // order_id is still the one found in the 1001 reply, and it is what the
                    // details screen receives.
                    ToastUtils.toastShow(this, jsonObject.getString("data"), Toast.LENGTH_SHORT);
                    Intent intent = new Intent(this, PaySuccessDetailsActivity.class);
                    intent.putExtra("head_title", "订单详情");
                    intent.putExtra("order_id", order_id);
                    startActivity(intent);
                    finish();
                    break;
            }
        } catch (JSONException e) {
            // Parse errors are only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errorMsg, String code) {

    }
}
