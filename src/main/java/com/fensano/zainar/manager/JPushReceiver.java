/*
 * Relays JPush broadcasts into the app: the custom JSON in the extras is parsed for "PushCode",
 * and that code, together with the broadcast action, picks what happens next. For a received
 * notification it sends a local broadcast, in most cases only when a matching activity is on top.
 * For an opened notification it starts MainActivity or the launcher intent. Parsed values are kept
 * in instance fields, so each resolve method must run before its fields are read. The
 * "ht_framework" preferences are read and written as a whole through getConfig and saveConfig.
 */
package com.fensano.zainar.manager;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.net.pojo.Configure;
import com.fensano.zainar.util.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushReceiver";
    
    /**
     * Set only by resolve; stays null when the extras carry no JSON, so neither switch runs. If
     * "PushCode" is missing or the JSON fails to parse, it keeps whatever this instance held
     * before.
     */
    private String pushCode;
    /**
     * Written only by resolveGroupId and read straight after into the "push_json_groupid" extra; a
     * missing "GroupId" leaves the previous value in place.
     */
    private String mGroupId;
    
    /**
     * This field and the seven after it are filled by resolveMSG in declaration order. A
     * JSONException partway through leaves the earlier fields updated and the later ones unchanged
     * (0 or null on a fresh instance).
     */
    private double mLatitude;
    private double mLongitude;
    private String mAlert;
    private String mGroupName;
    private int mActivityId;
    private String mActivityName;
    private String mPoster;
    private String mTips;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// The full extras are logged before any dispatch, whatever the action.
		LogHelper.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		// EXTRA_EXTRA carries the server's custom JSON; the same string is later parsed again for
		// GroupId or the message fields.
		String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
		//获取PushCode
		if (json != null) {
			// Must run before the action checks, because both switch statements read pushCode.
			resolve(json);
		}
		//接受推送消息
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			LogHelper.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			LogHelper.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			// A PushCode that is not an integer string makes parseInt throw NumberFormatException
			// out of onReceive.
			if(pushCode != null){
				// Codes not listed (for example 5) do nothing here. The extra "key_receive_main"
				// sent to MainActivity is 2 for code 2; 1 for codes 3, 4, 16, 7, 9 and 11; 3 for
				// code 12; and 4 for codes 6 and 14.
				switch (Integer.parseInt(pushCode)) {
				case 2:
					//判断顶部退出是否在main
					if(getTopActivity(context).equals("com.fensano.zainar.activity.MainActivity")){
						Intent resolveIntent = new Intent("receiver_main_unread_message");
						resolveIntent.putExtra("key_receive_main", 2);
						context.sendBroadcast(resolveIntent);
					}
					break;
				case 3:
					//判断顶部退出是否在CallGroupDetailForMemberActivity
					if(getTopActivity(context).equals("com.fensano.zainar.activity.callgroup.CallGroupDetailForMemberActivity")){
						// Each else-if calls getTopActivity again, so the activity manager is
						// queried once per comparison. GroupId is parsed only inside the branch
						// that matched.
						Intent resolveIntent = new Intent("receiver_group_detail");
						Bundle mBundle = new Bundle();
						//解析GroupId
						resolveGroupId(json);
				    	//传出GroupId
				    	mBundle.putString("push_json_groupid", mGroupId);
				    	resolveIntent.putExtras(mBundle);
						context.sendBroadcast(resolveIntent);
					}else if(getTopActivity(context).equals("com.fensano.zainar.activity.callgroup.PagingHistoryForAdminAndMemberActivity")){
						Intent resolveIntent = new Intent("receiver_admin_member_paging");
						Bundle mBundle = new Bundle();
						//解析GroupId
						resolveGroupId(json);
				    	//传出GroupId
				    	mBundle.putString("push_json_groupid", mGroupId);
				    	resolveIntent.putExtras(mBundle);
						context.sendBroadcast(resolveIntent);
					}else if (getTopActivity(context).equals("com.fensano.zainar.activity.MainActivity")) {
						Intent resolveIntent = new Intent("receiver_main_unread_message");
						resolveIntent.putExtra("key_receive_main", 1);
						context.sendBroadcast(resolveIntent);
					}else if(getTopActivity(context).equals("com.fensano.zainar.activity.callgroup.CallGroupDetailForAdminActivity")){
						Intent resolveIntent = new Intent("receiver_admin_member_new_message");
						Bundle mBundle = new Bundle();
						//解析GroupId
						resolveGroupId(json);
				    	//传出GroupId
				    	mBundle.putString("push_json_groupid", mGroupId);
				    	resolveIntent.putExtras(mBundle);
						context.sendBroadcast(resolveIntent);
					}else if(getTopActivity(context).equals("com.fensano.zainar.activity.callgroup.CallGroupSettingForAdminActivity")){
						Intent resolveIntent = new Intent("receiver_admin_member_setting_new_message");
						Bundle mBundle = new Bundle();
						//解析GroupId
						resolveGroupId(json);
				    	//传出GroupId
				    	mBundle.putString("push_json_groupid", mGroupId);
				    	resolveIntent.putExtras(mBundle);
						context.sendBroadcast(resolveIntent);
					}
					break;
				case 4:
				case 16:
					// Codes 4 and 16 share this branch, and code 7 below repeats the same logic.
					if(getTopActivity(context).equals("com.fensano.zainar.activity.ValidationActivity")){
						Intent resolveIntent = new Intent("receiver_new_group");
						context.sendBroadcast(resolveIntent);
					}else if (getTopActivity(context).equals("com.fensano.zainar.activity.MainActivity")) {
						Intent resolveIntent = new Intent("receiver_main_unread_message");
						resolveIntent.putExtra("key_receive_main", 1);
						context.sendBroadcast(resolveIntent);
					} 
					break;
				case 7:
					if(getTopActivity(context).equals("com.fensano.zainar.activity.ValidationActivity")){
						Intent resolveIntent = new Intent("receiver_new_group");
						context.sendBroadcast(resolveIntent);
					}else if (getTopActivity(context).equals("com.fensano.zainar.activity.MainActivity")) {
						Intent resolveIntent = new Intent("receiver_main_unread_message");
						resolveIntent.putExtra("key_receive_main", 1);
						context.sendBroadcast(resolveIntent);
					} 
					break;
				case 9:
				case 11:
					if(getTopActivity(context).equals("com.fensano.zainar.activity.ValidationActivity")){
						Intent resolveIntent = new Intent("receiver_validation_msg");
						context.sendBroadcast(resolveIntent);
					}else if (getTopActivity(context).equals("com.fensano.zainar.activity.MainActivity")) {
						Intent resolveIntent = new Intent("receiver_main_unread_message");
						resolveIntent.putExtra("key_receive_main", 1);
						context.sendBroadcast(resolveIntent);
					} 
					break;
				case 10:
					{
						// Unlike the other codes, code 10 is broadcast whatever activity is on
						// top. setMSGBundle parses the message fields into the intent first.
						Intent resolveIntent = new Intent("receiver_base_party_info");
						setMSGBundle(resolveIntent, json);
						context.sendBroadcast(resolveIntent);
					}
					break;
				case 12:
					//判断顶部退出是否在NewExchangedRequestActivity
					if(getTopActivity(context).equals("com.fensano.zainar.activity.card.NewExchangedRequestActivity")){
						Intent resolveIntent = new Intent("receiver_new_exchanged_card");
						context.sendBroadcast(resolveIntent);
					}
					// This is a separate if, not an else-if, but both tests compare the same top
					// class name, so at most one broadcast goes out.
					if (getTopActivity(context).equals("com.fensano.zainar.activity.MainActivity")) {
						Intent resolveIntent = new Intent("receiver_main_unread_message");
						resolveIntent.putExtra("key_receive_main", 3);
						context.sendBroadcast(resolveIntent);
					}
					break;
				case 6:
				case 14:
					if (getTopActivity(context).equals("com.fensano.zainar.activity.MainActivity")) {
						Intent resolveIntent = new Intent("receiver_main_unread_message");
						resolveIntent.putExtra("key_receive_main", 4);
						context.sendBroadcast(resolveIntent);
					} 
					break;
			}
		}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			LogHelper.d(TAG, "[MyReceiver] 用户点击打开了通知"+pushCode);
			LogHelper.d(TAG, "接收参数：" + json + "PushCode:" + pushCode);
			if(pushCode != null){
				// Most codes start MainActivity with CLEAR_TOP | NEW_TASK. NEW_TASK is required
				// because a receiver's context is not an Activity. Code 16 has no case in this
				// switch, so opening its notification does nothing.
				switch (Integer.parseInt(pushCode)) {
				case 2:
					Intent i2 = new Intent(context, MainActivity.class);  
					i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
					context.startActivity(i2); 
					break;
				case 3:
					Intent i3 = new Intent(context, MainActivity.class);  
					i3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
					context.startActivity(i3);
					break;
				case 4:
					Intent i4 = new Intent(context, MainActivity.class);  
					i4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
					context.startActivity(i4);
					break;
				case 5:
					Intent i5 = new Intent(context, MainActivity.class);  
					i5.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
					context.startActivity(i5);
					break;
				case 6:
				case 14:
					Intent i6 = new Intent(context, MainActivity.class);  
					i6.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
					context.startActivity(i6);
					break;
				case 7:
					Intent i7 = new Intent(context, MainActivity.class);  
					i7.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
					context.startActivity(i7);
					break;
				case 9:
				case 11:
					Intent i9 = new Intent(context, MainActivity.class);  
					i9.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
					context.startActivity(i9);
					break;
				case 10:
					// While the app is in the foreground with its own package on top, the data goes
					// out as a broadcast.
					// Otherwise it is written to preferences before launching, so the started app
					// can read it from there.
					if (isAppForeground(context) && "com.fensano.zainar".equals(getTopPackage(context))) {
						Intent resolveIntent = new Intent("receiver_base_party_info");
						setMSGBundle(resolveIntent, json);
						context.sendBroadcast(resolveIntent);
					}else {
						// The launch intent resumes or starts the app's own launcher task;
						// RESET_TASK_IF_NEEDED lets the system reset that task when it brings it
						// forward.
						Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.fensano.zainar");
						launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
								Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						// The preferences are written before startActivity, so the values are
						// already stored when the launched app reads them.
						setConfigure(context, json);
						context.startActivity(launchIntent);
					}
					break;
				case 12:
					// In the foreground, code 12 gets the same relay as a received notification.
					// Otherwise MainActivity is opened and nothing about the exchange request is
					// passed on.
					if (isAppForeground(context) && "com.fensano.zainar".equals(getTopPackage(context))) {
						//判断顶部退出是否在NewExchangedRequestActivity
						if(getTopActivity(context).equals("com.fensano.zainar.activity.card.NewExchangedRequestActivity")){
							Intent resolveIntent = new Intent("receiver_new_exchanged_card");
							context.sendBroadcast(resolveIntent);
						}
						if (getTopActivity(context).equals("com.fensano.zainar.activity.MainActivity")) {
							Intent resolveIntent = new Intent("receiver_main_unread_message");
							resolveIntent.putExtra("key_receive_main", 3);
							context.sendBroadcast(resolveIntent);
						}
					}else{
						Intent i14 = new Intent(context, MainActivity.class);  
						i14.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
						context.startActivity(i14);
					}
					break;
				}
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			LogHelper.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		
		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Only logged. The default false is used when the extra is absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			LogHelper.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			LogHelper.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}
	
	
	/**
	 * Reads the whole stored Configure, overwrites only the push fields with the freshly parsed
	 * message, and saves everything back, so the other keys round-trip unchanged. Latitude and
	 * longitude are narrowed to float because saveConfig stores them with putFloat. For example,
	 * 31.2304167 becomes about 31.230417.
	 */
	private void setConfigure(Context context,String json){
		Configure configure = getConfig(context);
		resolveMSG(json);
		configure.setjPushAlert(mAlert);
		configure.setjPushGroupName(mGroupName);
		configure.setjPushActivityId(mActivityId);
		configure.setjPushActivityName(mActivityName);
		configure.setjPushPoster(mPoster);
		configure.setjPushTips(mTips);
		configure.setjPushLatitude((float)mLatitude);
		configure.setjPushLongitude((float)mLongitude);
		saveConfig(context, configure);
		
	}
	
	/**
	 * Uses the same keys that saveConfig uses for the push fields, so a receiver can read the
	 * values from either the broadcast or the preferences. Here the coordinates keep full double
	 * precision. "is_push_json" marks the extras as coming from a push.
	 */
	private void setMSGBundle(Intent intent,String json){
		resolveMSG(json);
		Bundle b = new Bundle();
		b.putBoolean("is_push_json", true);
		b.putString("push_json_alert", mAlert);
		b.putString("push_json_group_name", mGroupName);
		b.putInt("extra_push_json_activity_id", mActivityId);
		b.putString("extra_push_json_activity_name", mActivityName);
		b.putString("extra_push_json_poster", mPoster);
		b.putString("extra_push_json_tips", mTips);
		b.putDouble("map_latitude", mLatitude);
		b.putDouble("map_longitude", mLongitude);
		intent.putExtras(b);
	}
	/**
	 * 获取当前顶部Activity的类名
	 * @param context
	 * @return String
	 */
	public String getTopActivity(Context context) {
		// An empty task list yields an empty class name.
		ComponentName componentName = getTopComponent(context);
		return componentName == null ? "" : componentName.getClassName();

    }
	
	/**
	 * Built the same way as getTopActivity, but returns the package name, or "" when no task is
	 * reported.
	 */
	String getTopPackage(Context context) {
		ComponentName componentName = getTopComponent(context);
		return componentName == null ? "" : componentName.getPackageName();
		
	}

	/** 只取第一个运行中的任务；没有任务时为null */
	private ComponentName getTopComponent(Context context) {
		// getRunningTasks(1) asks for only the most recent task. Since Android 5.0 the call is
		// deprecated and returns only the caller's own tasks.
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		return tasks.isEmpty() ? null : tasks.get(0).topActivity;
	}
	
	/**
	 * Looks up this process by pid in the running-process list. The app counts as foreground only
	 * when that entry's importance is exactly IMPORTANCE_FOREGROUND.
	 */
	private boolean isAppForeground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		// The list can be null, for example when no processes are reported; that case is treated
		// as background.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.pid == android.os.Process.myPid()) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		// Reached when this pid is not in the list.
		return false;
	}
	
	/**
	 * org.json's getString also accepts a numeric value and returns its text, so "PushCode": 3
	 * yields "3" for the later parseInt. A missing key throws JSONException, which is printed and
	 * leaves pushCode unchanged.
	 */
	private void resolve(String json){
			try {
				JSONObject jsonObject = new JSONObject(json);
				pushCode = jsonObject.getString("PushCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * The same pattern as resolve. On failure, mGroupId keeps its earlier value, and the caller
	 * still sends it.
	 */
	private void resolveGroupId(String json){
		try {
			JSONObject jsonObject = new JSONObject(json);
			mGroupId = jsonObject.getString("GroupId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each getter throws on a missing key or a value of the wrong type, which ends parsing at that
	 * point. getDouble and getInt also accept numeric strings, such as "120.5".
	 */
	private void resolveMSG(String json){
		try {
			JSONObject jsonObject = new JSONObject(json);
			mLatitude = jsonObject.getDouble("Latitude");
			mLongitude = jsonObject.getDouble("Longitude");
			mAlert = jsonObject.getString("Alert");
			mGroupName = jsonObject.getString("GroupName");
			mActivityId = jsonObject.getInt("ActivityId");
			mActivityName = jsonObject.getString("ActivityName");
			mPoster = jsonObject.getString("Poster");
			mTips = jsonObject.getString("Tips");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}
			else{
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Each key gets its own edit() and synchronous commit(), so a failure midway can leave only
	 * some keys written. Writing the full Configure means a caller must start from getConfig, or
	 * any field it did not set is overwritten with its Java default.
	 */
	public void saveConfig(Context context,Configure configure) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences("ht_framework",Context.MODE_PRIVATE);
		mSharedPreferences.edit().putInt("id",configure.getId()).commit();
		mSharedPreferences.edit().putString("user_name",configure.getUserName()).commit();
		mSharedPreferences.edit().putString("nick_name",configure.getNickName()).commit();
		mSharedPreferences.edit().putString("cell_phone",configure.getCellphone()).commit();
		mSharedPreferences.edit().putString("photo",configure.getPhoto()).commit();
		mSharedPreferences.edit().putString("TOKEN",configure.getToken()).commit();
		mSharedPreferences.edit().putString("group_id",configure.getGroupId()).commit();
		mSharedPreferences.edit().putInt("group_role",configure.getGroupRole()).commit();
		mSharedPreferences.edit().putInt("extra_old_activity_id", configure.getOldActivityId()).commit();
		mSharedPreferences.edit().putBoolean("extra_is_first_load", configure.isFirstLoad()).commit();
		mSharedPreferences.edit().putString("extra_app_version",configure.getAppVersion()).commit();
		mSharedPreferences.edit().putString("photo_path",configure.getPhotoPath()).commit();
		mSharedPreferences.edit().putString("IM_TOKEN", configure.getImToken()).commit();
		mSharedPreferences.edit().putString("push_json_alert", configure.getjPushAlert()).commit();
		mSharedPreferences.edit().putString("push_json_group_name", configure.getjPushGroupName()).commit();
		mSharedPreferences.edit().putInt("extra_push_json_activity_id", configure.getjPushActivityId()).commit();
		mSharedPreferences.edit().putString("extra_push_json_activity_name", configure.getjPushActivityName()).commit();
		mSharedPreferences.edit().putString("extra_push_json_poster", configure.getjPushPoster()).commit();
		mSharedPreferences.edit().putString("extra_push_json_tips", configure.getjPushTips()).commit();
		// Stored as float, matching getConfig's getFloat; switching to putDouble-like storage
		// would need both sides changed together.
		mSharedPreferences.edit().putFloat("map_latitude", configure.getjPushLatitude()).commit();
		mSharedPreferences.edit().putFloat("map_longitude", configure.getjPushLongitude()).commit();
		
	}
	/**
	 * 获取存储在本地的配置信息
	 * @param context
	 * @return
	 */
	public Configure getConfig(Context context) {
		// The file name and the MODE_PRIVATE mode must match saveConfig, or the two methods would
		// read and write different stores.
		SharedPreferences mSharedPreferences = context.getSharedPreferences("ht_framework",Context.MODE_PRIVATE);
		Configure configure = new Configure();
		configure.setId(mSharedPreferences.getInt("id", 0));
		configure.setUserName(mSharedPreferences.getString("user_name", null));
		configure.setNickName(mSharedPreferences.getString("nick_name", null));
		configure.setCellphone(mSharedPreferences.getString("cell_phone", null));
		configure.setPhoto(mSharedPreferences.getString("photo", null));
		configure.setToken(mSharedPreferences.getString("TOKEN", null));
		configure.setGroupId(mSharedPreferences.getString("group_id", null));
		configure.setGroupRole(mSharedPreferences.getInt("group_role", 0));
		configure.setOldActivityId(mSharedPreferences.getInt("extra_old_activity_id", 0));
		configure.setFirstLoad(mSharedPreferences.getBoolean("extra_is_first_load", true));
		configure.setAppVersion(mSharedPreferences.getString("extra_app_version", null));
		configure.setPhotoPath(mSharedPreferences.getString("photo_path",null));
		configure.setImToken(mSharedPreferences.getString("IM_TOKEN", null));
		configure.setjPushAlert(mSharedPreferences.getString("push_json_alert", null));
		configure.setjPushGroupName(mSharedPreferences.getString("push_json_group_name", null));
		configure.setjPushActivityId(mSharedPreferences.getInt("extra_push_json_activity_id", 0));
		configure.setjPushActivityName(mSharedPreferences.getString("extra_push_json_activity_name", null));
		configure.setjPushPoster(mSharedPreferences.getString("extra_push_json_poster", null));
		configure.setjPushTips(mSharedPreferences.getString("extra_push_json_tips", null));
		configure.setjPushLatitude(mSharedPreferences.getFloat("map_latitude", 0));
		configure.setjPushLongitude(mSharedPreferences.getFloat("map_longitude", 0));
		return configure;
	}
	
}
