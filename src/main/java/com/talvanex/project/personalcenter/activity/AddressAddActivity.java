/*
 * Collects a new delivery address and posts it to the server. onCreate loads member_id from the
 * "loginUser" preferences and fills the title from "head_title". It then sets up a region picker
 * that stores the province, city and area ids. The save button checks every field in a fixed order
 * and stops at the first missing or invalid one. When all fields pass, it posts an "address_add"
 * request tagged "1001". When the server answers "ok", the activity toasts the message and closes.
 */
package com.talvanex.project.personalcenter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talvanex.R;
import com.talvanex.base.BaseActivity;
import com.talvanex.dialog.ChooseAddressPopWin;
import com.talvanex.dialog.CustomWaitDialog;
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.ToastUtils;
import com.talvanex.view.TitleBarView;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述:新增收货地址
 */

@ContentView(R.layout.activity_address_add)
public class AddressAddActivity extends BaseActivity implements HttpUtils.HttpCallback {
    private static final String TAG = "AddressEditActivity";
    private CustomWaitDialog progressDialog;
    private String title = "";
    private Intent intent = null;
    private String url = "https://www.talvanex.example/mobile/index.php";
    private String member_mobile = "";
    private String member_id = "";
    private String key = "";
    private String receipt_name = "";
    private String tel_phpone = "";
    /**
     * The three region ids start empty and are set only by the picker callback, so a save without
     * picking a region is rejected by the last check.
     */
    private String province_id = "";
    private String city_id = "";
    private String area_id = "";
    private String postcode = "";
    private String address_info = "";
    @ViewInject(R.id.btn_save)
    private Button mBtnSave;
    @ViewInject(R.id.et_address_info)
    private EditText mEtAddressInfo;
    @ViewInject(R.id.et_receipt_name)
    private EditText mEtReceiptName;
    @ViewInject(R.id.et_tel_phpone)
    private EditText mEtTelPhone;
    @ViewInject(R.id.et_postcode)
    private EditText mEtPostCode;
    @ViewInject(R.id.select_address_tv)
    private TextView mTvAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);//注入视图，使用该方法可以调用控件
        title = getIntent().getStringExtra("head_title");
        initData();
        initTitle();
        initView();
    }

    private void initData() {
        SharedPreferences sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        member_mobile = sp.getString("member_mobile", "");
        member_id = sp.getString("member_id", "");
        key = sp.getString("key", "");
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
        new TitleBarView(AddressAddActivity.this).setLeftImageRes(R.drawable.btn_back).setLeftTextOrImageListener(leftCilckListener).setMiddleTitleText(title);
    }

    private void initView() {
        // Each tap creates a new popup; the listener is attached after the popup is shown, and its
        // callback writes the region text and ids.
        mTvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseAddressPopWin mChooseAddressPopWin = new ChooseAddressPopWin(AddressAddActivity.this);
                mChooseAddressPopWin.showAtLocation(mTvAddress, Gravity.BOTTOM, 0, 0);
                mChooseAddressPopWin.setAddresskListener(new ChooseAddressPopWin.OnAddressCListener() {
                    @Override
                    public void onClick(String province, String city, String area, String m_province_id, String m_city_id, String m_area_id) {
                        mTvAddress.setText(province + "、" + city + "、" + area);
                        province_id = m_province_id;
                        city_id = m_city_id;
                        area_id = m_area_id;
                    }
                });
            }
        });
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

    @Event({R.id.select_address_tv, R.id.btn_save})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.select_address_tv:
                ChooseAddressPopWin mChangeAddressPopwindow = new ChooseAddressPopWin(AddressAddActivity.this);
                mChangeAddressPopwindow.showAtLocation(mTvAddress, Gravity.CENTER, 0, 0);
                break;
            case R.id.btn_save:
                // The checks run in order: name, phone present, phone format, postcode, detail
                // address, then region. Only the first failure is toasted before returning. Inputs
                // are compared to "" as typed, so a value of only spaces passes.
                receipt_name = mEtReceiptName.getText().toString();
                if ("".equals(receipt_name)) {
                    ToastUtils.toastShow(AddressAddActivity.this, "请输入收货人姓名", Toast.LENGTH_SHORT);
                    return;
                }
                tel_phpone = mEtTelPhone.getText().toString();
                if ("".equals(tel_phpone)) {
                    ToastUtils.toastShow(AddressAddActivity.this, "请输入手机号码", Toast.LENGTH_SHORT);
                    return;
                }
                // For example "13812345678" passes. "1381234567" (ten digits) and "12345678901"
                // (prefix 123) fail here.
                if (!isMobileNO(tel_phpone)) {
                    ToastUtils.toastShow(AddressAddActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT);
                    return;
                }
                postcode = mEtPostCode.getText().toString();
                if ("".equals(postcode)) {
                    ToastUtils.toastShow(AddressAddActivity.this, "请输入邮政编码", Toast.LENGTH_SHORT);
                    return;
                }
                address_info = mEtAddressInfo.getText().toString();
                if ("".equals(address_info)) {
                    ToastUtils.toastShow(AddressAddActivity.this, "请输入详细地址", Toast.LENGTH_SHORT);
                    return;
                }
                // Any one missing id blocks the save, so all three picker levels must have been
                // chosen.
                if ("".equals(province_id) || "".equals(city_id) || "".equals(area_id)) {
                    ToastUtils.toastShow(AddressAddActivity.this, "请选择省、市、区", Toast.LENGTH_SHORT);
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("c", "member");
                map.put("a", "address_add");
                map.put("member_id", member_id);
                map.put("receipt_name", receipt_name);
                map.put("tel_phpone", tel_phpone);
                map.put("province_id", province_id);
                map.put("city_id", city_id);
                map.put("area_id", area_id);
                map.put("postcode", postcode);
                map.put("address_info", address_info);
                // The reply comes back in onSuccess with code "1001".
                new HttpUtils().Post("1001", url, map, this);
                break;
        }
    }

    /**
     * 判断手机格式是否正确
     */
    public static boolean isMobileNO(String mobiles) {
        // The pattern is anchored at both ends and needs exactly 11 digits: a three-digit prefix
        // from the listed groups, then eight digits. For example "15512345678" matches through
        // 15[0-35-9], while "15412345678" fails because 4 is excluded.
        Pattern p = Pattern
                .compile("^(13[0-9]|14[57]|15[0-35-9]|17[6-8]|18[0-9])[0-9]{8}$");
        Matcher m = p.matcher(mobiles);
        // matches() tests the whole string, so extra leading or trailing characters fail. The
        // argument comes from getText().toString(), so it is never null here.
        return m.matches();
    }

    @Override
    public void onSuccess(String result, String code) {
        switch (code) {
            case "1001":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    // Only an "ok" reply closes the screen. A "fail" reply shows the server error
                    // and keeps the input for another try.
                    if ("ok".equals(status)) {
                        ToastUtils.toastShow(this, jsonObject.getString("data"), Toast.LENGTH_SHORT);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(String errorMsg, String code) {

    }
}
