/*
 * Shows one member's profile and lets the logged-in user follow that member. onCreate reads the
 * target id ("attention_id") from the intent and the logged-in user's fields from the "loginUser"
 * preferences, then at once requests "get_member_info" tagged "1001". For tag "1001" onSuccess
 * fills in the name, grade and a rounded avatar. Tapping tv_follow posts "add_member_attention"
 * tagged "1002", and a successful reply opens SearchAddFriendsActivity and closes this screen.
 * Both requests share one callback, so the string tag is what routes each response to its branch.
 */
package com.talvanex.project.personalcenter.activity;

import android.app.Activity;
import android.content.Intent;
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

@ContentView(R.layout.activity_search_friends_details)
public class SearchFriendsDetailsActivity extends BaseActivity implements HttpUtils.HttpCallback {
    private static final String TAG = SearchFriendsDetailsActivity.class.getSimpleName();
    @ViewInject(R.id.iv_head)
    private ImageView mIvHead;
    @ViewInject(R.id.tv_username)
    private TextView mTvUsername;
    @ViewInject(R.id.tv_level)
    private TextView mTvLevel;
    private CustomWaitDialog progressDialog;

    private String title = "";
    /**
     * Every request goes to this one endpoint; the "c" and "a" parameters choose the server
     * action.
     */
    private String url = "https://www.app-host.example/mobile/index.php";
    /**
     * Id of the member being viewed; used both to fetch the profile and as the target of the
     * follow request. It is null if the launcher leaves the extra out.
     */
    private String attention_id = "";
    private String member_mobile = "";
    private String member_id = "";
    private String key = "";
    @ViewInject(R.id.tv_follow)
    private TextView m_tv_follow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        Intent intent = getIntent();
        title =intent.getStringExtra("head_title");
        attention_id =intent.getStringExtra("attention_id");
        LogUtils.d(TAG, "attention_id:" + attention_id);
        // Each value falls back to an empty string when its key is absent; member_id is later sent
        // as the follower in the follow request.
        SharedPreferences sp = getSharedPreferences("loginUser", Activity.MODE_PRIVATE);
        member_mobile = sp.getString("member_mobile", "");
        member_id = sp.getString("member_id", "");
        key = sp.getString("key", "");
        initData();
        initTitle();
        initView();

    }

    private void initTitle() {
        new TitleBarView(SearchFriendsDetailsActivity.this)
                .setLeftImageRes(R.drawable.btn_back)
                .setLeftTextOrImageListener(leftCilckListener)
                .setMiddleTitleText(title);
    }

    /**
     * Unlike the search screens there is no connectivity check here; the request is always sent.
     */
    private void initData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("c", "member");
        map.put("a", "get_member_info");
        map.put("member_id", attention_id);
        new HttpUtils().Post("1001", url, map, SearchFriendsDetailsActivity.this);
    }

    private void initView() {


    }


    private void showCustomWaitProgessDialog() {
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(SearchFriendsDetailsActivity.this);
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

    @Override
    public void onSuccess(String result, String code) {
        switch (code) {
            case "1001":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {

                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    // "fail" shows the server's error message; any status other than "ok" changes
                    // nothing on screen.
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(SearchFriendsDetailsActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        String data = jsonObject.getString("data");
                        JSONObject dataObject = JSON.parseObject(data);
                        // Each field falls back to "" when missing so setText never gets null; the
                        // lookup is done twice, once for the test and once for the value.
                        String member_name = dataObject.getString("member_name")==null? "":dataObject.getString("member_name");
                        mTvUsername.setText(member_name);
                        String grade = dataObject.getString("grade")==null? "":dataObject.getString("grade");
                        mTvLevel.setText(grade);
                        String s = dataObject.getString("member_avatar")==null? "":dataObject.getString("member_avatar");
                        // Loads the avatar 50 dp square, center-cropped and rounded, with one
                        // placeholder while loading and another on failure; an empty URL from the
                        // fallback above is passed to the same loader.
                        ImageOptions imageOptions = new ImageOptions.Builder()
                                .setSize(DensityUtil.dip2px(50), DensityUtil.dip2px(50))
                                .setRadius(DensityUtil.dip2px(50))
                                .setCrop(true)
                                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                .setLoadingDrawableId(R.mipmap.head02155)
                                .setFailureDrawableId(R.mipmap.head0212115)
                                .setIgnoreGif(false)
                                .build();
                        x.image().bind(mIvHead, s, imageOptions);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "1002":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {

                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    String status = jsonObject.getString("code");
                    if ("fail".equals(status)) {
                        ToastUtils.toastShow(SearchFriendsDetailsActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                    if ("ok".equals(status)) {
                        // On success the server's "data" text is shown as a toast, and the
                        // add-friends screen opens with the same id passed as "friends_id".
                        ToastUtils.toastShow(SearchFriendsDetailsActivity.this, jsonObject.getString("data"), Toast.LENGTH_SHORT);
                        Intent intent = new Intent(SearchFriendsDetailsActivity.this, SearchAddFriendsActivity.class);
                        intent.putExtra("head_title", "书友");
                        intent.putExtra("friends_id", "" + attention_id);
                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so going back from
                        // the next screen skips it.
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


    private View.OnClickListener leftCilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left_imageview:
                    finish();
                    break;
            }
        }
    };

    @Event(value = {R.id.tv_follow})
    private void getEvent(View view) {
        switch (view.getId()) {

            case R.id.tv_follow:
                HashMap<String, String> map = new HashMap<>();
                map.put("c", "member");
                // 添加好友
                map.put("a", "add_member_attention");
                // The logged-in user's id from preferences, not the id of the member being viewed.
                map.put("member_id", member_id);
                map.put("attention_id", attention_id);
                LogUtils.d(TAG, "map:" + map);
                new HttpUtils().Post("1002", url, map, SearchFriendsDetailsActivity.this);
                break;


        }
    }
}
