package com.fensano.zainar.activity;

import com.fensano.zainar.net.pojo.Configure;

/**
 * 读写本地配置（SharedPreferences "ht_framework"）
 */
public interface IBaseActivity {

	void saveConfig(Configure config);

	Configure getConfig();
}
