/*
 * Base fragment that app screens extend to share setup and helpers. onCreate takes the host
 * activity as the context, opens the private "ht_framework" preferences and a DatabaseHelper, and
 * caches its group, group-user, party and contact implementations for subclasses. getConfig and
 * saveConfig move a Configure object field by field to and from those preferences under one shared
 * key set, and cleanData and clearConfig build on them to wipe the stored session. Other helpers
 * wrap dialogs, toasts, title-bar buttons, list empty views, navigation and image decoding.
 * Anything that touches mContext or the implementations needs onCreate to have run first, and the
 * image fields stay null until initImageUtil is called.
 */
package com.fensano.zainar.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.db.DatabaseHelper;
import com.fensano.zainar.db.impl.ContactImpl;
import com.fensano.zainar.db.impl.GroupUserImpl;
import com.fensano.zainar.db.impl.MyGroupsImpl;
import com.fensano.zainar.db.impl.PartyImpl;
import com.fensano.zainar.net.pojo.Configure;
import com.fensano.zainar.widget.LoadingDialog;
import com.fensano.zainar.widget.ThreeOptionForCallDialog;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class BaseFragment extends Fragment implements View.OnClickListener,
            AdapterView.OnItemClickListener {
      public static final int mPhotoQuality = 80;
      public static final int mPicQuality = 80;
      public ContactImpl mContactImpl;
      // activity的context
      protected Context mContext;
      // 共享参数SharedPreferences
      protected SharedPreferences mSharedPreferences;
      // Progress对话框
      private ProgressDialog mProgressDialog;
      // 定义一个加载Dialog
      private LoadingDialog mLoadingDialog;
      // 标题文本对象
      private TextView mTvTitle;
      // 普通提示对话框
      private AlertDialog mAlertDialog;

      private ThreeOptionForCallDialog mThirdOptionsDialog;
      // 群组加载图片的属性设置
      public DisplayImageOptions groupOptions;
      // user
      public DisplayImageOptions userOptions;
      // poster
      public DisplayImageOptions posterOptions;
      // party
      public DisplayImageOptions photoOptions;
      /**
       * Stays null, like the four DisplayImageOptions fields, until a subclass calls
       * initImageUtil.
       */
      protected ImageLoader imageLoader;

      /**
       * These four are filled in onCreate from the same DatabaseHelper and are null before it
       * runs.
       */
      public MyGroupsImpl mMyGroupsImpl;
      public GroupUserImpl mGroupUserImpl;
      public DatabaseHelper mDatabaseHelper;
      public PartyImpl mPartyImpl;

      @Override
      public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // getActivity is the attached host, so this context is an Activity and the fragment
            // must be attached here; the preferences file opened next is the one getConfig,
            // saveConfig and clearConfig all share.
            mContext = getActivity();
            mSharedPreferences = mContext.getSharedPreferences("ht_framework",
                        Context.MODE_PRIVATE);
            // One helper is made per fragment instance, and every implementation below is taken
            // from it, so they all share that helper.
            mDatabaseHelper = new DatabaseHelper(mContext);
            mMyGroupsImpl = mDatabaseHelper.getmMyGroupsDaoImpl();
            mGroupUserImpl = mDatabaseHelper.getmGroupUserImpl();
            mPartyImpl = mDatabaseHelper.getmPartyDaoImpl();
            mContactImpl = mDatabaseHelper.getmContactDaoImpl();
      }

      /**
       * Empty default: subclasses that register themselves as click or item-click listeners must
       * override these, or nothing happens.
       */
      @Override
      public void onClick(View v) {

      }

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
                  long id) {

      }

      // 显示普通对话框
      public void showAlertDialog(String title, String msg) {
            // The dialog is created once and then reused, so later calls only swap its title and
            // message. Whichever overload runs first fixes the theme: this one uses the default
            // theme, while the int overload builds with THEME_HOLO_LIGHT.
            if (null == mAlertDialog)
                  mAlertDialog = new AlertDialog.Builder(mContext).create();

            mAlertDialog.setTitle(title);
            mAlertDialog.setMessage(msg);
            mAlertDialog.setCancelable(true);
            mAlertDialog.setCanceledOnTouchOutside(true);
            mAlertDialog.show();
      }

      // 显示普通对话框
      @SuppressLint("NewApi")
      public void showAlertDialog(int title, int msg) {
            if (null == mAlertDialog) {
                  // The Builder constructor that takes a theme needs API 11, which is why NewApi
                  // lint is suppressed on this method.
                  mAlertDialog = new AlertDialog.Builder(mContext,
                              AlertDialog.THEME_HOLO_LIGHT).create();
            }

            mAlertDialog.setTitle(getString(title));
            mAlertDialog.setMessage(getString(msg));
            mAlertDialog.setCancelable(true);
            mAlertDialog.setCanceledOnTouchOutside(true);
            mAlertDialog.show();
      }

      // 判断是否正在显示普通对话框
      public boolean isAlertShowing() {
            // Returns false when no alert has been created yet, rather than touching a null
            // dialog.
            if (null == mAlertDialog)
                  return false;
            else
                  return mAlertDialog.isShowing();
      }

      public BaseActivity getBaseActivity() {
            // The cast throws ClassCastException if the host activity is not a BaseActivity.
            return (BaseActivity) getActivity();
      }

      // 错误提示
      public void volleyError(VolleyError error) {
            // 网络连接错误
            if (error != null
                        && error.toString().contains(
                                    "com.android.volley.NoConnectionError")) {
                  // Throwable.toString begins with the exception's class name, so each contains
                  // test routes on the Volley error type. A no-connection error maps to
                  // toast_no_connect.
                  complain(getString(R.string.toast_no_connect));
            } else if (error != null
                        && error.toString()
                                    .contains("com.android.volley.ServerError")) {
                  // A ServerError shows toast_error_404.
                  complain(getString(R.string.toast_error_404));
            } else if (error != null
                        && error.toString().contains(
                                    "com.android.volley.TimeoutError")) {
                  // A TimeoutError shows toast_server_error. A Gson JsonSyntaxException in the
                  // next branch shows nothing at all.
                  complain(getString(R.string.toast_server_error));
            } else if (error != null
                        && error.toString().contains(
                                    "com.google.gson.JsonSyntaxException")) {
                  // 数据解析错误不提示
            } else {
                  // A null error, or any type not matched above, falls through to
                  // toast_request_fail.
                  complain(getString(R.string.toast_request_fail));
            }
      }

      // 关闭普通对话框
      public void dismissAlertDialog() {
            // Does nothing when the alert was never created or is already hidden.
            if (null != mAlertDialog && mAlertDialog.isShowing())
                  mAlertDialog.dismiss();
      }

      // 显示加载对话框，标题和内容不显示
      public void showProgressDialog(String title, String msg) {
            // A new LoadingDialog is built only when none is on screen, so a second call while one
            // is visible keeps it instead of stacking another. The title and msg arguments are
            // never used. Back can cancel it, but touching outside cannot.
            if (null == mLoadingDialog || !mLoadingDialog.isShowing()) {
                  mLoadingDialog = new LoadingDialog(mContext,
                              R.style.LoadingDialog);
                  mLoadingDialog.setCancelable(true);
                  mLoadingDialog.setCanceledOnTouchOutside(false);
                  mLoadingDialog.show();
            }
      }

      // 隐藏标题，显示进度条
      public void showProgressBar(TextView tvTitle, ProgressBar progressBar) {
            // Each argument is checked for null on its own, so a caller may pass only the title or
            // only the bar.
            if (null != tvTitle) {
                  tvTitle.setVisibility(View.GONE);
            }
            if (null != progressBar) {
                  progressBar.setVisibility(View.VISIBLE);
            }
      }

      // 显示标题，隐藏进度条
      public void dismissProgressBar(TextView tvTitle, ProgressBar progressBar) {
            if (null != tvTitle) {
                  tvTitle.setVisibility(View.VISIBLE);
            }
            if (null != progressBar) {
                  progressBar.setVisibility(View.GONE);
            }
      }

      // 显示加载对话框
      public void showProgressDialog(int titleResId, int msgResId) {
            // Resolves both resource ids and delegates, so this overload also shows no text.
            // getString throws if an id does not exist.
            showProgressDialog(getString(titleResId), getString(msgResId));
      }

      // 关闭加载对话框
      public void dismissProgressDialog() {
            // Only the most recent LoadingDialog is tracked, and it is dismissed only while
            // showing.
            if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
                  mLoadingDialog.dismiss();
            }
      }

      // 简单Toast封装，短时间
      public void complain(String msg) {
            // Needs mContext, so these toasts work only after onCreate.
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
      }

      // 简单Toast封装，短时间
      public void complain(int resId) {
            Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
      }

      // 获取当前日期
      public String getNowDate() {
            Calendar calendar = Calendar.getInstance();
            // A new formatter is built on each call and uses the default locale and time zone. The
            // pattern gives a 24-hour, seconds-precision string 19 characters long.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.format(calendar.getTime());
      }

      // 清除数据
      public void cleanData() {
            // Order is push alias first, then the group, group-user and contact tables, then the
            // stored config. Party data held by mPartyImpl is not deleted here.
            this.setAlias("");
            mMyGroupsImpl.deleteAll();
            mGroupUserImpl.deleteAll();
            mContactImpl.deleteAll();
            clearConfig();
      }

      public void setAlias(String alias) {
            // Tags are passed as null, and the application context comes from getActivity, so the
            // fragment must be attached.
            JPushInterface.setAliasAndTags(getActivity()
                        .getApplicationContext(), alias, null);
      }

      // 读取保存在SharedPreferences的配置Configure对象
      public Configure getConfig() {
            // Every key falls back to a default when absent: ints to 0, strings to null, the
            // boolean to false. These key names must stay identical to those written in
            // saveConfig, or values read back as defaults.
            Configure config = new Configure();
            config.setId(mSharedPreferences.getInt("id", 0));
            config.setUserName(mSharedPreferences.getString("user_name", null));
            config.setNickName(mSharedPreferences.getString("nick_name", null));
            config.setCellphone(mSharedPreferences.getString("cell_phone", null));
            config.setPhoto(mSharedPreferences.getString("photo", null));
            config.setToken(mSharedPreferences.getString("TOKEN", null));
            config.setGroupId(mSharedPreferences.getString("group_id", null));
            config.setGroupRole(mSharedPreferences.getInt("group_role", 0));
            config.setAppVersion(mSharedPreferences.getString(
                        "extra_app_version", null));
            config.setImToken(mSharedPreferences.getString("IM_TOKEN", null));
            config.groupUrl = mSharedPreferences
                        .getString("group_share", null);
            config.partyUrl = mSharedPreferences
                        .getString("party_share", null);
            config.userUrl = mSharedPreferences.getString("user_share", null);
            config.storyUrl = mSharedPreferences
                        .getString("story_share", null);
            config.shareUrl = mSharedPreferences.getString("share", null);
            config.setSnapshot(mSharedPreferences.getString("SNAPSHOT", null));
            config.isDisturb = mSharedPreferences.getBoolean("is_disturb", false);
            config.checkUpdate = mSharedPreferences.getInt("check_update", 0);
            return config;
      }

      // 保存Configure对象到SharedPreferences
      public void saveConfig(Configure config) {
            // All fields go through one editor. commit writes synchronously and its boolean result
            // is ignored. Passing a null string removes that key, so getConfig later reads null
            // for it.
            mSharedPreferences.edit().putInt("id", config.getId())
                        .putString("user_name", config.getUserName())
                        .putString("nick_name", config.getNickName())
                        .putString("cell_phone", config.getCellphone())
                        .putString("photo", config.getPhoto())
                        .putString("TOKEN", config.getToken())
                        .putString("group_id", config.getGroupId())
                        .putInt("group_role", config.getGroupRole())
                        .putString("extra_app_version", config.getAppVersion())
                        .putString("IM_TOKEN", config.getImToken())
                        .putString("group_share", config.groupUrl)
                        .putString("party_share", config.partyUrl)
                        .putString("user_share", config.userUrl)
                        .putString("story_share", config.storyUrl)
                        .putString("share", config.shareUrl)
                        .putString("SNAPSHOT", config.getSnapshot())
                        .putBoolean("is_disturb", config.isDisturb)
                        .putInt("check_update", config.checkUpdate).commit();
      }

      // 清除Configure对象
      public void clearConfig() {
            // Starts from the stored config, so any field not reset below, such as the app
            // version, survives the clear. Id and group role are stored as -1, so getConfig
            // afterwards returns -1 rather than its default 0. oldActivityId is set, but
            // saveConfig never writes it.
            Configure config = getConfig();
            config.setCellphone(null);
            config.setGroupId(null);
            config.setGroupRole(-1);
            config.setId(-1);
            config.setNickName(null);
            config.setOldActivityId(-1);
            config.setPhoto(null);
            config.setToken(null);
            config.setUserName(null);
            config.setImToken(null);
            config.groupUrl = null;
            config.partyUrl = null;
            config.userUrl = null;
            config.storyUrl = null;
            config.shareUrl = null;
            config.setSnapshot(null);
            config.isDisturb = false;
            config.checkUpdate = 0;
            saveConfig(config);
      }

      protected void initImageUtil() {
            // The loader is a process-wide singleton. Decoded images are capped at 480x800 in
            // memory, three threads load them, and the memory cache is frequency-limited to
            // 2*1024*1024 = 2,097,152 bytes. Denying multiple sizes keeps one decoded size per
            // URI.
            imageLoader = ImageLoader.getInstance();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                        mContext)
                        .memoryCacheExtraOptions(480, 800)
                        .threadPoolSize(3)
                        .threadPriority(Thread.NORM_PRIORITY - 1)
                        .denyCacheImageMultipleSizesInMemory()
                        .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                        .defaultDisplayImageOptions(
                                    DisplayImageOptions.createSimple())
                        .build();
            imageLoader.init(config);

            // The four option sets differ only in the drawable shown for an empty URI or a failed
            // load. All cache in memory and on disk, and all use RGB_565 at 2 bytes per pixel
            // instead of ARGB_8888's 4, halving bitmap memory. EXACTLY_STRETCHED scales each image
            // to the exact target size.
            groupOptions = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.ic_group_photo_big)
                        .showImageOnFail(R.drawable.ic_group_photo_big)
                        .cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .build();
            userOptions = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.ic_user_photo_small)
                        .showImageOnFail(R.drawable.ic_user_photo_small)
                        .cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .build();
            posterOptions = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.ic_poster_photo)
                        .showImageOnFail(R.drawable.ic_poster_photo)
                        .cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .build();
            photoOptions = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.ic_party_photo_deafult)
                        .showImageOnFail(R.drawable.ic_party_photo_deafult)
                        .cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .build();
      }

      /**
       * 激活菜单显示[我的聚会][我的群组]
       * 
       * @param view
       */
      public void enableShortCutPartyGroup(View view) {
            // These enable helpers only ever make a view visible and never hide it. The passed
            // layout must contain the id, or findViewById returns null and the call throws.
            view.findViewById(R.id.ibtn_title_create_party_group)
                        .setVisibility(View.VISIBLE);
      }

      /**
       * 激活我的聚会分享菜单显示
       * 
       * @param view
       */
      public void enablePartyAndShare(View view) {
            view.findViewById(R.id.tv_title_party_and_share).setVisibility(
                        View.VISIBLE);
      }

      /**
       * 激活左侧扫描按钮显示
       * 
       * @param view
       */
      public void enableLeftScan(View view) {
            view.findViewById(R.id.btn_title_left_scan).setVisibility(
                        View.VISIBLE);
      }

      /**
       * 激活创建群组按钮显示
       * 
       * @param view
       */
      public void enableGroup(View view) {
            view.findViewById(R.id.ibtn_title_create_group).setVisibility(
                        View.VISIBLE);
      }

      /**
       * 激活搜索群菜单显示
       * 
       * @param view
       */
      public void enableSearchGroup(View view) {
            view.findViewById(R.id.ibtn_title_search_menu_left).setVisibility(
                        View.VISIBLE);
      }

      /**
       * 激活添加朋友菜单显示
       * 
       * @param view
       */
      public void enableAddFriend(View view) {
            view.findViewById(R.id.ibtn_title_add_friend).setVisibility(
                        View.VISIBLE);
      }

      /**
       * 搜索朋友
       * 
       * @param view
       */
      public void enableSearchFriend(View view) {
            view.findViewById(R.id.ibtn_title_search_add_friend_left)
                        .setVisibility(View.VISIBLE);
      }

      /**
       * 显示并设置标题
       * 
       * @param view
       */
      protected void setTitle(View view, String title) {
            // The layout must contain tv_title. The view is made visible even when title is null,
            // and in that case it keeps whatever text it already had.
            mTvTitle = (TextView) view.findViewById(R.id.tv_title);
            mTvTitle.setVisibility(View.VISIBLE);
            if (null != title && null != mTvTitle) {
                  mTvTitle.setText(title);
            }
      }

      // 一个普通的跳转动作
      public void toActivity(Class<?> cls, Bundle bundle) {
            // Extras are copied only when a bundle is given. The fragment's own startActivity is
            // used, so the fragment must be attached.
            Intent intent = new Intent(mContext, cls);
            if (bundle != null) {
                  intent.putExtras(bundle);
            }
            startActivity(intent);
      }

      /**
       * 根据未处理的信息数量显示相应的TextView
       * 
       * @param num
       * @param mTv
       */
      public void showUnacceptNum(String num, TextView mTv) {
            // Only the exact string "0" hides the badge. Values such as "00", or null, leave it
            // visible, and null sets an empty text.
            if ("0".equals(num)) {
                  mTv.setVisibility(View.GONE);
            } else {
                  mTv.setVisibility(View.VISIBLE);
                  mTv.setText(num);
            }
      }

      /**
       * 为ListView 设置没有数据的时显示的Emptyview 得调用setEmptyView()
       * 
       * @param v
       *            fragment的整个布局
       * @param words
       *            传进来的显示的字符串
       * @param lv
       */
      public void setEmptyViewForListView(View v, String words, ListView lv) {
            // v must contain ll_empty with a tv_no_data child. The ListView then shows that layout
            // whenever its adapter is empty. setEmptyView below does the same.
            LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll_empty);
            TextView tv = (TextView) ll.findViewById(R.id.tv_no_data);
            tv.setText(words);
            lv.setEmptyView(ll);
      }

      /**
       * 拍照选择上传拍照后的图片进行压缩处理
       * 
       * @param imgPath
       * @return
       */
      public static Bitmap copressImage(String imgPath) {
            // Scales a photo down by sampling while decoding, so the full-size bitmap is never
            // loaded into memory.
            File picture = new File(imgPath);

            BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the first decode fills only outWidth and outHeight and
            // allocates no pixels.
            bitmapFactoryOptions.inJustDecodeBounds = true;
            bitmapFactoryOptions.inSampleSize = 1;
            int outWidth = bitmapFactoryOptions.outWidth;
            int outHeight = bitmapFactoryOptions.outHeight;

            // 只读取图片尺寸
            BitmapFactory.decodeFile(picture.getAbsolutePath(),
                        bitmapFactoryOptions);
            // 720 pixels is the target bound for both sides.
            float imagew = 720.0f;
            float imageh = 720.0f;

            // Example: a 3000x4000 image gives xRatio ceil(3000/720.0) = 5 and yRatio
            // ceil(4000/720.0) = 6, so 6 is chosen. The decoder rounds inSampleSize down to a
            // power of two, 4 here, giving a 750x1000 bitmap.
            int yRatio = (int) Math.ceil(bitmapFactoryOptions.outHeight / imageh);
            int xRatio = (int) Math.ceil(bitmapFactoryOptions.outWidth / imagew);
            // If neither ratio exceeds 1, the sample size stays 1 and the image decodes at full
            // size. An unreadable path sets the bounds to -1, the ratios come out as 0, and so the
            // sample size also stays 1.
            if (yRatio > 1 || xRatio > 1) {
                  if (yRatio > xRatio) {
                        bitmapFactoryOptions.inSampleSize = yRatio;
                  } else {
                        bitmapFactoryOptions.inSampleSize = xRatio;
                  }
            }
            // The second decode reads real pixels using the sample size chosen above.
            bitmapFactoryOptions.inJustDecodeBounds = false;
            Bitmap bmap = BitmapFactory.decodeFile(picture.getAbsolutePath(),
                        bitmapFactoryOptions);
            if (null == bmap) {
                  bmap = null;
            }
            // The result is null when the file cannot be decoded, so callers must check for it.
            return bmap;
      }

      /**
       * 为 某个ListView 设置没有数据的时显示的Emptyview 得调用setEmptyView()
       * 
       * @param v
       *            fragment的整个布局
       * @param words
       *            传进来的显示的字符串
       * @param lv
       *            如果有的话
       */
      public void setEmptyView(View v, String words, ListView lv) {
            LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll_empty);
            TextView tv = (TextView) ll.findViewById(R.id.tv_no_data);
            tv.setText(words);
            lv.setEmptyView(ll);
      }

      /**
       * 检查应用是否已安装
       */

      public boolean checkApp(String appPackages) {
            // Walks the full installed-package list, fetched with no extra flags, and compares
            // names exactly. A null argument never matches, so the result is false.
            boolean isAppInstalled = false;

            PackageManager pre = getActivity().getPackageManager();
            List<PackageInfo> packages = pre.getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                  PackageInfo packageInfo = packages.get(i);

                  if (packageInfo.packageName.equals(appPackages)) {
                        isAppInstalled = true;
                        break;
                  }
            }
            return isAppInstalled;
      }

      /**
       * 开始刷新
       * 
       * @param mPullRefreshListView
       */
      public void doListRefreshing(final PullToRefreshListView mPullRefreshListView) {

            // new Handler binds to the calling thread's looper, so this should be called on the
            // main thread. After 500 ms the list is switched into its refreshing state.
            new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                        mPullRefreshListView.setRefreshing(true);
                  }
            }, 500);

      }

}
