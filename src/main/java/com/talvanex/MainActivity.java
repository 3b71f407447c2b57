/*
 * Hosts three tab pages under a bottom navigation bar. On start it posts to one server URL twice:
 * an update check for every user, and, when a member id is saved, an upload of today's step
 * totals. Both posts pass this activity as the callback and are told apart by a request code:
 * "1001" for the step upload and "1002" for the update check, which onSuccess switches on. Tab
 * switching swaps fragments in the layFrame container, building each fragment on first use and
 * caching it in a field.
 */
package com.talvanex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.talvanex.base.BaseActivity;
import com.talvanex.fragment.TabFragmentA;
import com.talvanex.fragment.TabFragmentB;
import com.talvanex.fragment.TabFragmentC;
import com.talvanex.stepcounter.pojo.StepData;
import com.talvanex.stepcounter.utils.DbUtils;
import com.talvanex.update.AppUpdateInfo;
import com.talvanex.update.UpdateVersionController;
import com.talvanex.utils.HttpUtils;
import com.talvanex.utils.LogUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 主界面，底部三个tab导航
 * 1.点击第一个tab之后呈现的是TabFragmentA
 * 2.点击第二个tab之后呈现的是TabFragmentB
 * 3.点击第三个tab之后呈现的是TabFragmentC
 */
public class MainActivity extends BaseActivity implements BottomNavigationBar.OnTabSelectedListener,HttpUtils.HttpCallback {
    private static String TAG = MainActivity.class.getSimpleName();
    private BottomNavigationBar mBottomNavigationBar;
    private TabFragmentA mTabFragmentA;
    private TabFragmentB mTabFragmentB;
    private TabFragmentC mTabFragmentC;
    private String url = "https://app-server.example/mobile/index.php";
    private String member_mobile = "";
    private String member_id = "";
    private String key = "";
    /**
     * Holds the yyyy-MM-dd key used to find today's row in the step table. It is static, so every
     * instance shares the last value set.
     */
    private static String CURRENTDATE = "";
    /**
     * Created by checkUpdate before the update request goes out, so it is already set when the
     * "1002" reply is handled.
     */
    private UpdateVersionController controller = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //下面的button样式
        mBottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
        mBottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        mBottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        mBottomNavigationBar
                .addItem(new BottomNavigationItem(R.mipmap.heart_b, getString(R.string.tab_one)).setActiveColorResource(R.color.colorPrimary))
                .addItem(new BottomNavigationItem(R.mipmap.jibu_b, getString(R.string.tab_two)).setActiveColorResource(R.color.colorPrimary))
                .addItem(new BottomNavigationItem(R.mipmap.mine_b, getString(R.string.tab_three)).setActiveColorResource(R.color.colorPrimary))
                .setFirstSelectedPosition(0)
                .initialise();
        // The listener is attached after initialise, so the first tab's content comes from
        // setDefaultFragment rather than from onTabSelected.
        mBottomNavigationBar.setTabSelectedListener(this);
        //默认fragment
        setDefaultFragment();
        // The update check runs whether or not a user is logged in.
        checkUpdate();

        //接收用户登录信息
        SharedPreferences sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        member_mobile = sp.getString("member_mobile", "");
        member_id = sp.getString("member_id", "");
        key = sp.getString("key", "");
        LogUtils.d(TAG, "member_id:" + member_id + "-member_mobile:" + member_mobile);

        //登录了之后
        if (!"".equals(member_id)){
            //从数据库读取今天的步数，并向后台传递新的数据
            CURRENTDATE = getTodayDate();
            DbUtils.createDb(MainActivity.this, "basepedo");
            List<StepData> list=DbUtils.getQueryByWhere(StepData.class, "today", new String[] { CURRENTDATE });
            // Uploads only when exactly one row matches today's date; no row or duplicate rows
            // skip the upload. A step value that is not an integer makes Integer.parseInt throw
            // NumberFormatException.
            if(list.size()==1){
                //步行
                int walknum=Integer.parseInt(list.get(0).getStep());
                //公里数=步行数*0.5*0.001，保留两位小数
                double kilometre = walknum*0.5*0.001;
                // Rounds the sent distance to two places, half up. For example, 1234 steps give
                // 0.617 km, which is sent as 0.62.
                BigDecimal bg = new BigDecimal(kilometre);
                double kilometre_num = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                //千卡数=公里数*75
                double kcal = kilometre*75;
                //分钟=步行数*0.0125
                double min = walknum*0.0125;
                // Math.round returns a long; the string round-trip through Integer.valueOf turns
                // it into an int. For example, 1234 × 0.0125 = 15.425 becomes 15.
                int minute = Integer.valueOf(Math.round(min)+"");

                HashMap<String, String> mapChildren = new HashMap<>();
                // The same url serves both requests; only the c and a values differ between this
                // post and the one in checkUpdate.
                mapChildren.put("c", "work");
                mapChildren.put("a", "work_statistic");
                mapChildren.put("member_id", member_id);
                mapChildren.put("walknum", walknum+"");
                mapChildren.put("kilometre_num", kilometre_num+"");
                mapChildren.put("kcal_num", Math.round(kcal)+"");
                mapChildren.put("minute", minute+"");
                // The reply comes back to onSuccess under code "1001", where it is only logged.
                new HttpUtils().Post("1001", url, mapChildren,MainActivity.this);
                LogUtils.d(TAG, "步数:" + walknum + "-公里:" + kilometre_num + "-千卡:" + Math.round(kcal) + "-分钟:" +minute);
            }
        }else{
            LogUtils.d(TAG, "未登录！");
        }
    }

    /**
     * 检测服务器上是否有新的安装包
     */
    private void checkUpdate() {
        // Keeps one controller for the activity; getInstance is called only the first time.
        if (controller == null) {
            controller = UpdateVersionController.getInstance(this);
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("c", "apk_update");
        map.put("a", "apk_update");
        new HttpUtils().Post("1002", url, map,MainActivity.this);

    }

    /**
     * 得到当前的日期
     */
    private String getTodayDate() {
        Date date = new Date(System.currentTimeMillis());
        // Formats with the device's default time zone, so the day boundary follows local time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    private void setDefaultFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // This instance is not kept in mTabFragmentA, so the first tap on tab 0 builds a second
        // TabFragmentA.
        transaction.replace(R.id.layFrame, TabFragmentA.newInstance(getString(R.string.tab_one)));
        transaction.commit();
    }

    @Override
    public void onTabSelected(int position) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction beginTransaction = fm.beginTransaction();
        // Each tab's fragment is created on its first selection and reused after that. replace
        // removes whatever fragment is in layFrame, so only one tab page is attached at a time.
        switch (position) {
            case 0:
                if (mTabFragmentA == null) {
                    mTabFragmentA = TabFragmentA.newInstance(getString(R.string.tab_one));
                }
                beginTransaction.replace(R.id.layFrame, mTabFragmentA);
                break;
            case 1:
                if (mTabFragmentB == null) {
                    mTabFragmentB = TabFragmentB.newInstance(getString(R.string.tab_two));
                }
                beginTransaction.replace(R.id.layFrame, mTabFragmentB);
                break;
            case 2:
                if (mTabFragmentC == null) {
                    mTabFragmentC = TabFragmentC.newInstance(getString(R.string.tab_three));
                }
                beginTransaction.replace(R.id.layFrame, mTabFragmentC);
                break;
            // A position outside the three tabs commits an empty transaction.
            default:
                break;
        }
        beginTransaction.commit();
    }

    /**
     * Nothing needs undoing when a tab is left, because the replace in onTabSelected already
     * removes the previous page.
     */
    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }

    @Override
    public void onSuccess(String result, String code) {
        switch (code) {
            case "1001":
                LogUtils.d(getClass().getName(), "onSuccess：" + code + ":" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    LogUtils.d(TAG, "jsonObject:" + jsonObject);
                    // The server reports its outcome in the code field: fail comes with an error
                    // message and ok comes with data. Any other value is not logged.
                    String status = jsonObject.getString("code");
                    if ("fail".equals(status)) {
                        LogUtils.d(TAG, jsonObject.getString("error"));
                    }
                    if ("ok".equals(status)) {
                        LogUtils.d(TAG, jsonObject.getString("data"));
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

                    //校验是否属于新版本
                    if ("ok".equals(status)) {
                        String data = jsonObject.getString("data");
                        AppUpdateInfo appUpdateInfo = JSON.parseObject(data, AppUpdateInfo.class);
                        if (appUpdateInfo != null) {
                            // The version code arrives as a string and is compared as a number
                            // with the installed version from getVerCode, so only a strictly
                            // higher server version leads to an update. A non-numeric value throws
                            // NumberFormatException, which the JSONException catch does not
                            // handle.
                            double vercode = Double.parseDouble(appUpdateInfo.getVercode());
                            // The forced path is taken only when forceUpp is exactly the string
                            // "true"; any other value, including null, takes the normal path.
                            if (vercode > UpdateVersionController.getVerCode(MainActivity.this)) {
                                //服务器apk版本 高于本地版本，更新下载
                                if("true".equals(appUpdateInfo.getForceUpp())){
                                    //强制升级
                                    controller.forceCheckUpdateInfo(appUpdateInfo);
                                }else{
                                    //非强制升级
                                    controller.normalCheckUpdateInfo(appUpdateInfo);
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * Failures of either request get no handling here: nothing is logged, retried or shown.
     */
    @Override
    public void onError(String errorMsg, String code) {

    }
}
