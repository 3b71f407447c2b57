/*
 * Shared compile-time constants: server page URLs, request result codes, SDK app ids, a service
 * number and a debug switch.
 */
package com.talvanex.constant;

public class Constants {
    public final static String SHARE_URL = "http://www.donation.example/";

    // 两个比较重要的页面，webview
    public final static String WEB = "https://www.donation.example/mobile/index.php";
    public static final String CHAT = "https://www.donation.example/chat/index.php";

    // 接口请求成功
    public static final int TASK_COMPLETED = 1;
    // 接口请求失败
    public static final int TASK_FAILED = -1;
    // 无网络
    public static final int TASK_NONETWORK = -2;

    // Tencent--QQ
    public static final String Q_APPID = "YOUR_QQ_APP_ID";
    // WEIXIN
    public static final String W_APPID = "YOUR_WX_APP_ID";
    // bugly
    public static final String Bugly_App_ID = "YOUR_BUGLY_APP_ID";
    // service number
    public static final String CUSTOMER_SERVICE = "00000000000";

    /**
     * Passed as the debug flag when BaseApplication starts crash reporting.
     */
    public static final boolean ISDEBUG = false;

}
