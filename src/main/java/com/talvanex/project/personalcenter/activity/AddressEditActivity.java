/*
 * Edits one saved delivery address of the logged-in user. On creation it reads the address id from
 * the launching intent and the login data from shared preferences, then posts a request tagged
 * "1002" whose reply fills the form and the stored province, city and area ids. Picking a region
 * in the popup overwrites those ids. Pressing save checks every field in a fixed order and posts
 * the edit tagged "1001". Both replies arrive in onSuccess, which tells them apart by that tag and
 * closes the screen once an edit returns "ok".
 */
package com.talvanex.project.personalcenter.activity;

import android.app.Activity;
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

@ContentView(R.layout.activity_address_add)
public class AddressEditActivity extends BaseActivity implements HttpUtils.HttpCallback {

    /**
     * Tag used when logging the parsed JSON replies in onSuccess.
     */
    private static final String TAG = "AddressEditActivity";

    /*================ 注入标题栏 =================*/
    private String title = "";  						// 头部Title
    /*================ 注入布局 =================*/
    @ViewInject(R.id.et_receipt_name) private EditText mEtReceiptName;
    @ViewInject(R.id.et_tel_phpone) private EditText mEtTelPhone;
    @ViewInject(R.id.select_address_tv) private TextView mTvAddress;
    @ViewInject(R.id.et_postcode) private EditText mEtPostCode;
    @ViewInject(R.id.et_address_info) private EditText mEtAddressInfo;
    @ViewInject(R.id.btn_save) private Button mBtnSave;

    // End---------------------------> 注入完成<---------------------------

    /*============== 其它成员 ================*/
    private Intent intent = null;
    /**
     * Endpoint shared by both requests; the "c" and "a" entries of each map pick the server
     * action.
     */
    private String url   = "https://api.example/mobile/index.php";

    // 参数
    private String member_mobile = "";
    private String member_id = ""; //member_id
    private String key       = "";
    /**
     * The form values are copied from the fields only when save is pressed, so these hold whatever
     * was last validated.
     */
    private String receipt_name = "";   // 姓名
    private String tel_phpone = "";     // 手机号码
    /**
     * The three region ids stay empty until the load reply or the popup fills them, and save
     * refuses to send while any of them is still empty.
     */
    private String province_id = "";    //  省、直辖市ID
    private String city_id      = "";   // 市ID
    private String area_id      = "";   // 县、区ID
    private String postcode     = "";   // 邮政编码
    private String address_info = "";   // 地址
    /**
     * Taken from the "address_id" intent extra and sent with both the load and the edit request;
     * getStringExtra gives null when the extra is missing.
     */
    private String address_id = "";     // 地址uid

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event handler, so it must run before initView
        // touches mTvAddress and before any reply writes into the fields.
        x.view().inject(this);
        Intent intent = getIntent();
        // Text for the title bar; null if the launcher did not supply "head_title".
        title =  intent.getStringExtra("head_title");
        address_id = intent.getStringExtra("address_id");
        // The load request goes out before the title and views are set up, but its reply only
        // comes back later through onSuccess.
        initData();         // 网络初始化
        initTitle();        // 初始化标题栏
        initView();
    }
    private void initData() {
        // 获取登录用户信息
        SharedPreferences sp = this.getSharedPreferences("loginUser", Activity.MODE_PRIVATE);
        this.member_mobile = sp.getString("member_mobile", "");
        this.member_id     = sp.getString("member_id", "");
        this.key       = sp.getString("key", "");

        // 获取收货人的具体信息
        HashMap<String, String> map = new HashMap<>();
        map.put("c","member");
        map.put("a","get_address_info");
        map.put("address_id", address_id);
        // The "1002" tag sends this reply to the branch of onSuccess that fills the form.
        new HttpUtils().Post("1002", url, map, this);

    }
    /*======================================= 布局初始化 =========================================*/

    /**
     * 标题栏左边
     */
    private View.OnClickListener leftCilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left_imageview:
                    finish();       // 销毁 Activity
                    break;
                default:
                    return;
            }
        }
    };

    private void initTitle() {
        // The title bar is configured through chained setters on a fresh TitleBarView, and the
        // instance is not kept.
        TitleBarView title_bar = new TitleBarView(this);
        title_bar.setLeftImageRes(R.drawable.btn_back)
                .setLeftTextOrImageListener(leftCilckListener)
                .setMiddleTitleText(title);         // 标题栏标题为本栏目名称
    }

    private void initView() {

        // Tapping the region text opens the popup at the bottom. Its confirm callback writes
        // "province、city、area" and replaces the ids loaded from the server, so a later save sends
        // the newly picked region.
        mTvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseAddressPopWin mChooseAddressPopWin = new ChooseAddressPopWin(AddressEditActivity.this);
                mChooseAddressPopWin.showAtLocation(mTvAddress, Gravity.BOTTOM, 0, 0);
                // 点击确定按钮的事件
                mChooseAddressPopWin.setAddresskListener(new ChooseAddressPopWin.OnAddressCListener() {
                    @Override
                    public void onClick(String province, String city, String area,
                                        String m_province_id, String m_city_id, String m_area_id) {
                        mTvAddress.setText(province+"、"+city +"、" +area);
                        province_id = m_province_id;    //  省、直辖市ID
                        city_id     = m_city_id;        // 市ID
                        area_id     = m_area_id;        // 县、区ID
                    }
                });
            }
        });
    }

    /**
     * Created lazily on the first show; dismiss sets it back to null, so the next show builds a
     * new dialog.
     */
    private CustomWaitDialog progressDialog;

    private void showCustomWaitProgessDialog() {
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(this);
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

    // 点击事件
    @Event(value = {R.id.btn_save, R.id.select_address_tv})
    private void getEvent(View view){
        // On save, each check that fails shows one toast and breaks out of the switch, so only the
        // first problem is reported and nothing is sent. For example, an empty name together with
        // a bad phone number gives only the name toast.
        switch (view.getId()){
            case R.id.btn_save:

                receipt_name = mEtReceiptName.getText().toString();
                if("".equals(receipt_name)){
                    ToastUtils.toastShow(this,"请输入收货人姓名",Toast.LENGTH_SHORT);
                    break;
                }

                tel_phpone = mEtTelPhone.getText().toString();
                if("".equals(tel_phpone)){
                    ToastUtils.toastShow(this,"请输入手机号码",Toast.LENGTH_SHORT);
                    break;
                }

                // Runs only after the empty check has passed, so an empty number gets the "please
                // enter" toast and never the format toast.
                if(!isMobileNO(tel_phpone)){
                    ToastUtils.toastShow(this,"请输入正确的手机号",Toast.LENGTH_SHORT);
                    break;
                }

                postcode = mEtPostCode.getText().toString();
                if("".equals(postcode)){
                    ToastUtils.toastShow(this,"请输入邮政编码",Toast.LENGTH_SHORT);
                    break;
                }

                address_info = mEtAddressInfo.getText().toString();
                if("".equals(address_info)){
                    ToastUtils.toastShow(this,"请输入详细地址",Toast.LENGTH_SHORT);
                    break;
                }

                if("".equals(province_id) || "".equals(city_id) || "".equals(area_id)){
                    ToastUtils.toastShow(this,"请选择省、市、区",Toast.LENGTH_SHORT);
                    break;
                }

                HashMap<String, String> map = new HashMap<>();
                map.put("c","member");
                map.put("a","address_edit");
                map.put("address_id", address_id);
                map.put("receipt_name", receipt_name);
                map.put("tel_phpone", tel_phpone);
                map.put("province_id", province_id);
                map.put("city_id", city_id);
                map.put("area_id", area_id);
                map.put("postcode", postcode);
                map.put("address_info", address_info);

                // The "1001" tag sends the reply to the branch of onSuccess that handles the edit
                // result.
                new HttpUtils().Post("1001", url, map, this);
                break;
            case R.id.select_address_tv:
                // This popup is shown centred, and no address listener is attached to it here.
                ChooseAddressPopWin mChangeAddressPopwindow = new ChooseAddressPopWin(this);
                mChangeAddressPopwindow.showAtLocation(mTvAddress, Gravity.CENTER, 0, 0);
                break;
        }
    }

    /**
     * 手机号验证
     *
     * @param   mobiles 手机号
     * @return  验证通过返回true
     */
    public static boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits: a listed three-digit prefix followed by eight digits. For
        // example, "13812345678" matches; "15412345678" fails because 15[0-35-9] skips 4;
        // "1381234567" fails because it has only ten digits.
        Pattern p = Pattern.compile("^(13[0-9]|14[57]|15[0-35-9]|17[6-8]|18[0-9])[0-9]{8}$");
        Matcher m = p.matcher(mobiles);
        // matches() tests the whole string, so trailing spaces or a leading "+86" make it fail.
        return m.matches();
    }

    @Override
    public void onError(String errorMsg, String code) {

    }

    @Override
    public void onSuccess(String result, String code) {
        // The tag given when the request was posted picks the branch; an unknown tag does nothing.
        switch (code){
            case "1001":
                // 修改地址的结果
                LogUtils.d(getClass().getName(),"onSuccess："+code+":"+result);

                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG,"jsonObject:"+jsonObject);
                    // The reply's "code" field decides the outcome; any value other than "fail" or
                    // "ok" passes both checks silently and leaves the screen as it is.
                    String status = jsonObject.getString("code");
                    if("fail".equals(status)){
                        ToastUtils.toastShow(this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if("ok".equals(status)){

                        // On success the server's "data" text is shown as the message, and then
                        // the screen closes.
                        ToastUtils.toastShow(this, jsonObject.getString("data"), Toast.LENGTH_SHORT);
                        finish();
                    }

                } catch (JSONException e) {
                    // A reply that cannot be parsed is only printed, so the user gets no message
                    // and stays on the form.
                    e.printStackTrace();
                }
                break;

            case "1002":
                // 获取地址的链接
                LogUtils.d(getClass().getName(),"onSuccess："+code+":"+result);

                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG,"jsonObject:"+jsonObject);
                    String status = jsonObject.getString("code");
                    if("fail".equals(status)){
                        ToastUtils.toastShow(this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if("ok".equals(status)){

                        // "data" holds a nested object that is parsed again from its string form.
                        String data = jsonObject.getString("data");
                        JSONObject dataObject = JSON.parseObject(data);

                        mEtTelPhone.setText(dataObject.getString("tel_phpone"));        //  设置联系电话

                        mEtReceiptName.setText(dataObject.getString("receipt_name"));       //  设置收货人

                        mEtAddressInfo.setText(dataObject.getString("address_info"));      // 设置详细地址

                        mEtPostCode.setText(dataObject.getString("postcode"));          // 设置邮政编码

                        // Joined with "、" in the same format the popup writes, so both paths show
                        // the region the same way.
                        mTvAddress.setText(dataObject.getString("province") + "、" +
                                dataObject.getString("city") + "、" +
                                dataObject.getString("area")
                        );          // 设置地址、省市地址
                        province_id = dataObject.getString("province_id");     // 不重选地区时保存原来的省市区ID
                        city_id     = dataObject.getString("city_id");
                        area_id     = dataObject.getString("area_id");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }
}
