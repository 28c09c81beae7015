/*
 * Shared base for the app's screens: every activity that extends it gets database access objects,
 * a SharedPreferences-backed Configure store, dialog and title-bar helpers, navigation shortcuts
 * and a set of network calls. onCreate sets up the DAO fields, preferences and context that the
 * data and network methods read, so a subclass must run super.onCreate before using them. Network
 * calls build a JSON body, send it through ZAINARRequest with VolleyUtil or through HttpManager,
 * then branch on the server code: "1" is success, "2" usually shows the server message, and in
 * most calls "3" wipes local data and restarts at LoginActivity. Login chains loginRequest,
 * getServerUrl and MainActivity, while the IM session runs through connect and getIMToken.
 * Receivers registered in onResume and removed in onPause let broadcasts open a confirmation
 * dialog leading to PartyTimePickerActivity, or start a contact sync, while the screen is in
 * front.
 */
package com.fensano.zainar.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fensano.zainar.MyApplication;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.partygroup.PartyGroupDetailActivity;
import com.fensano.zainar.activity.partygroup.PartyGroupDetailInfoActivity;
import com.fensano.zainar.activity.partygroup.PartyTimePickerActivity;
import com.fensano.zainar.activity.partygroup.PartyUserActivity;
import com.fensano.zainar.adapter.NoScrollGridForPartySeeAdapter;
import com.fensano.zainar.adapter.NoScrollGridForSeeAdapter;
import com.fensano.zainar.constant.Constant;
import com.fensano.zainar.db.DatabaseHelper;
import com.fensano.zainar.db.dao.ContactDao;
import com.fensano.zainar.db.dao.CreateGroupUserDao;
import com.fensano.zainar.db.dao.GroupUserDao;
import com.fensano.zainar.db.dao.ShareKeyDao;
import com.fensano.zainar.db.impl.ContactImpl;
import com.fensano.zainar.db.impl.CreateGroupUserImpl;
import com.fensano.zainar.db.impl.GroupUserImpl;
import com.fensano.zainar.db.impl.MyGroupsImpl;
import com.fensano.zainar.db.impl.PartyPhotoImpl;
import com.fensano.zainar.db.impl.ShareKeyImpl;
import com.fensano.zainar.im.MyConnectionStatusListener;
import com.fensano.zainar.im.MyReceiveMessageListener;
import com.fensano.zainar.net.HttpManager;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.AcceptGroupInvitationResult;
import com.fensano.zainar.net.pojo.AcceptedFriendResult;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.CardTag;
import com.fensano.zainar.net.pojo.Configure;
import com.fensano.zainar.net.pojo.CreateChatRequest;
import com.fensano.zainar.net.pojo.CreateGroupChat;
import com.fensano.zainar.net.pojo.Friend;
import com.fensano.zainar.net.pojo.GroupResult;
import com.fensano.zainar.net.pojo.LoginResult;
import com.fensano.zainar.net.pojo.MyStatus;
import com.fensano.zainar.net.pojo.Participant;
import com.fensano.zainar.net.pojo.PartyOfGroupResult;
import com.fensano.zainar.net.pojo.Result;
import com.fensano.zainar.net.pojo.SearchGroup;
import com.fensano.zainar.net.pojo.SearchGroupResult;
import com.fensano.zainar.net.pojo.ServerUrl;
import com.fensano.zainar.net.pojo.SyncData;
import com.fensano.zainar.net.pojo.UpdateRequest;
import com.fensano.zainar.net.pojo.UpdateResult;
import com.fensano.zainar.net.pojo.UserInfo;
import com.fensano.zainar.util.ComUtilities;
import com.fensano.zainar.util.InitLoaderUtil;
import com.fensano.zainar.util.JsonUtil;
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.util.NetworkCheck;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.CustomProgress;
import com.fensano.zainar.widget.LoadingDialog;
import com.fensano.zainar.widget.MemberWithPic;
import com.fensano.zainar.widget.NoScrollGridView;
import com.fensano.zainar.widget.TwoButtonCheckMSGDialog;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.bugly.crashreport.CrashReport;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Base activity that is also the default click listener and implements IBaseActivity through
 * saveConfig and getConfig. Most state is public or protected so subclasses and anonymous
 * callbacks share it: the DAO objects, the group and activity fields a screen fills in, and dialog
 * instances that are created once and reused across calls.
 */
public class BaseActivity extends FragmentActivity implements
		View.OnClickListener, IBaseActivity
{
	protected SharedPreferences mSharedPreferences;
	/**
	 * changePwdRequest logs in again with this name after a password reset, so it must hold the
	 * account name before that path runs.
	 */
	protected String userName;
	/**
	 * Set to this in onCreate; toasts, dip2px, setGroupType and several requests use it, so none
	 * of them work before onCreate runs.
	 */
	private Context mContext;
	protected Fragment mContent;
	protected FragmentManager mFragmentMan;
	/**
	 * Called by getServerUrl after a non-login fetch succeeds; when null the URLs are only saved.
	 */
	public GetUrlListener urlListener;
	/**
	 * Single alert dialog shared by both showAlertDialog overloads, isAlertShowing and
	 * dismissAlertDialog; it is created lazily on first show.
	 */
	private AlertDialog mAlertDialog;
    private CheckUpdateListener checkUpdateListener;
	/**
	 * Reused by showSureDialog; only its message and confirm action change between calls.
	 */
	private CustomDialog mQuitDialog;
	private TwoButtonCheckMSGDialog mCheckMsgDialog;
	/**
	 * Reused by showTwoButtonCheckMsgDialog; its cancel button and cancel flags are set once, when
	 * it is first built.
	 */
	private CustomDialog mCustomDlg;
	private CustomProgress mGetdataDlg;
	private CustomProgress mLoginDlg;
	protected MyApplication mAppl;
	protected ImageLoader imageLoader;
	private String TAG = "BaseActivity";
	private TextView mTvTitle;
	private ImageView mIvTitle;
	public boolean mGetUrlFinish;
	public boolean mLoginFinish;
	/**
	 * Number of IM token retries since the last successful connect; connect stops calling
	 * getIMToken once it reaches 3 and resets it to 0 on success. It belongs to this activity
	 * instance, so another screen starts from 0.
	 */
	private int count = 0;
	/**
	 * Backs showProgressDialog and dismissProgressDialog; a fresh instance replaces it whenever
	 * the old one is not showing.
	 */
	private LoadingDialog mLoadingDialog;
	private ProgressDialog mProgressDialog;

	/**
	 * All four option sets are built together in initImageUtil the first time imageLoader is null
	 * in this activity; they stay null until then, so display calls that pass them must come after
	 * initImageUtil.
	 */
	public DisplayImageOptions groupOptions;
	public DisplayImageOptions userOptions;
	public DisplayImageOptions photoOptions;
	public DisplayImageOptions posterOptions;

	public final static int EMPTY = 0;

	public static final int mPicQuality = 80;

	public static final int mPhotoQuality = 80;

	public static final int mInputNameNum = 30;

	public static final int mInputInfoNum = 2000;
	/**
	 * Forwarded as the "action" and "data" extras to MainActivity after a successful login in
	 * getServerUrl; a null or empty action means MainActivity opens with no extras.
	 */
	public String mLaunchAction;
	public String mLaunchData;
	/**
	 * postAcceptGroupRequest sends this value, so a subclass must set it before calling that
	 * method.
	 */
	public String mGroupId;
	public String mGroupName;
	public int mGroupRole;
	public int selectType;
	public int hasRight;
	public int mActivityId;
	public String mActivityName;
	public DatabaseHelper mDatabaseHelper;
	public MyGroupsImpl mMyGroupsImpl;
	public GroupUserImpl mGroupUserImpl;
	public PartyPhotoImpl mPartyPhotoImpl;
	public ContactImpl mContactImpl;
	public ShareKeyImpl mShareKeyImpl;
	public CreateGroupUserImpl mCreateGroupUserImpl;
	/**
	 * Set by getShareKey only once its response arrives with code "1"; until then it keeps its
	 * earlier value, possibly null.
	 */
	public ShareKeyDao mShareKeyDao;
	public int businessCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		mAppl = (MyApplication) getApplicationContext();
		// Adds this screen to the activities list kept on the application object.
		mAppl.activities.add(this);
		// Each activity creates its own DatabaseHelper; the DAO fields below come from it and are
		// used by cleanData, loginCleanData and the group, contact and share-key methods.
		mDatabaseHelper = new DatabaseHelper(mContext);
		mCreateGroupUserImpl = mDatabaseHelper.getmCreateGroupUserImpl();
		// Every activity opens the same "ht_framework" preferences file, so getConfig and
		// saveConfig see one store across all screens.
		mSharedPreferences = getSharedPreferences("ht_framework", MODE_PRIVATE);
		mMyGroupsImpl = mDatabaseHelper.getmMyGroupsDaoImpl();
		mGroupUserImpl = mDatabaseHelper.getmGroupUserImpl();
		mPartyPhotoImpl = mDatabaseHelper.getmPartyPhotoDaoImpl();
		mContactImpl = mDatabaseHelper.getmContactDaoImpl();
		mShareKeyImpl = mDatabaseHelper.getmShareKeyImpl();
		mFragmentMan = getSupportFragmentManager();
		// Resets the static photo uri and path in Constant whenever an activity is created, so a
		// value left by another screen does not carry over.
		Constant.photoUri = null;
		Constant.photoPath = null;
		// Starts crash reporting with the application context; the last argument turns its debug
		// mode off.
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID",
				false);

	}

	/**
	 * Swaps the visible fragment inside R.id.tab_content with a fade. Fragments are hidden rather
	 * than replaced, so their views and state survive switching: the first time a fragment is
	 * shown it is added, afterwards it is only shown again. Passing the fragment that is already
	 * current does nothing. from must be the fragment now on screen, since it is the one hidden.
	 */
	protected void switchContent(Fragment from, Fragment to)
	{
		if (mContent != to)
		{
			// mContent is updated before the commit, so a repeated call with the same target while
			// the transaction is pending is skipped.
			mContent = to;
			FragmentTransaction transaction = mFragmentMan.beginTransaction()
					.setCustomAnimations(android.R.anim.fade_in,
							android.R.anim.fade_out);

			if (!to.isAdded())
			{
				transaction.hide(from).add(R.id.tab_content, to).commit();
			} else
			{
				transaction.hide(from).show(to).commit();
			}
		}
	}

	/**
	 * Both overloads reuse one dialog: whichever overload first creates it fixes its theme, and
	 * later calls only change title and message. Back or a touch outside dismisses it.
	 */
	public void showAlertDialog(String title, String msg)
	{
		if (mAlertDialog == null)
		{
			mAlertDialog = new AlertDialog.Builder(this).create();
		}
		mAlertDialog.setTitle(title);
		mAlertDialog.setMessage(msg);
		mAlertDialog.setCancelable(true);
		mAlertDialog.setCanceledOnTouchOutside(true);
		mAlertDialog.show();
	}

	/**
	 * Takes string resource ids; if the shared dialog does not exist yet it is built with the
	 * light Holo theme.
	 */
	@SuppressLint("NewApi")
	public void showAlertDialog(int title, int msg)
	{
		if (mAlertDialog == null)
		{
			mAlertDialog = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT).create();
		}
		mAlertDialog.setTitle(getString(title));
		mAlertDialog.setMessage(getString(msg));
		mAlertDialog.setCancelable(true);
		mAlertDialog.setCanceledOnTouchOutside(true);
		mAlertDialog.show();
	}

	/** 设置title */
	protected void setTitle(String title)
	{
		// Looks up tv_title on every call, so the current layout must contain it; a null title
		// makes the view visible while keeping whatever text it already had.
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setVisibility(View.VISIBLE);
		if (title != null && mTvTitle != null)
		{
			mTvTitle.setText(title);
		}
	}

	/** 获取传入的数据 */
	protected Bundle getBundle()
	{
		// Returns null when the launching intent carried no extras, so callers must check before
		// reading keys.
		return getIntent().getExtras();
	}

	/** 设置标题图片按钮，点击后跳转 */
	protected void setIvTitle(int drawable, boolean hasIvTitle, Class<?> cls,
			final Bundle bundle)
	{
		// A click on the image opens cls with bundle each time; with hasIvTitle false the image
		// becomes INVISIBLE rather than GONE, so the title bar keeps its space.
		mIvTitle = (ImageView) findViewById(R.id.iv_title_first);
		if (hasIvTitle)
		{
			mIvTitle.setVisibility(View.VISIBLE);
			if (mIvTitle != null)
			{
				mIvTitle.setImageResource(drawable);
				mIvTitle.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						toActivity(cls, bundle);
					}
				});
			}
		} else
		{
			mIvTitle.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Each enable or unable helper looks up one title-bar view by id and sets it VISIBLE or GONE;
	 * the id must exist in the current content view, otherwise findViewById returns null and the
	 * call throws.
	 */
	public void enableCancel()
	{
		findViewById(R.id.btn_title_left_cancel).setVisibility(View.VISIBLE);
	}

	public void enableSave()
	{
		findViewById(R.id.btn_title_save).setVisibility(View.VISIBLE);
	}

	public void enablePartyAblum()
	{
		findViewById(R.id.ibtn_title_ablum).setVisibility(View.VISIBLE);
	}

	public void enableConfirm()
	{
		findViewById(R.id.btn_title_confirm).setVisibility(View.VISIBLE);
	}

	/**
	 * GONE removes the button from layout, so neighbouring title views may shift; enableConfirm
	 * brings it back.
	 */
	public void unableConfirm()
	{
		findViewById(R.id.btn_title_confirm).setVisibility(View.GONE);
	}

	public void enableSelectPhotoCancel()
	{
		findViewById(R.id.btn_title_right_cancel).setVisibility(View.VISIBLE);
	}

	public void enableSetting()
	{
		findViewById(R.id.ibtn_title_setting).setVisibility(View.VISIBLE);
	}

	public void enableCreateParty()
	{
		findViewById(R.id.ibtn_title_create_party).setVisibility(View.VISIBLE);
	}

	public void enableUploading()
	{
		findViewById(R.id.ibtn_title_uploading).setVisibility(View.VISIBLE);
	}

	public void unableUploading()
	{
		findViewById(R.id.ibtn_title_uploading).setVisibility(View.GONE);
	}

	public void unablePartyAndShare()
	{
		findViewById(R.id.tv_title_party_and_share).setVisibility(View.GONE);
	}

	public void enableShortCutPartyGroup()
	{
		findViewById(R.id.ibtn_title_create_party_group).setVisibility(
				View.VISIBLE);
	}

	public void unableShortCutPartyGroup()
	{
		findViewById(R.id.ibtn_title_create_party_group).setVisibility(
				View.GONE);
	}

	public void unableGroup()
	{
		findViewById(R.id.ibtn_title_create_group).setVisibility(View.GONE);
	}

	public void unablePhotoUploade()
	{
		findViewById(R.id.ibtn_title_right).setVisibility(View.GONE);
	}

	public void enableSavePhoto()
	{
		findViewById(R.id.btn_title_save_photo).setVisibility(View.VISIBLE);
	}

	public void unableAddFriend()
	{
		findViewById(R.id.ibtn_title_add_friend).setVisibility(View.GONE);
	}

	public void enableAddCardPhoto()
	{
		findViewById(R.id.ibtn_title_add_card_photo)
				.setVisibility(View.VISIBLE);
	}

	public void enableTitleMenu()
	{
		findViewById(R.id.ibtn_title_menu).setVisibility(View.VISIBLE);
	}

	public void unableTitleMenu()
	{
		findViewById(R.id.ibtn_title_menu).setVisibility(View.GONE);
	}

	public void enableLeftScan()
	{
		findViewById(R.id.btn_title_left_scan).setVisibility(View.VISIBLE);
	}

	public void unableLeftScan()
	{
		findViewById(R.id.btn_title_left_scan).setVisibility(View.GONE);
	}

	public void enableTitleMore()
	{
		findViewById(R.id.ibtn_title_more).setVisibility(View.VISIBLE);
	}

	public void unableTitleMore()
	{
		findViewById(R.id.ibtn_title_more).setVisibility(View.GONE);
	}

	public void unableSearchGroup()
	{
		findViewById(R.id.ibtn_title_search_menu_left)
				.setVisibility(View.GONE);
	}

	public void unableSearchFriend()
	{
		findViewById(R.id.ibtn_title_search_add_friend_left).setVisibility(
				View.GONE);
	}

	public boolean isAlertShowing()
	{
		// False when no alert has been created yet.
		return mAlertDialog == null ? false : mAlertDialog.isShowing();
	}

	public void dismissAlertDialog()
	{
		if (mAlertDialog != null && mAlertDialog.isShowing())
		{
			mAlertDialog.dismiss();
		}
	}

	/**
	 * Reads the stored settings, blanks the account, group, token, IM token, share URL and
	 * snapshot fields, and writes them back; the first-load flag, app version, photo path and
	 * pushed activity fields stay as stored. Ids and role become -1, unlike the 0 that getConfig
	 * returns for a key never written.
	 */
	public void clearConfig()
	{
		Configure configure = getConfig();
		configure.setCellphone(null);
		configure.setGroupId(null);
		configure.setGroupRole(-1);
		configure.setId(-1);
		configure.setNickName(null);
		configure.setOldActivityId(-1);
		configure.setPhoto(null);
		configure.setToken(null);
		configure.setUserName(null);
		configure.setImToken(null);
		configure.groupUrl = null;
		configure.partyUrl = null;
		configure.userUrl = null;
		configure.storyUrl = null;
		configure.shareUrl = null;
		configure.setSnapshot(null);
		configure.isDisturb = false;
		configure.checkUpdate = 0;
		saveConfig(configure);
	}

	/**
	 * Full logout wipe: clears the push alias, empties the group, group-user, party-photo and
	 * contact tables, then blanks the account fields through clearConfig. The share-key and
	 * create-group-user tables are not touched here.
	 */
	public void cleanData()
	{
		setAlias(""); // 设置推送别名
		mMyGroupsImpl.deleteAll();
		mGroupUserImpl.deleteAll();
		mPartyPhotoImpl.deleteAll();
		mContactImpl.deleteAll();
		clearConfig();
	}

	/**
	 * Empties the same four tables as cleanData but keeps the push alias and stored settings,
	 * since loginRequest writes the new account into the existing Configure right afterwards.
	 */
	public void loginCleanData()
	{
		mMyGroupsImpl.deleteAll();
		mGroupUserImpl.deleteAll();
		mPartyPhotoImpl.deleteAll();
		mContactImpl.deleteAll();
	}

	public void showProgressDialog(String title, String msg)
	{
		// A new LoadingDialog is made only when none is showing, so repeated calls while one is up
		// do not stack dialogs. Back dismisses it; a touch outside does not.
		if (mLoadingDialog == null || !mLoadingDialog.isShowing())
		{
			mLoadingDialog = new LoadingDialog(this, R.style.LoadingDialog);
			mLoadingDialog.setCancelable(true);
			mLoadingDialog.setCanceledOnTouchOutside(false);
			mLoadingDialog.show();
		}
	}

	/**
	 * Swaps a title text for a spinner; dismissProgressBar does the reverse. Either view may be
	 * null and is then skipped.
	 */
	public void showProgressBar(TextView tvTitle, ProgressBar progressBar)
	{
		if (tvTitle != null)
		{
			tvTitle.setVisibility(View.GONE);
		}
		if (progressBar != null)
		{
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	public void dismissProgressBar(TextView tvTitle, ProgressBar progressBar)
	{
		if (tvTitle != null)
		{
			tvTitle.setVisibility(View.VISIBLE);
		}
		if (progressBar != null)
		{
			progressBar.setVisibility(View.GONE);
		}
	}

	public void showProgressDialog(int titleResId, int msgResId)
	{
		showProgressDialog(getString(titleResId), getString(msgResId));
	}

	public void dismissProgressDialog()
	{
		// Does nothing when no dialog is showing, which lets response handlers call it on every
		// path, sometimes twice.
		if (mLoadingDialog != null && mLoadingDialog.isShowing())
		{
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * One-button notice that back and outside touches cannot dismiss, so confirm is the only way
	 * out. The confirm listener is replaced on each call, so isFinish applies to the latest
	 * message: with true, confirming also closes this activity.
	 */
	public void showSureDialog(String msg, final boolean isFinish)
	{
		if (mQuitDialog == null)
		{
			mQuitDialog = new CustomDialog(this);
			mQuitDialog.setTitle(R.string.dialog_tips);
		}
		mQuitDialog.setPositiveButton(R.string.text_confirm,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mQuitDialog.dismiss();
						if (isFinish)
						{
							finish();
						}
					}
				});
		mQuitDialog.setMessage(msg);
		mQuitDialog.setCancelable(false);
		mQuitDialog.setCanceledOnTouchOutside(false);
		mQuitDialog.show();
	}

    /** 两个按钮的dialog，提示用户是否确认活动选中拍照时间 */
	protected void showTwoButtonCheckMsgDialog(String alert,
			final String groupName, final int activityId,
			final String activityName, final String poster, final String tips,
            final double latitude, final double longitude)
	{
		// Cancel button and the non-cancelable flags are set only when the dialog is first built;
		// message and confirm action are set on every call, so each call shows its own activity
		// data.
		if (mCustomDlg == null)
		{
			mCustomDlg = new CustomDialog(this);
			mCustomDlg.setTitle(R.string.dialog_tips);
			mCustomDlg.setNegativeButton(R.string.text_cancel,
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							mCustomDlg.dismiss();
						}
					});
			mCustomDlg.setCancelable(false);
			mCustomDlg.setCanceledOnTouchOutside(false);
		}
		mCustomDlg.setMessage(alert);
		mCustomDlg.setPositiveButton(R.string.text_confirm,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mCustomDlg.dismiss();
						// Confirm passes the fields to PartyTimePickerActivity under the same keys
						// setTimePicker reads, so the extras travel through unchanged; latitude
						// and longitude stay doubles.
						Intent intent = new Intent(BaseActivity.this,
								PartyTimePickerActivity.class);
						Bundle b = new Bundle();
						b.putString("push_json_group_name", groupName);
						b.putInt("extra_push_json_activity_id", activityId);
						b.putString("extra_push_json_activity_name",
								activityName);
						b.putString("extra_push_json_poster", poster);
						b.putString("extra_push_json_tips", tips);
                        b.putDouble("map_latitude", latitude);
                        b.putDouble("map_longitude",longitude);
						intent.putExtras(b);
						startActivity(intent);
					}
				});
		mCustomDlg.show();
	}

    /** 接收推送，打开页面提示用户是否确认活动选中拍照时间 */
	public void setTimePicker(Bundle bundle)
	{
		// Unpacks the broadcast bundle: missing string keys give null, the activity id gives 0 and
		// the coordinates give 0.0, and these reach the dialog as they are.
		String alert = bundle.getString("push_json_alert");
		String groupName = bundle.getString("push_json_group_name");
		int activityId = bundle.getInt("extra_push_json_activity_id");
		String activityName = bundle.getString("extra_push_json_activity_name");
		String poster = bundle.getString("extra_push_json_poster");
		String tips = bundle.getString("extra_push_json_tips");
        double latitude = bundle.getDouble("map_latitude");
        double longitude = bundle.getDouble("map_longitude");
		showTwoButtonCheckMsgDialog(alert, groupName, activityId, activityName,
                poster, tips,latitude,longitude);
	}

	public void toActivity(Class<?> cls, Bundle bundle)
	{
		// A null bundle starts cls without extras; the current activity stays on the stack.
		Intent intent = new Intent(this, cls);
		if (bundle != null)
		{
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void toActivityForResult(Class<?> cls, int requestCode, Bundle bundle)
	{
		// requestCode comes back in onActivityResult; searchFriendRequest uses 4027 for the
		// user-detail screen.
		Intent intent = new Intent(this, cls);
		if (bundle != null)
		{
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

	public void toActivityWithFinish(Class<?> cls, Bundle bundle)
	{
		Intent intent = new Intent(this, cls);
		if (bundle != null)
		{
			intent.putExtras(bundle);
		}
		startActivity(intent);
		// finish runs right after startActivity, so back from the new screen does not return here.
		finish();
	}

	/** 在新的任务中启动Activity，并清空原有的任务栈 */
	public void toActivityClearAll(Class<?> cls, Bundle bundle)
	{
		// NEW_TASK with CLEAR_TASK drops every activity in the task before cls starts, so back
		// leaves the app; the code "3" handlers use this to reach LoginActivity.
		Intent intent = new Intent(this, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		if (bundle != null)
		{
			intent.putExtras(bundle);
		}
		startActivity(intent);
		finish();
	}

	public void toActivityClearTop(Class<?> cls, Bundle bundle)
	{
		Intent intent = new Intent(this, cls);

		if (bundle != null)
		{
			intent.putExtras(bundle);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// 把要启动的Activity之上的所有Activity移除activity堆栈
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * CLEAR_TOP removes the activities above an existing cls instance, and SINGLE_TOP makes that
	 * instance receive the intent through onNewIntent instead of being recreated, so its state
	 * survives. With no instance in the task, a new one starts.
	 */
	public void toActivityClearTopWithState(Class<?> cls, Bundle bundle)
	{
		Intent intent = new Intent(this, cls);

		if (bundle != null)
		{
			intent.putExtras(bundle);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	public void complain(String msg)
	{
		// Short toast on mContext; the int overload below takes a string resource id.
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public void complain(int resId)
	{
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Handles "receiver_base_party_info" broadcasts by turning their extras into the confirmation
	 * dialog on whichever BaseActivity is in front.
	 */
	BroadcastReceiver receive = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();
			if (action.equals("receiver_base_party_info"))
			{
				setTimePicker(bundle);
			}
		}
	};

	/**
	 * Handles "receiver_do_refresh" broadcasts by starting an incremental contact sync through
	 * getContactRequest.
	 */
	BroadcastReceiver receiveDoRefreshDB = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals("receiver_do_refresh"))
			{
				getContactRequest();
			}
		}
	};

	/**
	 * Registers both receivers each time the activity comes to the front; onPause unregisters
	 * them. The two must stay paired, since unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		IntentFilter filter = new IntentFilter();
		filter.addAction("receiver_base_party_info");
		registerReceiver(receive, filter);
		// Paired with JPushInterface.onPause in onPause.
		JPushInterface.onResume(this);

		// 接受同步数据
		new IntentFilter();
		filter.addAction("receiver_do_refresh");
		registerReceiver(receiveDoRefreshDB, filter);
		JPushInterface.onResume(this);

	}

	public void registerAppReceiver(BroadcastReceiver broadcastReceiver, IntentFilter filter) {
		// RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps' broadcasts out; older
		// versions take no flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, filter);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// Receivers are removed before super.onPause, so no broadcast reaches an activity that is
		// leaving the front.
		JPushInterface.onPause(this);
		unregisterReceiver(receive);
		unregisterReceiver(receiveDoRefreshDB);
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * On each finger-down, hides the soft keyboard when the focused view is an EditText and the
	 * touch lands outside it, then lets normal dispatch continue so the touched view still gets
	 * the event. Other actions go to the window first and fall back to onTouchEvent when nothing
	 * in the window consumes them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{

		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev))
			{

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
				{
					// v is not null here because isShouldHideInput returns false for null.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev))
		{
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Compares the touch with the EditText's rectangle in window coordinates. Example: a field at
	 * left 0, top 200, width 500, height 100 covers x 0..500 and y 200..300; a touch at (250, 250)
	 * keeps the keyboard, (250, 350) hides it. Bounds are strict, so a touch exactly on an edge
	 * counts as outside. Null or non-EditText views never hide it.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event)
	{

		if (v != null && (v instanceof EditText))
		{
			int[] leftTop =
			{ 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom)
			{
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Picks a toast by matching the error's toString against class names: no connection, server
	 * error, timeout, and a Gson parse error which shows nothing. A null error or any other type
	 * gets the generic request-failed toast.
	 */
	public void volleyError(VolleyError error)
	{
		if (error != null
				&& error.toString()
						.contains("com.android.volley.NoConnectionError"))
		{
			complain(getString(R.string.toast_no_connect));
		} else if (error != null
				&& error.toString().contains("com.android.volley.ServerError"))
		{
			complain(getString(R.string.toast_error_404));
		} else if (error != null
				&& error.toString().contains("com.android.volley.TimeoutError"))
		{
			complain(getString(R.string.toast_server_error));
		} else if (error != null
				&& error.toString().contains("com.google.gson.JsonSyntaxException"))
		{

		} else
		{
			complain(getString(R.string.toast_request_fail));
		}
	}

	/**
	 * Empty default; subclasses that use this activity as a click listener override it.
	 */
	@Override
	public void onClick(View arg0)
	{

	}

	// 新消息
	public void showUnacceptNum(int num, TextView mTv)
	{
		// Zero hides the badge; any other value, negative included, is shown as its decimal text,
		// so 12 shows "12".
		if (num == 0)
		{
			mTv.setVisibility(View.GONE);
		} else
		{
			mTv.setVisibility(View.VISIBLE);
			mTv.setText(num + "");
		}
	}

	/**
	 * Writes every Configure field to the shared preferences under fixed keys in one synchronous
	 * commit; getConfig must read the same keys, so a key renamed on only one side loses that
	 * value on the next read. The coordinates are stored as floats.
	 */
	@Override
	public void saveConfig(Configure config)
	{

		mSharedPreferences
				.edit()
				.putInt("id", config.getId())
				.putString("user_name", config.getUserName())
				.putString("nick_name", config.getNickName())
				.putString("cell_phone", config.getCellphone())
				.putString("photo", config.getPhoto())
				.putString("TOKEN", config.getToken())
				.putString("group_id", config.getGroupId())
				.putInt("group_role", config.getGroupRole())
				.putInt("extra_old_activity_id", config.getOldActivityId())
				.putBoolean("extra_is_first_load", config.isFirstLoad())
				.putString("extra_app_version", config.getAppVersion())
				.putString("photo_path", config.getPhotoPath())
				.putString("IM_TOKEN", config.getImToken())
				.putString("push_json_alert", config.getjPushAlert())
				.putString("push_json_group_name", config.getjPushGroupName())
				.putInt("extra_push_json_activity_id",
						config.getjPushActivityId())
				.putString("extra_push_json_activity_name",
						config.getjPushActivityName())
				.putString("extra_push_json_poster", config.getjPushPoster())
				.putString("extra_push_json_tips", config.getjPushTips())
				.putFloat("map_latitude", config.getjPushLatitude())
                .putFloat("map_longitude", config.getjPushLongitude())
				.putString("group_share", config.groupUrl)
				.putString("party_share", config.partyUrl)
				.putString("user_share", config.userUrl)
				.putString("story_share", config.storyUrl)
				.putString("share", config.shareUrl)
				.putString("SNAPSHOT", config.getSnapshot())
				.putBoolean("is_disturb", config.isDisturb)
				.putInt("check_update", config.checkUpdate).commit();
	}

	/**
	 * Builds a fresh Configure from preferences on each call, so callers edit a copy and must pass
	 * it to saveConfig to keep changes. Absent keys give null strings, 0 numbers, false for
	 * is_disturb and true for the first-load flag, so a fresh install reports a first load.
	 */
	@Override
	public Configure getConfig()
	{
		Configure configure = new Configure();
		configure.setId(mSharedPreferences.getInt("id", 0));
		configure.setUserName(mSharedPreferences.getString("user_name", null));
		configure.setNickName(mSharedPreferences.getString("nick_name", null));
		configure.setCellphone(mSharedPreferences
				.getString("cell_phone", null));
		configure.setPhoto(mSharedPreferences.getString("photo", null));
		configure.setToken(mSharedPreferences.getString("TOKEN", null));
		configure.setGroupId(mSharedPreferences.getString("group_id", null));
		configure.setGroupRole(mSharedPreferences.getInt("group_role", 0));
		configure.setOldActivityId(mSharedPreferences.getInt(
				"extra_old_activity_id", 0));
		configure.setFirstLoad(mSharedPreferences.getBoolean(
				"extra_is_first_load", true));
		configure.setAppVersion(mSharedPreferences.getString(
				"extra_app_version", null));
		configure.setPhotoPath(mSharedPreferences.getString("photo_path", null));
		configure.setImToken(mSharedPreferences.getString("IM_TOKEN", null));
		configure.setjPushAlert(mSharedPreferences.getString("push_json_alert",
				null));
		configure.setjPushGroupName(mSharedPreferences.getString(
				"push_json_group_name", null));
		configure.setjPushActivityId(mSharedPreferences.getInt(
				"extra_push_json_activity_id", 0));
		configure.setjPushActivityName(mSharedPreferences.getString(
				"extra_push_json_activity_name", null));
		configure.setjPushPoster(mSharedPreferences.getString(
				"extra_push_json_poster", null));
		configure.setjPushTips(mSharedPreferences.getString(
				"extra_push_json_tips", null));
        configure.setjPushLatitude(mSharedPreferences.getFloat("map_latitude",
                0.0f));
        configure.setjPushLongitude(mSharedPreferences.getFloat("map_longitude",
                0.0f));
		configure.groupUrl = mSharedPreferences.getString("group_share", null);
		configure.partyUrl = mSharedPreferences.getString("party_share", null);
		configure.userUrl = mSharedPreferences.getString("user_share", null);
		configure.storyUrl = mSharedPreferences.getString("story_share", null);
		configure.shareUrl = mSharedPreferences.getString("share", null);
		configure.setSnapshot(mSharedPreferences.getString("SNAPSHOT", null));
		configure.isDisturb = mSharedPreferences.getBoolean("is_disturb", false);
		configure.checkUpdate = mSharedPreferences.getInt("check_update", 0);
		return configure;
	}

	/**
	 * Gives a member cell one sixth of the screen width after a 10 dp margin. Example: 1080 px
	 * wide at density 3.0 gives dip2px(10) = 30, so width = (1080 - 30) / 6 = 175 px, with height
	 * wrapping its content.
	 */
	public void setMemberStyle(MemberWithPic parent)
	{
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int screenWidth = mDisplayMetrics.widthPixels;
		int width = (screenWidth - dip2px(10)) / 6;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		parent.setLayoutParams(lp);
		parent.setGravity(Gravity.CENTER);
	}

	/**
	 * Adds 0.5 before truncating so positive values round to nearest: 3 dp at density 1.5 is 4.5 +
	 * 0.5 = 5.0, giving 5 px, while 10 dp at 1.5 is 15.5, giving 15.
	 */
	public int dip2px(float dpValue)
	{
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	protected void initImageUtil()
	{
		// Makes sure the global ImageLoader is configured through InitLoaderUtil, then fills the
		// four display option sets. The option fields are built only while imageLoader is still
		// null in this activity, so a second call does not rebuild them.
		if (imageLoader == null || !imageLoader.isInited())
		{
			InitLoaderUtil.initImageLoader(this);
		}
		if (imageLoader == null)
		{
			imageLoader = ImageLoader.getInstance();
			// Memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes, images kept in it are
			// limited to 480 x 800, and three loader threads run one step below normal priority.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					this.getApplicationContext())
					.memoryCacheExtraOptions(480, 800)
					.threadPoolSize(3)
					.threadPriority(Thread.NORM_PRIORITY - 1)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
					.defaultDisplayImageOptions(
							DisplayImageOptions.createSimple()).build();
			// The option sets built after this line differ in fallback drawables and pixel format:
			// avatars decode as ARGB_8888 at 4 bytes per pixel, party photos and posters as
			// RGB_565 at 2, so a 480 x 800 photo takes 768,000 bytes instead of 1,536,000.
			imageLoader.init(config);
			// 分组列表的头像
			groupOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.ic_launcher)
					.showImageOnFail(R.drawable.ic_group_photo_big)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
			// 用户列表的头像
			userOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.ic_launcher)
					.showImageOnFail(R.drawable.ic_user_photo_small)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
			// 照片墙的图片
			photoOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.ic_party_photo_deafult)
					.showImageOnFail(R.drawable.ic_party_photo_deafult)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
			// 海报图片
			posterOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.ic_poster_photo)
					.showImageOnFail(R.drawable.ic_poster_photo)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		}
	}

	/**
	 * Loads the local file through Glide only when it exists; otherwise the ImageView keeps its
	 * current image.
	 */
	public void showGroupPhoto(String imgPath, ImageView mIv)
	{
		File file = new File(imgPath);
		if (file.exists())
		{
			Glide.with(this).load(file).into(mIv);
		}
	}

	/**
	 * Decodes a file scaled so it fits about 720 x 1280. The first decodeFile only fills outWidth
	 * and outHeight; the sample size then becomes the larger ceiling ratio. Example: 3000 x 4000
	 * gives xRatio ceil(4.17) = 5 and yRatio ceil(3.13) = 4, so 5 is requested. When neither ratio
	 * exceeds 1 the preset 2 stays, so a 600 x 800 file is still decoded at half size. Returns
	 * null when decoding fails.
	 */
	@SuppressWarnings("unused")
	public static Bitmap copressImage(String imgPath)
	{
		File picture = new File(imgPath);
		BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
		bitmapFactoryOptions.inJustDecodeBounds = true;
		int inSampleSize = 2;// 如果inSampleSize==0，则按1处理。如果inSampleSize>1,则这个数字必须为2的指数幂。
		// 如果inSampleSize不是2的指数幂，则取小于该数的最大的2^n
		bitmapFactoryOptions.inSampleSize = inSampleSize;
		int outWidth = bitmapFactoryOptions.outWidth;
		int outHeight = bitmapFactoryOptions.outHeight;
		BitmapFactory.decodeFile(picture.getAbsolutePath(),
				bitmapFactoryOptions);
		float imagew = 720;
		float imageh = 1280;
		int yRatio = (int) Math.ceil(bitmapFactoryOptions.outHeight / imageh);
		int xRatio = (int) Math.ceil(bitmapFactoryOptions.outWidth / imagew);
		if (yRatio > 1 || xRatio > 1)
		{
			if (yRatio > xRatio)
			{
				bitmapFactoryOptions.inSampleSize = yRatio;
			} else
			{
				bitmapFactoryOptions.inSampleSize = xRatio;
			}
		}
		bitmapFactoryOptions.inJustDecodeBounds = false;
		Bitmap bmap = BitmapFactory.decodeFile(picture.getAbsolutePath(),
				bitmapFactoryOptions);
		if (bmap == null)
		{
			bmap = null;
		}

		return bmap;
	}

	/** 存储关于小组的信息 */
	public void setGroupInfoBundle(Intent intent, int selectType,
			String groupId, String groupName, int hasRight)
	{
		// Adds select_type, group_id, group_name and has_right extras to the given intent; the
		// caller still has to start it.
		Bundle bundle = new Bundle();
		bundle.putInt("select_type", selectType);
		bundle.putString("group_id", groupId);
		bundle.putString("group_name", groupName);
		bundle.putInt("has_right", hasRight);
		intent.putExtras(bundle);
	}

	/** 接受小组邀请的请求，成功后finish并返回结果 */
	protected void postAcceptGroupRequest(final int mPosition)
	{
		// Sends mGroupId. On code "1" it returns RESULT_OK with the list position, left out when
		// it is -1, and closes this screen; code "3" treats the session as expired and restarts at
		// login.
		String url = "https://api.example/v1_1_0/api/NonGroup/AcceptGroupInvitation";
		Type type = new TypeToken<BaseResult<AcceptGroupInvitationResult>>()
		{
		}.getType();
		JSONObject groupAcceptedJson = RequestJson.getAcceptGroupJson(mGroupId);
		ZAINARRequest<BaseResult<AcceptGroupInvitationResult>> request = new ZAINARRequest<BaseResult<AcceptGroupInvitationResult>>(
				this, Request.Method.POST, url, groupAcceptedJson.toString(),
				type, false,
				new Listener<BaseResult<AcceptGroupInvitationResult>>()
				{

					@Override
					public void onResponse(
							BaseResult<AcceptGroupInvitationResult> response)
					{
						String message = response.getMessage();
						String code = response.getCode();
						AcceptGroupInvitationResult data = response.getData();
						if ("1".equals(code))

						{
							Intent intent = new Intent();
							if (-1 != mPosition)
							{
								intent.putExtra("position", mPosition);

							}
							setResult(RESULT_OK, intent);
							finish();
						} else if ("2".equals(code))
						{
							complain(message);
						} else if ("3".equals(code))
						{
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else
						{
							complain(getString(R.string.toast_unknown_error));
						}
						// Runs after every branch, so a progress dialog opened by the caller
						// closes even when code "1" has already called finish.
						dismissProgressDialog();
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						dismissProgressDialog();
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	/** 获取关于图形验证码的Token */
	public void getTokenRequest()
	{
		// 获取设备ID
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device id falls back to the subscriber id and then to the wlan0 address from getMac;
		// MID can still be null if all three come back blank.
		String MID = TelephonyMgr.getDeviceId(); // 获取设备的ID。
		if (StringUtil.isBlank(MID))
		{
			MID = TelephonyMgr.getSubscriberId();

		}
		if (StringUtil.isBlank(MID))
		{
			MID = getMac();
		}
		// 获取屏幕尺寸
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		// 获取验证码token
		String url = "https://api.example/v1_1_0/api/ChatWeb/GetToken";
		// Spaces are removed from the model name, so a model "A B C" is sent as "ABC"; screen
		// width and height are in pixels.
		JSONObject json = RequestJson.getTokenJson(MID,
				getVersionName(BaseActivity.this), Build.MODEL.replace(" ", ""),
				screenWidth, screenHeight);
		Type type = new TypeToken<BaseResult<String>>()
		{
		}.getType();
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(
				BaseActivity.this, Request.Method.POST, url, json.toString(),
				type, true, new Listener<BaseResult<String>>()
				{
					@Override
					public void onResponse(BaseResult<String> response)
					{
						String message = response.getMessage();
						String code = response.getCode();
						String Token = response.getData();
						if ("1".equals(code))
						{
							// clearConfig runs before the token is stored, so a successful token
							// fetch also blanks the saved account, group and IM fields.
							clearConfig();
							Configure configure = getConfig();
							configure.setToken(Token);
							saveConfig(configure);

						} else if ("2".equals(code))
						{
							complain(message);
						} else
						{
							complain(getString(R.string.toast_unknown_error));
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						dismissProgressDialog();
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	// 获取Mac地址
	public String getMac()
	{
		// Runs cat on the wlan0 address file and keeps the first line, trimmed; returns null if
		// the command yields no line or fails with IOException.
		String macSerial = null;
		String line = "";
		try
		{
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			while (line != null)
			{
				line = input.readLine();
				if (line != null)
				{
					macSerial = line.trim();// 去空格
					break;
				}
			}

		} catch (IOException ex)
		{
			ex.printStackTrace();
		}
		return macSerial;
	}

	/**
	 * Looks up a group by number and opens it: a user whose status is accepted goes to
	 * PartyGroupDetailActivity with their admin flag as group_role, anyone else to
	 * PartyGroupDetailInfoActivity with an empty reason. isFinish closes this screen only when a
	 * group was found.
	 */
	public void searchGroupRequest(String groupNumber,
			final boolean isFinish)
	{
		String url = "https://api.example/v1_1_0/api/Group/SearchGroup";
		Type type = new TypeToken<BaseResult<SearchGroupResult>>()
		{
		}.getType();
		JSONObject json = RequestJson.getGroupNumberJson(groupNumber);

		ZAINARRequest<BaseResult<SearchGroupResult>> request = new ZAINARRequest<BaseResult<SearchGroupResult>>(
				BaseActivity.this, Request.Method.POST, url, json.toString(),
				type, false,
				new Listener<BaseResult<SearchGroupResult>>()
				{

					@Override
					public void onResponse(BaseResult<SearchGroupResult> response)
					{
						String message = response.getMessage();
						String code = response.getCode();
						SearchGroupResult data = response.getData();
						// Dismissed before branching, so every response path closes the dialog.
						dismissProgressDialog();
						if ("1".equals(code))
						{
							if (data != null)
							{
								SearchGroup group = data.group;
								MyStatus myStatus = data.mystatus;
								if (group != null)
								{
									if (myStatus.getIsAccepted() == 1)
									{
										Intent intent = new Intent(
												mContext,
												PartyGroupDetailActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("group_id", group.Id);
										bundle.putString("group_name",
												group.GroupName);
										bundle.putInt("group_role",
												myStatus.getIsadmin());
										intent.putExtras(bundle);
										startActivity(intent);
									} else
									{
										Bundle bundle = new Bundle();
										bundle.putString("group_id", group.Id);
										bundle.putString("reason", "");
										toActivity(
												PartyGroupDetailInfoActivity.class,
												bundle);

									}
									if (isFinish)
									{
										finish();
									}
								}
							}
						} else if ("2".equals(code))
						{
							complain(message);
						} else if ("3".equals(code))
						{
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else
						{
							complain(getString(R.string.toast_unknown_error));
						}
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						dismissProgressDialog();
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	/** 验证用户名和密码不能为空 */
	public void userCheck(EditText mEtUserName, EditText mEtUserPwd)
	{
		// Both fields are trimmed, then checked in order, name, password, network; only the first
		// failure is reported, as a field error or a toast, and login starts only when all pass.
		String userName = mEtUserName.getText().toString().trim();
		String pwd = mEtUserPwd.getText().toString().trim();
		if (!StringUtil.isNotBlank(userName))
		{
			mEtUserName.requestFocus();
			mEtUserName.setError(getString(R.string.error_username_empty));
		} else if (!StringUtil.isNotBlank(pwd))
		{
			mEtUserPwd.requestFocus();
			mEtUserPwd.setError(getString(R.string.error_pwd_empty));
		} else
		{
			if (!NetworkCheck.isNetworkAvailable(this))
			{
				complain(getString(R.string.toast_no_connect));
			} else
			{
				// 登陆请求
				loginRequest(userName, pwd);
			}
		}
	}

	public void showLoginDialog()
	{
		// Created once per activity and reused on later logins.
		if (mLoginDlg == null)
		{
			mLoginDlg = CustomProgress.show(this,
					getString(R.string.dialog_logining), false, false);
		}
		mLoginDlg.show();
	}

	public void dismissLoginDlg()
	{
		if (mLoginDlg != null)
		{
			mLoginDlg.dismiss();
		}
	}

	/** volley的登陆请求 */
	public void loginRequest(final String userName, final String password)
	{
		showLoginDialog();
		String url = "https://api.example/v1_1_0/api/ChatWeb/Login";
		Type type = new TypeToken<BaseResult<LoginResult>>()
		{
		}.getType();
		// Only the MD5 hash of the password is sent.
		JSONObject json = RequestJson.getLoginJson(userName,
				StringUtil.MD5(password));
		ZAINARRequest<BaseResult<LoginResult>> loginRequest = new ZAINARRequest<BaseResult<LoginResult>>(
				this, Request.Method.POST, url, json.toString(), type, false,
				new Listener<BaseResult<LoginResult>>()
				{
					@Override
					public void onResponse(BaseResult<LoginResult> response)
					{
						dismissLoginDlg();
						String message = response.getMessage();
						String code = response.getCode();
						LoginResult data = response.getData();
						// Code "1" fetches the server URLs even when data is null, and
						// getServerUrl then opens MainActivity; code "3" asks for a token through
						// getTokenRequest instead of logging out.
						if ("1".equals(code))
						{
							if (data != null)
							{
								// Local tables are emptied before the new account's fields are
								// written, so rows from a previous user do not remain; the stored
								// token and other settings keep their values.
								loginCleanData();
								Configure configure = getConfig();
								configure.setId(data.getId());
								configure.setCellphone(data.getCellphone());
								configure.setNickName(data.getNickName());
								configure.setPhoto(data.getPhoto());
								configure.setUserName(data.getUserName());
								configure.setImToken(data.getIMToken());
								saveConfig(configure);
							}
							// 获取URL后就进入MainActivity
							getServerUrl(true,true);
						} else if ("2".equals(code))
						{
							complain(message);

						} else if ("3".equals(code))
						{
							// 需要获取验证码
							getTokenRequest();
						} else
						{
							complain(getString(R.string.toast_unknown_error));
						}
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						dismissLoginDlg();
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(loginRequest, this);
	}

	public void showGetdataDialog()
	{
		if (mGetdataDlg == null)
		{
			mGetdataDlg = CustomProgress.show(this,
					getString(R.string.dialog_get_data), false, false);
		}
		mGetdataDlg.show();
	}

	public void dismissGetdataDialog()
	{
		if (mGetdataDlg != null)
		{
			mGetdataDlg.dismiss();
		}
	}

	/**
	 * volley获取服务器的URL
	 */
	public void getServerUrl(final boolean isLogin, final boolean showProgress)
	{
		// Fetches the share URL formats and stores them in Configure. With isLogin it then opens
		// MainActivity and finishes, passing mLaunchAction and mLaunchData when an action is set;
		// otherwise it notifies urlListener. Codes other than "1" and "2" are ignored, and the
		// loading dialog appears and closes only when showProgress is true.
		if (showProgress)
		{
			showGetdataDialog();
		}
		String url = "https://api.example/v1_1_0/api/Config/GetServersUrl";
		Type type = new TypeToken<BaseResult<ServerUrl>>()
        {}.getType();

		// The request carries no body.
		ZAINARRequest<BaseResult<ServerUrl>> urlRequest = new ZAINARRequest<BaseResult<ServerUrl>>(
				BaseActivity.this, Request.Method.POST, url, null, type, false,
				new Listener<BaseResult<ServerUrl>>()
				{

					@Override
					public void onResponse(BaseResult<ServerUrl> response)
					{
						if (showProgress)
						{
							dismissGetdataDialog();
						}
						String message = response.getMessage();
						String code = response.getCode();
						ServerUrl data = response.getData();
						if ("1".equals(code))
						{
							if (data != null)
							{
								Configure configure = getConfig();
								configure.groupUrl = data.groupSharingUrlFormat;
								configure.partyUrl = data.activitySharingUrlFormat;
								configure.userUrl = data.userSharingUrlFormat;
								configure.storyUrl = data.activityStoryUrlFormat;
								configure.shareUrl = data.sharingModuleUrl;
								saveConfig(configure);
								if (isLogin)
								{
									if (TextUtils.isEmpty(mLaunchAction))
									{
										toActivityWithFinish(MainActivity.class,
												null);
									} else
									{
										Bundle bundle = new Bundle();
										bundle.putString("action", mLaunchAction);
										bundle.putString("data", mLaunchData);
										toActivityWithFinish(MainActivity.class,
												bundle);
									}
								} else
								{
									if (urlListener != null)
									{
										urlListener.onSuccess();
									}
								}
							}
						} else if ("2".equals(code))
						{
							complain(message);
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						if (showProgress)
						{
							dismissGetdataDialog();
						}
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(urlRequest, this);
	}

	// 获取URL的回调
	public void setUrlListener(GetUrlListener listener)
	{
		// Replaces any earlier listener; null turns the callback off.
		urlListener = listener;
	}

	/**
	 * Callback for getServerUrl when it runs outside the login flow and the URLs have been saved.
	 */
	public interface GetUrlListener
	{
		void onSuccess();
	}

	/** 退出登录,当isOther为true的时候 被T了才提示信息 */
	public void LogoutRequest(final boolean isOther)
	{
		// On code "1" it shows the other-device toast when isOther is set, ends the IM session,
		// wipes local data and restarts at LoginActivity; code "3" does the same without the toast
		// or IM logout. Code "2" and network errors leave the user signed in with no message.
		String url = "https://api.example/v1_1_0/api/ChatWeb/Logout";
		Type type = new TypeToken<BaseResult<String>>()
		{
		}.getType();
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(
				BaseActivity.this, Request.Method.POST, url, null, type, false,
				new Listener<BaseResult<String>>()
				{
					@Override
					public void onResponse(BaseResult<String> response)
					{
						String code = response.getCode();
						if ("1".equals(code))
						{
							if (isOther)
							{
								complain(R.string.toast_other_device);
							}
							if (RongIM.getInstance() != null)
							{
								RongIM.getInstance().logout();
							}
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else if ("2".equals(code))
						{
						} else if ("3".equals(code))
						{
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	/** 融云即时通讯连接 */
	public void connect(String token)
	{

		// Runs only in the process whose name equals the package name, so other processes of the
		// app skip the IM setup.
		if (getApplicationInfo().packageName.equals(ComUtilities
				.getCurProcessName(getApplicationContext())))
		{
			// 设置消息监听
			RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener(
					BaseActivity.this));
			// 融云即时通讯连接
			RongIM.connect(token, new RongIMClient.ConnectCallback()
			{
				/**
				 * Token 错误，重新获取 Token，最多重试3次
				 */
				@Override
				public void onTokenIncorrect()
				{

					// Each rejected token fetches a new one, and getIMToken calls connect again,
					// at most three times: count goes 0, 1, 2, 3, after which retries stop until a
					// success resets it.
					LogHelper.d(TAG, "--onTokenIncorrect");
					if (count < 3)
					{
						count++;
						getIMToken();
					}
				}

				/**
				 * 连接融云成功
				 * @param userid 当前 token 对应的用户 id
				 */
                @Override
                public void onSuccess(String userid) {
                    count = 0;
                    if (RongIM.getInstance() != null) {
                        // 设置即时通讯连接监听器
                        RongIM.getInstance();
                        RongIM.setConnectionStatusListener(new MyConnectionStatusListener(BaseActivity.this));

                        // Group conversations get only the image and camera extensions in their
                        // input bar, replacing the set for that conversation type.
                        ImageInputProvider imageInputProvider = new ImageInputProvider(RongContext.getInstance());// 自定义照片扩展功能
                        CameraInputProvider cameraInputProvider = new CameraInputProvider(RongContext.getInstance());
                        InputProvider.ExtendProvider[] ep = {imageInputProvider,cameraInputProvider};
                        RongIM.resetInputExtensionProvider(Conversation.ConversationType.GROUP,ep);
                    }
                }

                /**
				 * 连接融云失败
				 * @param errorCode 错误码
				 */
				@Override
				public void onError(RongIMClient.ErrorCode errorCode)
				{
					LogHelper.d("LoginActivity", "--onError" + errorCode);
				}

			});
		}
	}

	/** 检查新密码和确认密码（同注册页），通过且有网络时提交修改密码 */
	protected void submitNewPassword(String oldPwd, EditText etPwd,
			EditText etConfirm, int id)
	{
		// Validates in order: new password present, length accepted by StringUtil.getPwdLength,
		// confirmation present, confirmation equal. The first failure focuses that field and shows
		// its error; only when all pass and the network is up does it show the loading dialog and
		// send.
		String strPWD = etPwd.getText().toString().trim();
		String strConfirmPWD = etConfirm.getText().toString().trim();
		if (!StringUtil.isNotBlank(strPWD))
		{
			etPwd.requestFocus();
			etPwd.setError(getString(R.string.error_password_empty));
		} else if (!StringUtil.getPwdLength(strPWD))
		{
			etPwd.requestFocus();
			etPwd.setError(getString(R.string.error_password_length));
		} else if (!StringUtil.isNotBlank(strConfirmPWD))
		{
			etConfirm.requestFocus();
			etConfirm.setError(getString(R.string.toast_confirm_password_empty));
		} else if (!strPWD.equals(strConfirmPWD))
		{
			etConfirm.requestFocus();
			etConfirm.setError(getString(R.string.toast_confirm_password_error));
		} else if (NetworkCheck.isNetworkAvailable(this))
		{
			showProgressDialog(getString(R.string.dialog_tips),
					getString(R.string.dialog_loading));
			changePwdRequest(oldPwd, strPWD, id);
		} else
		{
			complain(getString(R.string.toast_no_connect));
		}
	}

	/** 修改密码,当oldPwd为空的时候是忘记密码 */
	public void changePwdRequest(final String oldPwd, final String newPwd,
			final int resetPwsUserId)
	{
		String url = "https://api.example/v1_1_0/api/User/ChangePassword";
		// A blank old password sends an empty old hash, the forgot-password path; -1 as user id
		// sends an empty id. Both passwords go out as MD5 hashes.
		String oldPwdMD5 = "";
		String jsonUserId = "";
		if (StringUtil.isNotBlank(oldPwd))
		{
			oldPwdMD5 = StringUtil.MD5(oldPwd);
		}
		if (resetPwsUserId != -1)
		{
			jsonUserId = resetPwsUserId + "";
		}
		JSONObject changeJson = RequestJson.getChangePwdJson(oldPwdMD5,
				StringUtil.MD5(newPwd), jsonUserId);
		Type type = new TypeToken<BaseResult<String>>()
		{
		}.getType();
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(
				BaseActivity.this, Request.Method.POST, url,
				changeJson.toString(), type, false,
				new Listener<BaseResult<String>>()
				{
					@Override
					public void onResponse(BaseResult<String> response)
					{
						String message = response.getMessage();
						String code = response.getCode();
						String data = response.getData();
						if ("1".equals(code))
						{
							// After a change with the old password the screen closes; after a
							// reset it logs in again with the userName field and the new password,
							// which leads on to MainActivity.
							if (StringUtil.isNotBlank(oldPwd))
							{
								finish();
							} else
							{
								// 后台登陆
								loginRequest(userName,newPwd);
							}
						} else if ("2".equals(code))
						{
							complain(message);
						} else if ("3".equals(code))
						{
							// code是3时，需要获得验证码
							complain(getString(R.string.toast_try_again));
							getTokenRequest();
						}
						else
						{
							complain(getString(R.string.toast_unknown_error));
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						dismissProgressDialog();
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	/** 注册推送的别名 */
	public void setAlias(String userId)
	{
		// Registers the push alias for this device with no tags.
		JPushInterface.setAliasAndTags(getApplicationContext(), userId, null);
	}

	/** 初始化创建小组的User表，清空数据库，先把自己的信息存入，然后加通讯录 */
	public void initCreateGroupUserDB()
	{

		// Rebuilds the create-group table from scratch: the current user first, made admin from
		// the stored config, then one row per local contact. A null contact list leaves only the
		// user's own row.
		mCreateGroupUserImpl.deleteAll();

		ArrayList<CreateGroupUserDao> users = new ArrayList<CreateGroupUserDao>();
		CreateGroupUserDao mine = new CreateGroupUserDao();
		mine.cloneMyselfeAsAdminCreate(mine, getConfig());
		// The letters computed from the nickname are stored as the row's PinYin value.
		mine.setPinYin(StringUtil.setLetters(mine.getNickName()));
		users.add(mine);
		// 然后加通讯录
		List<ContactDao> contacts = mContactImpl.queryForAll();
		if (contacts != null)
		{
			for (ContactDao contact : contacts)
			{
				CreateGroupUserDao user = new CreateGroupUserDao();
				user.cloneContactCreate(user, contact);
				users.add(user);
			}
		}
		mCreateGroupUserImpl.insert(users);

	}

	/** 设置小组成员数 */
	public void setMemberNum(TextView tv)
	{
		// A null result shows the nobody text; a list shows its size followed by text_person, so 3
		// members give "3" plus that string and an empty list gives "0". The query runs twice.
		if (mCreateGroupUserImpl.getByIsMember(true) != null)
		{
			tv.setText(mCreateGroupUserImpl.getByIsMember(true).size()
					+ getString(R.string.text_person));
		} else
		{
			tv.setText(R.string.text_nobody);
		}
	}

	/** 设置小组管理员数 */
	public void setAdminNum(TextView tv)
	{
		// Same pattern as setMemberNum, counting admins instead.
		if (mCreateGroupUserImpl.getByIsAdmin(true) != null)
		{
			tv.setText(mCreateGroupUserImpl.getByIsAdmin(true).size()
					+ getString(R.string.text_person));
		} else
		{
			tv.setText(R.string.text_nobody);
		}
	}

	/** 退出小组请求 */
	public void getQuitGroupRequset(final String groupId)
	{
		// On success returns to MainActivity with tab "group"; CLEAR_TOP removes screens above an
		// existing MainActivity, so the quit group's screens close.
		String url = "https://api.example/v1_1_0/api/Group/QuitGroup";
		Type type = new TypeToken<BaseResult<String>>()
		{
		}.getType();
		JSONObject json = RequestJson.getQuitGroupJson(groupId);
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(
				BaseActivity.this, Request.Method.POST, url, json.toString(),
				type, false, new Listener<BaseResult<String>>()
				{

					@Override
					public void onResponse(BaseResult<String> response)
					{
						dismissProgressDialog();
						String message = response.getMessage();
						String code = response.getCode();
						String data = response.getData();
						if ("1".equals(code))
						{
							// 退出成功，跳转到分组列表界面
							Intent intent = new Intent(BaseActivity.this,
									MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("tab", "group");
							startActivity(intent);
						} else if ("2".equals(code))
						{
							complain(message);
						} else if ("3".equals(code))
						{
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else
						{
							complain(getString(R.string.toast_unknown_error));
						}
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						dismissProgressDialog();
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	/**
	 * 查找好友，跳转到用户详情
	 */
	public void searchFriendRequest(String userNameOrUsercellPhone,
                                    final boolean isFinish)
	{
		int SearchType = 0;
		String url = "https://api.example/v1_1_0/api/User/SearchUser";
		Type type = new TypeToken<BaseResult<AcceptedFriendResult>>()
		{
		}.getType();
		// A value accepted by StringUtil.isCellPhoneNum is searched as a phone number with type 2;
		// anything else as a user name with type 1.
		if (StringUtil.isCellPhoneNum(userNameOrUsercellPhone))
		{
			SearchType = 2;

		} else
		{
			SearchType = 1;
		}
		JSONObject json = RequestJson.getUserInfoJson(SearchType,
				userNameOrUsercellPhone);
		ZAINARRequest<BaseResult<AcceptedFriendResult>> request = new ZAINARRequest<BaseResult<AcceptedFriendResult>>(
				BaseActivity.this, Request.Method.POST, url, json.toString(),
				type, false,
				new Listener<BaseResult<AcceptedFriendResult>>()
				{

					@Override
					public void onResponse(
							BaseResult<AcceptedFriendResult> response)
					{
						String message = response.getMessage();
						String code = response.getCode();
						AcceptedFriendResult data = response.getData();
						String message1 = response.getMessage();
						dismissProgressDialog();
						if ("1".equals(code))
						{
							if (data != null)
							{
								Bundle bundle = new Bundle();
								bundle.putInt("id", data.getId());
								int friendshipState = response.getData()
										.getFriendshipState();
								// friendshipState picks the detail screen's button: 0 gives 1, 1
								// gives 0, 2 gives 2, 4 gives 0. State 3 opens the stored
								// contact's detail screen when the contact is in the local table,
								// else the user-detail screen with button 0. Any other state opens
								// the user-detail screen with no button extra.
								switch (friendshipState)
								{
								case 0:
									bundle.putInt("user_detail_button", 1);
									break;
								case 1:
									bundle.putInt("user_detail_button", 0);
									break;
								case 2:
									bundle.putInt("user_detail_button", 2);
									break;
								case 3:
									ContactDao contactDao = mContactImpl
											.getContactByUserId(data.getId());
									// 跳到好友详情
									if (contactDao != null)
									{
										Intent intent = new Intent(mContext,
												UserDetailForContactActivity.class);
										intent.putExtra("nick_name",
												contactDao.getNickName());
										intent.putExtra("id",
												contactDao.getUserId());
										intent.putExtra("user_name",
												contactDao.getUserName());
										intent.putExtra("photo",
												contactDao.getPhoto());
										intent.putExtra("card_exchanged",
												contactDao.isCardExchanged());
										startActivity(intent);
										break;
									} else
									{
										bundle.putInt("user_detail_button", 0);
										toActivityForResult(UserDetailInfoActivity.class,
												4027, bundle);
										break;
									}
								case 4:
									bundle.putInt("user_detail_button", 0);
									break;
								}
								// State 3 already started its screen inside the switch, so only
								// the other states start the user-detail screen here, with request
								// code 4027.
								if (friendshipState != 3)
								{
									toActivityForResult(UserDetailInfoActivity.class,
                                            4027,
											bundle);
								}
                                // Closes this screen once a result was found; not-found and error
                                // codes keep it open.
                                if(isFinish){
                                    finish();
                                }
							}
						} else if ("2".equals(code))
						{
							complain(message1);
						} else if ("3".equals(code))
						{
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else
						{
							complain(getString(R.string.toast_unknown_error));
						}
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						dismissProgressDialog();
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	/** 公布电话号码的请求 */
	public void publishPhoneno(String groupId,boolean isPublishPhoneNo)
	{
		// Sends whether the user's phone number is published in this group; a successful response
		// only closes the dialog, while failures and expired sessions are handled below.
		String url = "https://api.example/v1_1_0/api/Group/PublishPhoneNo";
		JSONObject json = RequestJson.postPublishPhonenoJson(groupId, isPublishPhoneNo);
		Type type = new TypeToken<BaseResult<PartyOfGroupResult>>()
        {}.getType();
		ZAINARRequest<BaseResult<PartyOfGroupResult>> request = new ZAINARRequest<BaseResult<PartyOfGroupResult>>(
				BaseActivity.this, Request.Method.POST, url, json.toString(), type,
				false, new Listener<BaseResult<PartyOfGroupResult>>()
				{

					@Override
					public void onResponse(
							BaseResult<PartyOfGroupResult> response)
					{
						PartyOfGroupResult data = response.getData();
						String message = response.getMessage();
						String code = response.getCode();
						if ("1".equals(code))
						{
						} else if ("2".equals(code))
						{
							complain(message);
						} else if ("3".equals(code))
						{
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else
						{
							complain(getString(R.string.toast_unknown_error));
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						dismissProgressDialog();
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	/** 跳转到用户列表页 */
	public void toUserInfo(ArrayList<UserInfo> users, String title)
	{
		// A null list opens the screen without a users extra.
		Intent intent = new Intent(this, UserListActivity.class);
		intent.putExtra("title", title);
		if (users != null)
		{
			intent.putExtra("users", users);
		}
		startActivity(intent);

	}

	/** 跳转到参加派对的用户列表页 */
	public void toPartyUserActivity(List<Participant> participantList,
			int mActivityId)
	{
		// The list is cast to Serializable for the extra, so it must be a Serializable
		// implementation such as ArrayList.
		Intent intent = new Intent(this, PartyUserActivity.class);
		intent.putExtra("participant_list",
				(Serializable) participantList);
		intent.putExtra("activity_id", mActivityId);
		startActivity(intent);
	}

	/** 当ListView为空的时候显示当前的布局 */
	public void setEmptyViewForListView(String words, ListView lv)
	{
		// Uses the ll_empty layout from this activity's content view, which must contain
		// tv_no_data; the ListView shows it while its adapter is empty.
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_empty);
		TextView tv = (TextView) ll.findViewById(R.id.tv_no_data);
		tv.setText(words);
		lv.setEmptyView(ll);
	}

	/** 设置小组属性 */
	public void setGroupType(int groupType, TextView tv)
	{
		// Group types 1 to 5 map to the call, check, party, meeting and family labels; any other
		// value leaves the TextView unchanged.
		switch (groupType)
		{
		case 1:
			tv.setText(mContext.getString(R.string.text_group_scenes_call));
			break;
		case 2:
			tv.setText(mContext.getString(R.string.text_group_scenes_check));
			break;
		case 3:
			tv.setText(mContext.getString(R.string.text_group_scenes_party));
			break;
		case 4:
			tv.setText(mContext.getString(R.string.text_group_scenes_metting));
			break;
		case 5:
			tv.setText(mContext.getString(R.string.text_group_scenes_family));
			break;
		}
	}

	/** 设置小组属性+背景图片 */
	public void setGroupTypeWithBG(int groupType, TextView tv)
	{
		// Same mapping as setGroupType, plus a drawable background for each type.
		switch (groupType)
		{
		case 1:
			tv.setText(mContext.getString(R.string.text_group_scenes_call));
			tv.setBackgroundResource(R.drawable.ic_call_orange);
			break;
		case 2:
			tv.setText(mContext.getString(R.string.text_group_scenes_check));
			tv.setBackgroundResource(R.drawable.ic_check_red);
			break;
		case 3:
			tv.setText(mContext.getString(R.string.text_group_scenes_party));
			tv.setBackgroundResource(R.drawable.ic_party_blue);
			break;
		case 4:
			tv.setText(mContext.getString(R.string.text_group_scenes_metting));
			tv.setBackgroundResource(R.drawable.ic_metting_green);
			break;
		case 5:
			tv.setText(mContext.getString(R.string.text_group_scenes_family));
			tv.setBackgroundResource(R.drawable.ic_family_blue);
			break;
		}
	}

	/** 设置小组属性颜色 */
	public void setGroupTypeWithColor(int groupType, TextView tv)
	{
		// Same mapping as setGroupType, with a color resource as background.
		switch (groupType)
		{
		case 1:
			tv.setText(mContext.getString(R.string.text_group_scenes_call));
			tv.setBackgroundResource(R.color.text_call_orange);
			break;
		case 2:
			tv.setText(mContext.getString(R.string.text_group_scenes_check));
			tv.setBackgroundResource(R.color.text_check_red);
			break;
		case 3:
			tv.setText(mContext.getString(R.string.text_group_scenes_party));
			tv.setBackgroundResource(R.color.text_party_blue);
			break;
		case 4:
			tv.setText(mContext.getString(R.string.text_group_scenes_metting));
			tv.setBackgroundResource(R.color.text_meeting_green);
			break;
		case 5:
			tv.setText(mContext.getString(R.string.text_group_scenes_family));
			tv.setBackgroundResource(R.color.text_family_blue);
			break;
		}
	}

	/** 设置在线状态 */
	public void setMyStatus(int status, TextView tv)
	{
		// 0 shows offline, 1 online; other values leave the text as it was.
		switch (status)
		{
		case 0:// 离线
			tv.setText(getString(R.string.text_outline));
			break;
		case 1:// 在线
			tv.setText(getString(R.string.text_online));
			break;
		}
	}
	/** 显示小组头像列表 */
	public void setUserPhotosForSee(NoScrollGridView gv, List<UserInfo> users)
	{
		// Null or empty lists return before any adapter is set, so the grid keeps whatever it
		// showed. More than six users show the first five plus a blank UserInfo as sixth cell: 10
		// users give 6 cells, while exactly 6 users are all shown.
		if(users==null||users.size()==0){
			return;
		}
		List<UserInfo> contacts = new ArrayList<UserInfo>();
		UserInfo userInfo = new UserInfo();
		if (users.size() > 6)
		{
			for (int i = 0; i < 5; i++)
			{
				contacts.add(users.get(i));
			}
			contacts.add(userInfo);

		} else
		{
			contacts.addAll(users);
		}
		// The current user's id goes to the adapter along with the list.
		gv.setAdapter(new NoScrollGridForSeeAdapter(this, contacts,getConfig().getId()));
	}
	/** 显示派对头像列表 */
	public void setUserPhotosForPartySee(NoScrollGridView gv, List<Participant> users)
	{
		// Same five-plus-placeholder rule as setUserPhotosForSee, with a blank Participant as the
		// sixth cell.
		if(users==null||users.size()==0){
			return;
		}
		List<Participant> contacts = new ArrayList<Participant>();
		Participant userInfo = new Participant();
		if (users.size() > 6)
		{
			for (int i = 0; i < 5; i++)
			{
				contacts.add(users.get(i));
			}
			contacts.add(userInfo);

		} else
		{
			contacts.addAll(users);
		}
		gv.setAdapter(new NoScrollGridForPartySeeAdapter(this, contacts,getConfig().getId()));
	}

	/**
	 * textSize is treated as a length: any nonzero value shows the clear button, 0 hides it.
	 */
	public void setClearVisiable(ImageButton ibtn, int textSize)
	{
		if (textSize != 0)
		{
			ibtn.setVisibility(View.VISIBLE);
		} else
		{
			ibtn.setVisibility(View.GONE);
		}
	}

	/** 传统派对的状态 */
	public void setPartyStatus(int activityState, TextView tv)
	{
		// States 0 to 4 show fixed Chinese labels for not started, in progress, ended, cancelled
		// and terminated, in grey, green or red text; other states leave the view unchanged.
		switch (activityState)
		{
		case 0:
			tv.setText("未开始");
			tv.setTextColor(getResources().getColor(R.color.text_grey));
			break;

		case 1:
			tv.setText("进行中");
			tv.setTextColor(getResources().getColor(R.color.bg_green));
			break;
		case 2:
			tv.setText("已结束");
			tv.setTextColor(getResources().getColor(R.color.red));
			break;
		case 3:
			tv.setText("已取消");
			tv.setTextColor(getResources().getColor(R.color.text_grey));
			break;
		case 4:
			tv.setText("已终止");
			tv.setTextColor(getResources().getColor(R.color.text_grey));
			break;

		}
	}

	/**
	 * Takes the first running task's top activity and returns its class name; getRunningTasks(1)
	 * returns at most one task, and get(0) needs at least one.
	 */
	public String getTopActivity(Context context)
	{
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName componentName = manager.getRunningTasks(1).get(0).topActivity;
		return componentName.getClassName();
	}

	public static String getVersionName(Context context)
	{
		return getPackageInfo(context).versionName;
	}

	public static int getVersionCode(Context context)
	{
		return getPackageInfo(context).versionCode;
	}

	/**
	 * Looks up this app's own package; any exception is printed and null is returned.
	 */
	private static PackageInfo getPackageInfo(Context context)
	{
		PackageInfo pi = null;

		try
		{
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);

			return pi;
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return pi;
	}

	/** 获得小组详情后，把用户信息存入数据库 */
	public void getGroupDetail2Requset(final String groupId,
			final List<GroupUserDao> users)
	{
		// Replaces the stored members of one group with the server's list.
		String url = "https://api.example/v1_1_0/api/Group/GetGroupDetail2";
		JSONObject json = RequestJson.getPartyGroupDetailJson(groupId);
		Type type = new TypeToken<BaseResult<GroupResult>>()
        {}.getType();
		ZAINARRequest<BaseResult<GroupResult>> request = new ZAINARRequest<BaseResult<GroupResult>>(
				BaseActivity.this, Request.Method.POST, url, json.toString(),
				type, false, new Listener<BaseResult<GroupResult>>()
				{

					@Override
					public void onResponse(final BaseResult<GroupResult> response)
					{
						dismissProgressDialog();
							String message = response.getMessage();
							String code = response.getCode();
							GroupResult data = response.getData();
							if ("1".equals(code))
							{
								if (data != null)
								{
									// The caller's list is cleared and refilled with the new rows,
									// so after a code "1" response it holds exactly what was
									// written; the group's old rows are deleted first, so members
									// removed on the server disappear locally.
									users.clear();
									// 先删除数据库所有的这组的用户数据
									mGroupUserImpl.deleteByGroupId(groupId);
									if (data.getMembers() != null)
									{
										for (UserInfo member : data.getMembers())
										{
											GroupUserDao user = new GroupUserDao();
											user.cloneUserByGroupUsers(member,groupId);
											users.add(user);
										}
									}
									mGroupUserImpl.insert(users);
								}
							} else if ("2".equals(code))
							{
							} else if ("3".equals(code))
							{
								cleanData();
								toActivityClearAll(LoginActivity.class, null);
							} else
							{
								complain(getString(R.string.toast_unknown_error));
							}
					}

				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						dismissProgressDialog();
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	/** 获得我的名片标签列表 */
	public void getMyCardTag(final List<CardTag> mCardTagList)
	{
		// Shows the loading dialog itself and, on code "1", replaces the caller's list in place;
		// an empty result leaves it empty. The dialog is dismissed on every path, and the second
		// dismiss on the unknown-code path does nothing because the dialog is no longer showing.
		showProgressDialog(getString(R.string.dialog_tips),
                getString(R.string.dialog_loading));
		String url = "https://api.example/v1_1_0/api/BusinessCard/GetMyCardTagList";
		Type type = new TypeToken<BaseResult<List<CardTag>>>()
        {}.getType();
		ZAINARRequest<BaseResult<List<CardTag>>> request = new ZAINARRequest<BaseResult<List<CardTag>>>(
				mContext, Request.Method.POST, url, null, type, false,
				new Listener<BaseResult<List<CardTag>>>()
				{

					@Override
					public void onResponse(BaseResult<List<CardTag>> response)
					{
						String code = response.getCode();
						List<CardTag> data = response.getData();
						if ("1".equals(code))
						{
							mCardTagList.clear();
							if (data.size() > 0)
							{
								mCardTagList.addAll(data);
							}
						} else if ("2".equals(code))
						{
						} else if ("3".equals(code))
						{
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else
						{
							dismissProgressDialog();
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						dismissProgressDialog();
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	public void getIMToken()
	{
		// Posts with the stored login token and parses the raw JSON itself: code "1" with a
		// non-empty data string is saved as the IM token and used to connect. A failed request
		// shows the no-connection toast; other codes and malformed JSON are dropped.
		HttpManager.sendPost("https://api.example/v1_1_0/api/User/ApplyNewIMToken", getConfig().getToken(),
				null, new org.xutils.common.Callback.CommonCallback<String>()
				{
					@Override
					public void onSuccess(String result)
					{
						if (result != null)
						{
							try
							{
								JSONObject json = new JSONObject(result);
								String code = json.optString("code");
								if ("1".equals(code))
								{
									String token = json.optString("data");
									if (!TextUtils.isEmpty(token))
									{
										Configure config = getConfig();
										config.setImToken(token);
										connect(token);
										saveConfig(config);
									}
								}
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback)
					{
						complain(R.string.toast_no_connect);
					}

					@Override
					public void onCancelled(
							Callback.CancelledException cex)
					{
					}

					@Override
					public void onFinished()
					{
					}
				});
	}

	public void doListRefreshing(
			final PullToRefreshListView mPullRefreshListView)
	{
		// Waits 500 ms on a Handler bound to the calling thread's looper before putting the list
		// into refreshing state, so the call must come from a thread with a looper, normally the
		// main thread.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mPullRefreshListView.setRefreshing(true);
			}
		}, 500);
	}

	/** 设置派对可见性 */
	public void setPartyVisibility(int type, int activityId, int visibility)
	{
		String url = "https://api.example/v1_1_0/api/Sharing/SetVisibility";
		JSONObject json = RequestJson.getVisibilityJson(type, activityId, visibility);
		HttpManager.sendPost(url, getConfig().getToken(), json.toString(),
				new org.xutils.common.Callback.CommonCallback<String>()
				{
					@Override
					public void onSuccess(String result)
					{
						// An empty response counts as code "2" and shows the setup-failure toast;
						// code "1" shows nothing, and codes other than 1, 2 or 3 are ignored.
						String code = "2";
						if (!TextUtils.isEmpty(result))
						{
							code = JsonUtil.getResultCode(result);
						}
						if (!code.equals("1"))
						{
							if (code.equals("2"))
							{
								complain(getString(R.string.toast_setup_fail));
							} else if (code.equals("3"))
							{
								cleanData();
								toActivityClearAll(LoginActivity.class, null);
							}
						}

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback)
					{
						complain(getString(R.string.toast_no_connect));
					}

					@Override
					public void onCancelled(
							Callback.CancelledException cex)
					{

					}

					@Override
					public void onFinished()
					{

					}
				});
	}

	/**获取分享的Key*/
	public void getShareKey(final int type,final long id)
	{
		String url = "https://api.example/v1_1_0/api/Sharing/GetSharingKey";
		JSONObject json = RequestJson.getShareKeyJson(type, id);
		HttpManager.sendPost(url, getConfig().getToken(), json.toString(),
				new org.xutils.common.Callback.CommonCallback<String>()
				{
					@Override
					public void onSuccess(String result)
					{
						// On code "1" the key is stored with its type and id and kept in
						// mShareKeyDao. The call is asynchronous, so mShareKeyDao only changes
						// after the response arrives; reading it right after calling gives the
						// earlier value.
						Result shareResult = null;
						if (!TextUtils.isEmpty(result))
						{
							shareResult = JsonUtil.getResult(result);
						}
						if (shareResult != null)
						{
							if (shareResult.code.equals("1"))
							{
								ShareKeyDao dao = new ShareKeyDao();
								dao.objType = type;
								dao.objId = id;
								dao.shareKey = shareResult.data;
								mShareKeyImpl.insert(dao);
								mShareKeyDao = dao;
							} else if (shareResult.code.equals("2"))
							{

							} else if (shareResult.code.equals("3"))
							{
								cleanData();
								toActivityClearAll(LoginActivity.class, null);
							}
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback)
					{
						complain(R.string.toast_no_connect);
					}

					@Override
					public void onCancelled(
							Callback.CancelledException cex)
					{

					}

					@Override
					public void onFinished()
					{

					}
				});
	}
	
	/** 同步通讯录 */
	public void getContactRequest()
	{
		String url = "https://api.example/v1_1_0/api/DataSync/GetSyncData";
		SyncData d = new SyncData();
		// Asks only for data type 1 and sends the snapshot saved by the previous successful sync,
		// or null if none was saved.
		int[] i =
		{
		1
		};
		d.setSyncDataTypes(i);
		d.setSnapshot(getConfig().getSnapshot());
		String json = StringUtil.setObject(d);

		Type type = new TypeToken<BaseResult<SyncData>>()
        {}.getType();
		ZAINARRequest<BaseResult<SyncData>> request = new ZAINARRequest<BaseResult<SyncData>>(
				mContext, Request.Method.POST, url, json, type, false,
				new Listener<BaseResult<SyncData>>()
				{

					@Override
					public void onResponse(BaseResult<SyncData> response)
					{
						String message = response.getMessage();
						String code = response.getCode();
						if ("1".equals(code))
						{
							if (response.getData() != null)
							{
								// 保存快照id
								Configure configure = getConfig();
								// The new snapshot is saved before the deltas are applied.
								configure
										.setSnapshot(response.getData()
												.getSnapshot());
								saveConfig(configure);
								List<Friend> friends = response.getData()
										.getDeltaData().getFriend();
								if (friends != null)
								{
									for (Friend friend : friends)
									{
										// Sync option 0 inserts or updates a new row, 1 updates
										// only a contact already stored locally and skips unknown
										// ones, 2 deletes by user id; other options are ignored.
										switch (friend.getSyncOption())
										{
										case 0:// 添加
											ContactDao contact = new ContactDao();
											updateContactDB(contact,friend);
											break;
										case 1:// 修改
											if (mContactImpl
													.getContactByUserId(friend
															.getUserId()) != null)
											{
												contact = mContactImpl
														.getContactByUserId(friend
																.getUserId());
												updateContactDB( contact,friend);
											}
											break;
										case 2:// 删除
											mContactImpl.delContactByUserId(friend.getUserId());
											break;
										}
									}
								}
							}
						} else if ("2".equals(code))
						{

						} else if ("3".equals(code))
						{
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						dismissProgressDialog();
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	/** 更新通讯录数据库的信息 */
	public void updateContactDB(ContactDao contact,Friend f)
	{
		// Copies the friend's fields into contact and writes it with createOrUpdate; a
		// SQLException is printed and swallowed, so the caller carries on.
		contact.cloneContent(f);
		try
		{
			mContactImpl.createOrUpdate(contact);
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/** 获取聊天小组ID */
	public void createGroupChat(int userId)
	{
		String url = "https://api.example/v1_1_0/api/Group/CreateGroupForChat";
		CreateChatRequest chatRequest = new CreateChatRequest();
		// The member list is the current user followed by userId.
		List<Integer> list = new ArrayList<Integer>();
		list.add(getConfig().getId());
		list.add(userId);
		chatRequest.setUsers(list);
		String json = StringUtil.setObject(chatRequest);
		Type type = new TypeToken<BaseResult<CreateGroupChat>>()
        {}.getType();
		ZAINARRequest<BaseResult<CreateGroupChat>> request = new ZAINARRequest<BaseResult<CreateGroupChat>>(
				mContext, Request.Method.POST, url, json, type, false,
				new Listener<BaseResult<CreateGroupChat>>()
				{

					@Override
					public void onResponse(
							BaseResult<CreateGroupChat> response)
					{
						CreateGroupChat data = response.getData();
						String code = response.getCode();
						String msg = response.getMessage();
						if ("1".equals(code))
						{
							if (data != null)
							{
								// Opens the chat for the returned IM group id and closes this
								// screen; network errors only show a toast and touch no dialog.
								ComUtilities.startChatGroup(mContext,
										data.IMGroupId,
										data.GroupName);
								finish();
							} else
							{
								complain(R.string.toast_unknown_error);
							}
						} else if ("2".equals(code))
						{
							complain(msg);
						} else if ("3".equals(code))
						{
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						}

					}

				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	public void checkUpdate(final boolean isAutomatical)
	{
		// With isAutomatical false the loading dialog is shown here and dismissed on response or
		// error; with true no dialog appears.
		if (!isAutomatical)
		{
			showProgressDialog("", "");
		}
		String url = "https://api.example/v1_1_0/api/Version/DetectVersion";
		UpdateRequest updateRequest = new UpdateRequest();
		// 获取设备ID
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Same device id fallback as getTokenRequest: device id, then subscriber id, then the
		// wlan0 address.
		updateRequest.MID = TelephonyMgr.getDeviceId(); // 获取设备的ID。
		if (StringUtil.isBlank(updateRequest.MID))
		{
			updateRequest.MID = TelephonyMgr.getSubscriberId();
		}
		if (StringUtil.isBlank(updateRequest.MID))
		{
			updateRequest.MID = getMac();
		}
		updateRequest.Device = ComUtilities.getDeviceName();
		updateRequest.DeviceModel = Build.MODEL;
		updateRequest.Platform = 1; // 安卓
		updateRequest.OSVersion = android.os.Build.VERSION.RELEASE;
		// The version sent is the one stored in Configure, not read from the package.
		updateRequest.AppVersion = getConfig().getAppVersion();
		String json = StringUtil.setObject(updateRequest);
		Type type = new TypeToken<BaseResult<UpdateResult>>()
        {}.getType();
		ZAINARRequest<BaseResult<UpdateResult>> request = new ZAINARRequest<BaseResult<UpdateResult>>(
				mContext, Request.Method.POST, url, json, type, false,
				new Listener<BaseResult<UpdateResult>>()
				{
					@Override
					public void onResponse(BaseResult<UpdateResult> response)
					{
						if (!isAutomatical)
						{
							dismissProgressDialog();
						}
						UpdateResult data = response.getData();
						String code = response.getCode();
						String msg = response.getMessage();
						if ("1".equals(code))
						{
							if (data != null)
							{
								Configure configure = getConfig();
								// The server's recommendation is saved into Configure.checkUpdate
								// before the listener runs, so the listener can read it back
								// through getConfig.
								configure.checkUpdate = data.UpdateRecommendation;
								saveConfig(configure);
								if (checkUpdateListener != null)
								{
									checkUpdateListener.update(data);
								}
							} else
							{
								complain(R.string.toast_unknown_error);
							}

						} else if ("2".equals(code))
						{
							complain(msg);
						} else if ("3".equals(code))
						{
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						if (!isAutomatical)
						{
							dismissProgressDialog();
						}
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	/**
	 * 检查更新回调
	 */
	public void setCheckUpdateListener(CheckUpdateListener listener)
	{
		// Replaces any earlier listener; without one, checkUpdate only saves the recommendation.
		checkUpdateListener = listener;
	}

	/**
	 * Callback for checkUpdate, given the server's update result when the code is "1" and data is
	 * present.
	 */
	public interface CheckUpdateListener
	{
		void update(UpdateResult result);
	}

}
