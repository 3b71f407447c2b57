/*
 * Confirm-donation screen. onCreate takes goods_id and child_id from the intent and member_id from
 * the loginUser preferences, then requests the book details (1001) and the child's details (1002).
 * onSuccess routes each reply by that code to fill the book views or the child views. Submitting
 * posts donate_books (1003) with all three ids; its reply text is shown and the screen closes.
 */
package com.talvanex.project.readbooks.activity;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.ToastUtils;
import com.talvanex.view.TitleBarView;

import java.util.HashMap;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 确认捐书：图书和受捐的孩子，提交后用步数兑换
 */
@ContentView(R.layout.activity_donate)
public class DonateActivity extends BaseActivity implements HttpUtils.HttpCallback {
    private static final String TAG = "DonateActivity";
    @ViewInject(R.id.iv_books)
    private ImageView mIvBooks;
    @ViewInject(R.id.tv_title)
    private TextView mTvTitle;
    @ViewInject(R.id.tv_walknum)
    private TextView mTvWalknum;
    @ViewInject(R.id.iv_child_image)
    private ImageView mIvChildImage;
    @ViewInject(R.id.tv_child_name)
    private TextView mTvChildName;
    private String title = "";
    private String goods_id = "";
    private String child_id = "";
    private String member_id = "";
    /**
     * Single endpoint for all three requests; only the parameter map differs.
     */
    private String url = "https://www.bookshare.example/mobile/index.php";
    /**
     * One set of image options shared by the book cover and the child's photo: centre-cropped, a
     * loading drawable while fetching, the launcher icon on failure, and the memory cache enabled.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .setCrop(true)
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .setLoadingDrawableId(R.mipmap.loading)
            .setFailureDrawableId(R.mipmap.ic_launcher)
            .setUseMemCache(true)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        title = getIntent().getStringExtra("head_title");
        goods_id = getIntent().getStringExtra("goods_id");
        // The child is fixed by the caller; this screen has no way to choose a different one.
        child_id = getIntent().getStringExtra("child_id");
        SharedPreferences sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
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
        new HttpUtils().Post("1001", url, map, this);
        HashMap<String, String> mapChild = new HashMap<>();
        mapChild.put("c", "index");
        mapChild.put("a", "get_children_details");
        mapChild.put("child_id", child_id);
        // The two requests are independent and their replies fill separate views, so either order
        // of arrival gives the same screen.
        new HttpUtils().Post("1002", url, mapChild, this);
    }

    @Event(R.id.btn_submit)
    private void getEvent(View view) {
        // No check guards submit: it is sent even before the detail replies arrive, with whatever
        // ids the intent and preferences supplied, possibly null or empty.
        HashMap<String, String> map = new HashMap<>();
        map.put("c", "work");
        map.put("a", "donate_books");
        map.put("member_id", member_id);
        map.put("goods_id", goods_id);
        map.put("child_id", child_id);
        new HttpUtils().Post("1003", url, map, this);
    }

    @Override
    public void onSuccess(String result, String code) {
        LogUtils.d(TAG, "onSuccess：" + code + ":" + result);
        try {
            JSONObject jsonObj = JSON.parseObject(result);
            // A "fail" code shows the server's error and skips the routing, for any of the three
            // requests.
            if ("fail".equals(jsonObj.getString("code"))) {
                ToastUtils.toastShow(this, jsonObj.getString("error"), Toast.LENGTH_SHORT);
                return;
            }
            switch (code) {
                case "1001":
                    JSONObject goodsObj = jsonObj.getJSONObject("data");
                    mTvTitle.setText("《" + goodsObj.getString("goods_name") + "》");
                    // walknum is placed as-is inside the step-count text; the count is not parsed
                    // or checked here.
                    mTvWalknum.setText("需" + goodsObj.getString("walknum") + "步");
                    x.image().bind(mIvBooks, goodsObj.getString("goods_image"), imageOptions);
                    break;
                case "1002":
                    JSONObject childObj = jsonObj.getJSONObject("data");
                    // The child's name is followed by units_name in full-width brackets.
                    mTvChildName.setText(childObj.getString("child_name") + "（" + childObj.getString("units_name") + "）");
                    x.image().bind(mIvChildImage, childObj.getString("child_image"), imageOptions);
                    break;
                case "1003":
                    // For 1003 the data field is a plain message string, shown before the screen
                    // closes.
                    ToastUtils.toastShow(this, jsonObj.getString("data"), Toast.LENGTH_SHORT);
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
