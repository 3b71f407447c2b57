/*
 * Lets the member write a review for one item of an order. onCreate shows a wait dialog and reads
 * the member id from the "loginUser" preferences. It then reads the order, goods and display
 * values from the launching Intent, fills the goods summary and loads the goods image. initView
 * closes the dialog again at the end of onCreate. Tapping submit posts an add_order_review request
 * under code "1001". onSuccess reads the reply's "code" field and either shows the server's error
 * or confirms and closes the screen.
 */
package com.talvanex.project.personalcenter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 订单评价
 */
@ContentView(R.layout.activity_order_assess)
public class OrderAssessActivity extends BaseActivity implements HttpUtils.HttpCallback{
    private static final String TAG = "OrderAssessActivity";

    @ViewInject(R.id.btn_submit)
    private Button mBtnSubmit;//提交按钮

    @ViewInject(R.id.et_content)
    private EditText mEtContent;//评价内容

    @ViewInject(R.id.iv_books)
    private ImageView m_iv_books;
    @ViewInject(R.id.tv_goods_name)
    private TextView m_tv_goods_name;
    @ViewInject(R.id.tv_goods_price)
    private TextView m_tv_goods_price;
    @ViewInject(R.id.tv_goods_num)
    private TextView m_tv_goods_num;


    private CustomWaitDialog progressDialog;
    private String title = "";
    private Intent intent = null;

    private String url = "https://www.shop.example/mobile/index.php";
    private String member_mobile = "";
    private String member_id = "";
    private String key = "";
    private String order_id = "";
    private String goods_id = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The dialog is visible only while onCreate runs, since initView at its end dismisses it.
        showCustomWaitProgessDialog();
        SharedPreferences sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        member_mobile = sp.getString("member_mobile", "");
        member_id = sp.getString("member_id", "");
        key = sp.getString("key", "");
        //获取数据
        Intent intent = getIntent();
        title = intent.getStringExtra("head_title");
        // The caller must put order_id and goods_id in the Intent; both are sent with the review
        // exactly as received.
        order_id = intent.getStringExtra("order_id");
        goods_id = intent.getStringExtra("goods_id");
        String goods_image = intent.getStringExtra("goods_image");
        String goods_name = intent.getStringExtra("goods_name");
        String goods_price = intent.getStringExtra("goods_price");
        String goods_num = intent.getStringExtra("goods_num");
        m_tv_goods_name.setText(goods_name);
        // String concatenation turns a missing extra into text such as "¥ null" or "X null".
        m_tv_goods_price.setText("¥ "+goods_price);
        m_tv_goods_num.setText("X "+goods_num);

        //初始化书籍图片
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(80), DensityUtil.dip2px(80))
                //设置圆角
                .setRadius(DensityUtil.dip2px(1))
                //设置是否裁剪
                .setCrop(true)
                //设置缩放方式和加载过程中的图片
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP).setLoadingDrawableId(R.mipmap.icon_stub)
                //设置加载失败的图片
                .setFailureDrawableId(R.mipmap.icon_error)
                //设置使用缓存
                .setUseMemCache(true)
                //设置支持gif
                .setIgnoreGif(false)
                .build();

        // Loads goods_image into the book view using the options above. The image is an 80 dp
        // square, center-cropped with 1 dp corners. The stub drawable shows while loading and the
        // error drawable on failure, with memory caching on and GIFs not ignored.
        x.image().bind(m_iv_books, goods_image, imageOptions);

        initTitle();
        initView();
    }

    private void initTitle() {
        new TitleBarView(this).
                setLeftImageRes(R.drawable.btn_back).
                setLeftTextOrImageListener(leftCilckListener).
                setMiddleTitleText(title);
    }


    /**
     * Does no setup of its own; it only closes the dialog opened at the start of onCreate.
     */
    private void initView() {
        dismissCustomWaitProgessDialog();
    }


    /**
     * Creates the dialog lazily and reuses it. Because dismissCustomWaitProgessDialog nulls the
     * field, a later call builds a new dialog.
     */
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

    private View.OnClickListener leftCilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the back image finishes the activity; other views using this listener are
            // ignored.
            if (v.getId() == R.id.title_left_imageview) {
                finish();
            }
        }
    };

    /**
     * xUtils binds this private method as the click handler of btn_submit, so no listener is set
     * by hand.
     */
    @Event(R.id.btn_submit)
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.btn_submit:
                String reply_content = mEtContent.getText().toString();
                // Only completely empty text is rejected; input made of spaces alone is sent
                // unchanged.
                if("".equals(reply_content)){
                    ToastUtils.toastShow(this,"请先输入评价内容",Toast.LENGTH_SHORT);
                }else{
                    HashMap<String,String> map = new HashMap<>();
                    map.put("c","order");
                    map.put("a","add_order_review");
                    map.put("member_id",member_id);
                    map.put("order_id",order_id);
                    map.put("goods_id",goods_id);
                    map.put("content",reply_content);

                    // The outcome comes back to onSuccess or onError with request code "1001".
                    new HttpUtils().Post("1001",url,map,this);

                }

                break;

        }
    }

    @Override
    public void onSuccess(String result, String code) {
        switch (code){
            case "1001":
                // 解析数据
                LogUtils.d(getClass().getName(),"onSuccess："+code+":" +result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG,"jsonObject:"+jsonObject);
                    // The server's own status is in the "code" field. "fail" shows its "error"
                    // text, "ok" confirms and closes the screen, and any other value leaves
                    // everything as it is without a message.
                    String status = jsonObject.getString("code");
                    if("fail".equals(status)){
                        ToastUtils.toastShow(this,jsonObject.getString("error"),Toast.LENGTH_SHORT);
                    }
                    if("ok".equals(status)){
                        ToastUtils.toastShow(this,"评论成功",Toast.LENGTH_SHORT);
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
        // Any request failure shows one generic message. The typed review stays in the field, so
        // the user can submit again.
        ToastUtils.toastShow(this, "网络错误，请稍后再试", Toast.LENGTH_SHORT);
    }
}
