/*
 * Initialises the app when its process starts: xUtils, registration with the WeChat SDK, then
 * Bugly crash reporting. It also keeps the application context in a static field that getContext
 * hands out. The context is stored before initBugly runs because that method reads it. Crash
 * uploads are limited to the main process, whose name is read from /proc.
 */
package com.talvanex.base;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.talvanex.constant.Constants;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.xutils.x;

/**
 * 提供上下文对象
 */
public class BaseApplication extends Application {
	private static Context mContext;
    public static final String WX_APPID = "YOUR_WX_APP_ID";
    private IWXAPI api;
	@Override
	public void onCreate() {
		super.onCreate();

		//初始化xUtils
		x.Ext.init(this);

		mContext = getApplicationContext();

		//初始化wx
		api = WXAPIFactory.createWXAPI(this, WX_APPID, true);
		api.registerApp(WX_APPID);

		initBugly();
	}

	private void initBugly() {
		String packageName = mContext.getPackageName();
		String processName = getProcessName(android.os.Process.myPid());
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mContext);
		// Uploads are on when the name is unknown or equals the package name, so a process named
		// like "package:push" gets false.
		strategy.setUploadProcess(processName == null || processName.equals(packageName));
		CrashReport.initCrashReport(mContext, Constants.Bugly_App_ID, Constants.ISDEBUG, strategy);
	}

	private static String getProcessName(int pid) {
		BufferedReader reader = null;
		try {
			// cmdline pads the name with NUL characters, and trim drops them because it removes
			// every character up to U+0020.
			reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
			String processName = reader.readLine();
			if (!TextUtils.isEmpty(processName)) {
				processName = processName.trim();
			}
			return processName;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Null until onCreate has run.
	 */
	public static Context getContext(){
		return mContext;
	}

}
