package com.fensano.zainar;

import android.app.Activity;
import android.app.Application;

import cn.jpush.android.api.JPushInterface;
import cn.smssdk.SMSSDK;

import com.baidu.mapapi.SDKInitializer;
import com.fensano.zainar.imagefetcher.ImageHelper;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.util.InitLoaderUtil;
import com.tencent.bugly.crashreport.CrashReport;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 应用入口：初始化网络、图片、推送、IM、短信验证、地图和崩溃上报
 */
public class MyApplication extends Application
{
	/** 打开着的界面，BaseActivity 在 onCreate 时加入 */
	public List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate()
	{
		super.onCreate();
		VolleyUtil.init(this);
		x.Ext.init(this);
		ImageHelper.initFresco(this);
		InitLoaderUtil.initImageLoader(this);
		JPushInterface.init(this);
		RongIM.init(this);
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		SDKInitializer.initialize(getApplicationContext());
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
	}
}
