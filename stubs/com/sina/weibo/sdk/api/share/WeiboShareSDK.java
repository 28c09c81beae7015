// Stand-in for the Weibo share SDK, which is not served here. There is no Weibo app to talk to:
// the handle says it is not installed, keeps its app key (registerApp marks it registered), and
// sends nothing.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

public class WeiboShareSDK {
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new StandInApi(appKey);
	}

	private static class StandInApi implements IWeiboShareAPI {
		private final String mAppKey;
		private boolean mRegistered;

		StandInApi(String appKey) {
			mAppKey = appKey;
		}

		@Override
		public boolean registerApp() {
			mRegistered = true;
			return true;
		}

		@Override
		public boolean isWeiboAppInstalled() {
			return false;
		}

		@Override
		public boolean sendRequest(Activity activity, BaseRequest request) {
			return false;
		}
	}
}
