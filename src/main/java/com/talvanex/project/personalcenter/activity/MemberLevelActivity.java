/*
 * Shows the member grade explanations in a ListView. onCreate posts the member_grade_explain
 * request tagged "1001" and builds the title bar. When the reply arrives, onSuccess turns its data
 * array into LevelInfo objects and only then calls initView to attach a LevelAdapter. The list
 * therefore stays empty until a reply arrives, and a reply without data shows the server's error
 * text instead.
 */
package com.talvanex.project.personalcenter.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talvanex.R;
import com.talvanex.adapter.CommonAdapter;
import com.talvanex.base.BaseActivity;
import com.talvanex.dialog.CustomWaitDialog;
import com.talvanex.project.personalcenter.adapter.LevelAdapter;
import com.talvanex.project.personalcenter.bean.LevelInfo;
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;
import com.talvanex.utils.ToastUtils;
import com.talvanex.view.TitleBarView;

import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_member_level)
public class MemberLevelActivity extends BaseActivity implements HttpUtils.HttpCallback {
    private static final String TAG = "MemberLevelActivity";
    @ViewInject(R.id.content_view)
    private ListView mListView;

    /**
     * Created in initView, and only after mDataList has been filled.
     */
    private CommonAdapter<?> mAdapter;

    private CustomWaitDialog progressDialog;
    private String title = "";
    private String url = "https://www.app-server.example/mobile/index.php";
    /**
     * Stays null until a reply has been parsed, which is why initView is called from onSuccess and
     * not from onCreate.
     */
    private List<LevelInfo> mDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        title = getIntent().getStringExtra("head_title");
        initData();
        initTitle();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        HashMap<String, String> mapList = new HashMap<String, String>();
        mapList.put("c","member");
        mapList.put("a", "member_grade_explain");
        new HttpUtils().Post("1001", url, mapList, this);
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        new TitleBarView(this)
                .setLeftImageRes(R.drawable.btn_back)
                .setLeftTextOrImageListener(leftCilckListener)
                .setMiddleTitleText(title);
    }

    /**
     * 返回点击事件
     */
    private View.OnClickListener leftCilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the left image of the title bar closes the screen.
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
     * Builds a new adapter from the current mDataList each time, so a second successful reply
     * replaces the list contents entirely.
     */
    private void initView(){
        mAdapter = new LevelAdapter(this, mDataList, R.layout.item_member_level);
        mListView.setAdapter(mAdapter);
    }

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

    @Override
    public void onSuccess(String result, String code) {
        switch (code) {
            case "1001":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // When the reply has no data array, the server's error text is shown, and
                    // break leaves the switch with no adapter set.
                    if (jsonArray == null) {
                        ToastUtils.toastShow(this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                        break;
                    }
                    // The array is turned back into JSON text and parsed into typed LevelInfo
                    // objects by matching field names.
                    mDataList = JSON.parseArray(jsonArray.toString(), LevelInfo.class);
                    initView();
                } catch (JSONException e) {
                    // Malformed JSON is only printed, and the list stays empty.
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void onError(String errorMsg, String code) {
    }

}
