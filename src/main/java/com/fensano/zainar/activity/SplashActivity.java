package com.fensano.zainar.activity;

import android.os.Bundle;

import com.fensano.zainar.R;
import com.fensano.zainar.net.pojo.Configure;

/**
 * 首次安装或升级后显示，记下当前版本号后进入登录页
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// LaunchActivity 比较这个版本号，不一致时清空数据并再次显示本页
		Configure configure = getConfig();
		configure.setAppVersion(getVersionName(this));
		saveConfig(configure);
		toActivityWithFinish(LoginActivity.class, null);
	}
}
