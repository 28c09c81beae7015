/*
 * Shows one party's detail page, filling the poster, status badges, description, time, place,
 * contacts, member grid, arrival progress and bottom bar from server data, and handling the join,
 * location-sharing, edit, end, cancel, visibility, share and photo-upload actions.
 * getActivityDetail drives the page. Its response writes the shared state fields (IsParticipated,
 * ShowDistance, mState, isExit, mIsContact, mGroupId and others) that onClick, setPopup,
 * showBottom and setMsgCount read afterwards. onClick ignores its own view ids until that first
 * response has set mPartyDetail. Each server reply is dispatched on its code: "1" succeeds, "2"
 * shows the server message, "3" clears local data and restarts at login, and anything else shows a
 * generic error.
 */
package com.fensano.zainar.activity.partygroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LegalPrivisonsActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.activity.user.UserQRCodeActivity;
import com.fensano.zainar.adapter.DetailMemberAdapter;
import com.fensano.zainar.adapter.PartyDetailAlbumAdapter;
import com.fensano.zainar.db.dao.MyGroupsDao;
import com.fensano.zainar.db.dao.PartyPhotoDao;
import com.fensano.zainar.imagefetcher.ImageHelper;
import com.fensano.zainar.imagefetcher.ImageResizer;
import com.fensano.zainar.net.HttpManager;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Configure;
import com.fensano.zainar.net.pojo.Contact;
import com.fensano.zainar.net.pojo.ListContent;
import com.fensano.zainar.net.pojo.Participant;
import com.fensano.zainar.net.pojo.PartyDetail;
import com.fensano.zainar.net.pojo.PartyPhoto;
import com.fensano.zainar.net.pojo.UpdateUserInfoResult;
import com.fensano.zainar.share.FormLogo;
import com.fensano.zainar.util.ComUtilities;
import com.fensano.zainar.util.FileUtil;
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.FourOptionMenuPopupWindow;
import com.fensano.zainar.widget.ListDialog;
import com.fensano.zainar.widget.ListRadioDialog;
import com.fensano.zainar.widget.NoScrollGridView;
import com.fensano.zainar.widget.ObservableScrollView;
import com.fensano.zainar.widget.RecyclerviewDialog;
import com.fensano.zainar.widget.SelectPopupWindow;
import com.fensano.zainar.widget.TwoButtonDialog;
import com.fensano.zainar.widget.TwoOptionsMenuPopupWindow;
import com.lling.photopicker.PhotoPickerActivity;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * The activity is its own listener for the album strip, the member grid, the contact call dialog,
 * the share dialog, the visibility radio dialog and the scroll view, so those callbacks all land
 * in the methods below.
 */
public class PartyDetailNewActivity extends BaseActivity implements
		PartyDetailAlbumAdapter.OnItemClickListener,
		AdapterView.OnItemClickListener, DialogInterface.OnClickListener,
		RecyclerviewDialog.DlgOnItemClickListener,
		ListRadioDialog.OnPositiveClickListener,
		ObservableScrollView.ScrollViewListener {
	public static String TAG = PartyDetailNewActivity.class.getName();

	private NoScrollGridView mGvMember;
	private RecyclerView mRvPhoto;
	private ProgressBar mProgress;
	private SimpleDraweeView mIvPoster;
	/**
	 * mRlyTitle is the title bar whose background onScrollChanged fades in as the poster scrolls
	 * away.
	 */
	private RelativeLayout mRlyTitle, mRlyAlbum, mRlyChat, mRlyJoin, mRlyArrive;
	private ObservableScrollView mSView;
	private View mViewTotal, mViewLoc, mViewContact, mViewGroup, mViewPhoto,
			mViewMember, mViewBottom, mViewArrive, mViewTotalMember;
	private TextView mTvState, mTvJoin, mTvDetail, mTvStory, mTvGroupName,
			mTvJoinNum, mTvPartyname, mTvLoc, mTvMsgBottom;
	private TextView mTvArrive, mTvArriveNum, mTvTitle, mTvShort, mTvContact1,
			mTvContact2, mTvMore, mTvTotal;
	private TextView mTvStartTime, mTvEndTime;
	private TextView mTvPhotoNum, mTvMemberNum;
	private ImageButton mBtnShare, mBtnFollow, mBtnMenu, mBtnGetState;
	/**
	 * The current user's id from the config. It is compared with Contact.Id to set mIsContact and
	 * to drop the user from the call list.
	 */
	private int mId;
	/**
	 * Request codes matched in onActivityResult; the photo picker and camera use the literal codes
	 * 4030 and 4002 instead.
	 */
	public static final int REQ_EDIT = 100, REQ_TOTAL = 101, REQ_ALBUM = 102;
	private TwoOptionsMenuPopupWindow mTwoPopup;
	/**
	 * This is the same list object the album adapter holds, so loads clear and refill it rather
	 * than replacing it; it holds at most pageCount photos.
	 */
	private List<PartyPhoto> mPartyPhotoList = new ArrayList<PartyPhoto>();
	private FourOptionMenuPopupWindow mFourPopup;
	private PartyDetailAlbumAdapter mAlbumAdapter;
	private PartyDetail mPartyDetail;
	/**
	 * Once set, the member adapter keeps this list, so it must be refilled in place rather than
	 * reassigned.
	 */
	private List<Participant> mMembers;
	private DetailMemberAdapter mMemberAdapter;
	/**
	 * These start from the server flags. After a successful update call they are flipped locally,
	 * so the menu labels follow without waiting for a reload.
	 */
	private boolean IsParticipated, ShowDistance;
	/**
	 * step tells the updateActivityDetail response which flag to flip: 1 means participation, 2
	 * means distance sharing. mState holds 0 (not started), 1 (in progress) or 2, because a
	 * cancelled state 3 is folded into 2.
	 */
	private int step, mState;
	/**
	 * Set to 1 when the current user appears among the party contacts. It selects the four-option
	 * organiser menu and allows the total-fee row.
	 */
	private int mIsContact = 0;
	/**
	 * Set from the launching bundle. When true, the join button processes the invitation message
	 * through accept() instead of joining directly.
	 */
	private boolean mNotAccept;
	/**
	 * mGroupId is the chat group id, matched against broadcast targets and used for the
	 * unread-count lookup. mDetail is the party remark shown by showDetail.
	 */
	private String mGroupId, mDetail;
	/**
	 * Poster height in pixels; onScrollChanged uses it as the range of the title fade.
	 */
	private int mHeight;

	private TwoButtonDialog mDialog;
	/**
	 * Menu labels chosen by setPopup just before the popup is shown.
	 */
	private String first, second, third;
	private List<Contact> mContacts;
	private ListDialog mLDialog;
	public static final String KEY_PHOTO_PATH = "key_photo_path";
	private Configure mConfig;
	/**
	 * Maximum number of photos shown in the horizontal album preview.
	 */
	private int pageCount = 20;
	private String mPosterUrl;
	/**
	 * True when the user has quit the party's group. It hides the bottom bar, removes album rights
	 * and switches the group row to the quitted screen.
	 */
	private boolean isExit = false;
	/**
	 * Both come from the launching bundle. mMsgId identifies the invitation processed by accept(),
	 * and mPosition is handed back to the caller when that succeeds.
	 */
	private int mPosition = -1, mMsgId;

	/**
	 * The contacts other than the current user. The call dialog's item indexes match this list, so
	 * onClick(DialogInterface, int) looks it up by the same index.
	 */
	private List<Contact> mListContact = new ArrayList<Contact>();
	/**
	 * Camera output file. Being static, it outlives this instance; onSaveInstanceState stores its
	 * path, and onCreate restores it only while it is still null.
	 */
	private static File photoFile;
	public String path = "";

	private boolean isChangedUploadingPhoto = false;
	private ImageResizer mResizer;
	/**
	 * mPhotoListPosition indexes the pending photo currently being uploaded in the photos queue,
	 * and mPhotoListSize is the queue length at the start of the chain.
	 */
	private int mPhotoListPosition = 0;
	private ArrayList<PartyPhotoDao> photos = new ArrayList<PartyPhotoDao>();
	private int mPhotoListSize = 0;
	/**
	 * The party's current visibility id, compared with the ids 2 and 3 of the radio list items to
	 * pre-check one of them.
	 */
	private int mVisivility;
	private List<ListContent> mList;
	private ListRadioDialog mRDlg;
	private CustomDialog mCancelDlg, mFinishDlg;
	/**
	 * -1 means the value is not set. showDetail omits a fee or total line whenever its value is
	 * negative.
	 */
	private int mTotal = -1, mFee = -1;
	/**
	 * mIsExpand records whether the full description (mTvDetail) or the short one (mTvShort) is
	 * showing.
	 */
	private boolean mIsFromNotification, mIsExpand;
	private SelectPopupWindow mPopWinSelectPhoto;
	private RecyclerviewDialog mRvDlg;
	/**
	 * Share targets in dialog order. onDlgItemClick maps a dialog position to an entry here and
	 * switches on the entry's id.
	 */
	private List<FormLogo> logos = new ArrayList<FormLogo>();
	private IWeiboShareAPI mWBApi;
	private IWXAPI mWxApi;

	// 监听聊天消息接收，改变页面未读数字
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// mGroupId stays null until the detail has loaded, and equals(null) is false, so
			// broadcasts that arrive earlier change nothing.
			if (intent.getAction().equals("receiver_im_message")) {
				String targetId = intent.getStringExtra("key_msg_target_id");
				if (targetId.equals(mGroupId)) {
					setMsgCount();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_party_detail);
		mConfig = getConfig();
		Bundle bundle = getBundle();
		if (bundle != null) {
			mActivityId = bundle.getInt("activity_id");
			mIsFromNotification = bundle.getBoolean("extra_from_notification");
			mPosition = bundle.getInt("position");
			mNotAccept = bundle.getBoolean("key_not_accept");
			mMsgId = bundle.getInt("key_msg_id");
			mPosterUrl = bundle.getString("activity_poster");
		}
		// A camera capture may outlive this instance; restoring the path lets the 4002 result find
		// the file the camera wrote.
		if (savedInstanceState != null) {
			String path = savedInstanceState.getString(KEY_PHOTO_PATH);
			if (!TextUtils.isEmpty(path) && photoFile == null) {
				photoFile = new File(path);
			}
		}
		mResizer = new ImageResizer(this);
		mId = mConfig.getId();
		initView();
		getActivityAlbum(mActivityId);
		getActivityDetail(mActivityId);
		mShareKeyDao = mShareKeyImpl.getShareKeyByTypeId(0, mActivityId);
		if (mShareKeyDao == null) { // 本地没有数据时请求网络获取分享数据
			getShareKey(0, mActivityId); // 默认获取活动分享信息
		}
		// These handles are kept for onDlgItemClick, which passes them to the WeChat and Weibo
		// share helpers.
		mWxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", true);
		mWBApi = WeiboShareSDK.createWeiboAPI(this, "WEIBO_APP_KEY");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (photoFile != null) {
			outState.putString(KEY_PHOTO_PATH, photoFile.getAbsolutePath());
		}
	}

	/**
	 * Binds every view and registers this activity as the click listener for all of them. It also
	 * sizes the poster to the full screen width and half that height; for example, 1080 px wide
	 * gives 540 px, which becomes mHeight.
	 */
	private void initView() {
		mBtnShare = (ImageButton) findViewById(R.id.btn_title_share);
		mBtnFollow = (ImageButton) findViewById(R.id.btn_title_follow);
		mBtnGetState = (ImageButton) findViewById(R.id.btn_title_state);
		mBtnMenu = (ImageButton) findViewById(R.id.btn_title_menu);
		mIvPoster = (SimpleDraweeView) findViewById(R.id.iv_poster);
		ViewGroup.LayoutParams params = mIvPoster.getLayoutParams();
		params.width = ComUtilities.getWinSize(this).x;
		params.height = params.width / 2;
		mHeight = params.height;
		mIvPoster.setLayoutParams(params);

		mTvState = (TextView) findViewById(R.id.tv_state);
		mTvJoin = (TextView) findViewById(R.id.tv_join);
		mTvPartyname = (TextView) findViewById(R.id.tv_party_name);
		mTvShort = (TextView) findViewById(R.id.tv_detail_short);
		mTvDetail = (TextView) findViewById(R.id.tv_detail_long);
		mTvMore = (TextView) findViewById(R.id.tv_more);
		mViewTotal = findViewById(R.id.ly_total);
		mTvTotal = (TextView) findViewById(R.id.tv_total_arrow);
		mTvLoc = (TextView) findViewById(R.id.tv_detail_loc);
		mViewLoc = findViewById(R.id.ly_loc);
		mTvContact1 = (TextView) findViewById(R.id.tv_contact1);
		mTvContact2 = (TextView) findViewById(R.id.tv_contact2);
		mTvJoinNum = (TextView) findViewById(R.id.tv_join_num);
		mTvStartTime = (TextView) findViewById(R.id.tv_start_time);
		mTvEndTime = (TextView) findViewById(R.id.tv_end_time);
		mViewContact = findViewById(R.id.ly_contact);
		mViewGroup = findViewById(R.id.ly_group);
		mTvGroupName = (TextView) findViewById(R.id.tv_group_name);
		mViewPhoto = findViewById(R.id.ly_photo);
		mTvPhotoNum = (TextView) findViewById(R.id.tv_photo_num);
		mRvPhoto = (RecyclerView) findViewById(R.id.rv_photo);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRvPhoto.setLayoutManager(layoutManager);
		mViewMember = findViewById(R.id.ly_member);
		mTvMemberNum = (TextView) findViewById(R.id.tv_member_num);
		mGvMember = (NoScrollGridView) findViewById(R.id.gv_detail_member);
		// A transparent selector stops the grid from drawing a highlight on touched member cells.
		mGvMember.setSelector(new ColorDrawable(0));
		mTvStory = (TextView) findViewById(R.id.tv_story);
		mViewBottom = findViewById(R.id.ly_bottom);
		mRlyChat = (RelativeLayout) findViewById(R.id.rly_bottom_chat);
		mRlyAlbum = (RelativeLayout) findViewById(R.id.rly_bottom_album);
		mRlyJoin = (RelativeLayout) findViewById(R.id.rly_bottom_join);
		mRlyArrive = (RelativeLayout) findViewById(R.id.rly_bottom_arrive);
		mTvMsgBottom = (TextView) findViewById(R.id.tv_count_bottom);
		mViewArrive = findViewById(R.id.ly_arrive);
		mTvArrive = (TextView) findViewById(R.id.tv_arrive);
		mTvArriveNum = (TextView) findViewById(R.id.tv_arrived);
		mProgress = (ProgressBar) findViewById(R.id.pb_status);
		mViewTotalMember = findViewById(R.id.ly_total_member);

		mSView = (ObservableScrollView) findViewById(R.id.sv_content);
		mSView.setScrollViewListener(this);
		mRlyTitle = (RelativeLayout) findViewById(R.id.rly_title);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		
		mTvShort.setOnClickListener(this);
		mTvDetail.setOnClickListener(this);
		mBtnShare.setOnClickListener(this);
		mBtnFollow.setOnClickListener(this);
		mBtnGetState.setOnClickListener(this);
		mBtnMenu.setOnClickListener(this);
		mTvMore.setOnClickListener(this);
		mViewTotal.setOnClickListener(this);
		mViewLoc.setOnClickListener(this);
		mViewContact.setOnClickListener(this);
		mViewGroup.setOnClickListener(this);
		mViewPhoto.setOnClickListener(this);
		mViewMember.setOnClickListener(this);
		mTvStory.setOnClickListener(this);
		mRlyChat.setOnClickListener(this);
		mRlyAlbum.setOnClickListener(this);
		mRlyJoin.setOnClickListener(this);
		mRlyArrive.setOnClickListener(this);
		mGvMember.setOnItemClickListener(this);

		mIvPoster.setFocusable(true);
		mIvPoster.setFocusableInTouchMode(true);
		mIvPoster.requestFocus();
		// The poster path passed in by the caller is shown at once, before the detail request
		// returns. It is relative, so it is appended to the API base address.
		if (mPosterUrl != null) {
			ImageHelper.loadPhoto(this, "https://api.party.example/v1_1_0/" + mPosterUrl, mIvPoster);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (mPartyDetail != null) {
			switch (v.getId()) {
			case R.id.btn_title_share:
				partyShare();
				break;
			case R.id.btn_title_menu:
				setPopup(mIsContact, mState);
				break;
			case R.id.rly_bottom_chat:
				ComUtilities.startChatGroup(this, mGroupId, mPartyDetail.getGroupName());
				break;
			// The album grants upload rights only to users who joined and have not quit the group.
			case R.id.rly_bottom_album:
				Intent intentAlbum = new Intent(PartyDetailNewActivity.this,
						PartyAlbumActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("activity_id", mActivityId);
				if (IsParticipated && !isExit) {
					bundle.putBoolean("has_right", true);
				} else {
					bundle.putBoolean("has_right", false);
				}
				intentAlbum.putExtras(bundle);
				startActivityForResult(intentAlbum, REQ_ALBUM);
				break;
			// Joining sends participation 1 and distance 1. step = 1 makes the response flip
			// IsParticipated and reload the detail.
			case R.id.rly_bottom_join:
				if (!mNotAccept) {
					step = 1;
					updateActivityDetail(1, 1);
				} else {
					accept();
				}
				break;
			case R.id.rly_bottom_arrive:
				// Only participants can open the arrival screen. The bundle copies the
				// coordinates, start time, state and participant list from the loaded detail.
				if (!IsParticipated) {
					complain(R.string.toast_party_not_join);
				} else {
					Intent intent = new Intent(this, PartyDetailStartActivity.class);
					Bundle bundleStart = new Bundle();
					bundleStart.putString("im_group_id", mGroupId);
					bundleStart.putInt("activity_id", mActivityId);
					bundleStart.putString("activity_name", mPartyDetail.getActivityName());
					bundleStart.putDouble("map_latitude", mPartyDetail.getLatitude());
					bundleStart.putDouble("map_longitude", mPartyDetail.getLongitude());
					bundleStart.putString("group_name", mPartyDetail.getGroupName());
					bundleStart.putSerializable("participant_list",
							(Serializable) mPartyDetail.getParticipants());
					bundleStart.putString("start_time", mPartyDetail.getStartTime());
					bundleStart.putInt("activity_status",
							mPartyDetail.getActivityState());
					bundleStart.putLong("party_prestartinterval",
							mPartyDetail.getPrestartInterval());
					intent.putExtras(bundleStart);
					startActivity(intent);
				}
				break;
			// All three views toggle the same expand state, switching between the short and full
			// description and swapping the toggle label.
			case R.id.tv_detail_short:
			case R.id.tv_detail_long:
			case R.id.tv_more:
				if (!mIsExpand) {
					mTvShort.setVisibility(View.GONE);
					mTvDetail.setVisibility(View.VISIBLE);
					mTvMore.setText(R.string.text_hide_more);
					mIsExpand = true;
				} else {
					mTvShort.setVisibility(View.VISIBLE);
					mTvDetail.setVisibility(View.GONE);
					mTvMore.setText(R.string.text_show_more);
					mIsExpand = false;
				}
				break;
			// The fee screen receives mTotal when it is set, falling back to the detail's total
			// when it is -1. The edited total returns through REQ_TOTAL.
			case R.id.ly_total:
				Intent intent = new Intent(this, TotalFeeActivity.class);
				intent.putExtra("activity_id", mActivityId);
				intent.putExtra("extra_party_total",
						(mTotal == -1 ? (int) mPartyDetail.getTotalFee() : mTotal));
				intent.putExtra("party_detail_money",
						(int) mPartyDetail.getEstimatedFeePerPerson());
				startActivityForResult(intent, REQ_TOTAL);
				break;
			case R.id.ly_loc:
				// The map opens only when there is a landmark or a description to show.
				if (!TextUtils.isEmpty(mPartyDetail.getLandmark()) || !TextUtils.isEmpty(mPartyDetail.getLocationDesc())) {
					Bundle bundlePlace = new Bundle();
					bundlePlace.putDouble("map_latitude", mPartyDetail.getLatitude());
					bundlePlace.putDouble("map_longitude", mPartyDetail.getLongitude());
					bundlePlace.putString("map_name", mPartyDetail.getLandmark());
					toActivity(PartyMapActivity.class, bundlePlace);
				}
				break;
			case R.id.ly_contact:
				// Rebuilds the callable list on each tap, leaving out the current user. If the
				// user is the only contact, no dialog appears. The dialog is created once; later
				// taps only replace its items.
				mListContact.clear();
				if (mContacts != null) {
					for (Contact contact : mContacts) {
						if (contact.Id != mId)
							mListContact.add(contact);
					}
					if (!mListContact.isEmpty()) {
						CharSequence[] items = new CharSequence[mListContact
								.size()];
						for (int i = 0; i < mListContact.size(); i++) {
							items[i] = mListContact.get(i).NickName;
						}
						if (mLDialog == null) {
							mLDialog = new ListDialog(this, this);
							mLDialog.setItems(items);
							mLDialog.setBtnMsg(getString(R.string.text_cancel));
							mLDialog.setTitle(getString(R.string.text_call_contact));
						} else {
							mLDialog.setItems(items);
						}
						mLDialog.show();
					}
				}
				break;
			case R.id.ly_group:
				// A user who quit gets the quitted-group screen, which is not passed an admin
				// role.
				if (isExit) {
					Intent it = new Intent(this, PartyHasQuitedDetailActivity.class);
					Bundle bd = new Bundle();
					bd.putString("group_id", mPartyDetail.getGroupId());
					bd.putString("group_name", mPartyDetail.getGroupName());
					it.putExtras(bd);
					startActivity(it);
				} else {
					Intent it = new Intent(this, PartyGroupDetailActivity.class);
					Bundle bd = new Bundle();
					bd.putString("group_id", mPartyDetail.getGroupId());
					bd.putString("group_name", mPartyDetail.getGroupName());
					bd.putInt("group_role", mPartyDetail.getIsAdmin());
					it.putExtras(bd);
					startActivity(it);
				}
				break;
			case R.id.ly_photo:
				Intent intenPhoto = new Intent(this, PartyAlbumActivity.class);
				Bundle b = new Bundle();
				b.putInt("activity_id", mActivityId);
				if (IsParticipated && !isExit) {
					b.putBoolean("has_right", true);
				} else {
					b.putBoolean("has_right", false);
				}
				intenPhoto.putExtras(b);
				startActivityForResult(intenPhoto, REQ_ALBUM);
				break;
			case R.id.ly_member:
				toPartyUserActivity(mPartyDetail.getParticipants(), mActivityId);
				break;
			// storyUrl is a format template filled with the activity id. If it is empty, the story
			// screen is started with an empty URL.
			case R.id.tv_story:
				Intent intent2 = new Intent(this, LegalPrivisonsActivity.class);
				String url = "";
				if (!TextUtils.isEmpty(mConfig.storyUrl))
					url = String
							.format(mConfig.storyUrl, mActivityId + "");
				intent2.putExtra("key_story_url", url);
				intent2.putExtra("key_is_story", true);
				startActivity(intent2);
				break;
			// First organiser option: before the start it opens the editor, with REQ_EDIT
			// triggering a reload; while in progress it asks to end the party.
			case R.id.first_option:
				if (mState == 0) {
					Intent intentEdit = new Intent(this, PartyEditActivity.class);
					intentEdit.putExtra("activity_id", mActivityId);
					intentEdit.putExtra("extra_party_detail", mPartyDetail);
					startActivityForResult(intentEdit, REQ_EDIT);
				} else if (mState == 1) {
					showFinishDlg();
				}
				mFourPopup.dismiss();
				break;
			case R.id.second_option:
				showCancelDlg();
				mFourPopup.dismiss();
				break;
			// Toggles location sharing. It sends -1 as the participation value together with the
			// opposite of the current ShowDistance; step = 2 makes the response flip ShowDistance
			// only.
			case R.id.third_option:
				step = 2;
				if (ShowDistance)
					updateActivityDetail(-1, 0);
				else
					updateActivityDetail(-1, 1);
				mFourPopup.dismiss();
				break;
			// Opens the visibility chooser unless it is already showing. The two options (ids 2
			// and 3) are built once; their checks are cleared and the one equal to mVisivility is
			// re-checked. onPositiveClick receives the choice.
			case R.id.four_option:
				mFourPopup.dismiss();
				if (mRDlg != null && mRDlg.isShowing()) {
					return;
				} else {
					if (mList == null) {
						mList = new ArrayList<ListContent>();
						mList.add(new ListContent(getString(R.string.text_party_ingroup),
								2, false));
						mList.add(new ListContent(getString(R.string.text_party_inapp),
								3, false));
					} else {
						for (int i = 0; i < mList.size(); i++) {
							mList.get(i).isChecked = false;
						}
					}
					for (int i = 0; i < mList.size(); i++) {
						if (mVisivility == mList.get(i).id) {
							mList.get(i).isChecked = true;
						}
					}
					if (mRDlg == null) {
						mRDlg = new ListRadioDialog(this, this);
					}
					mRDlg.setTitle(getString(R.string.text_party_visibility));
					mRDlg.setButton(getString(R.string.text_cancel),
							getString(R.string.text_confirm));
					mRDlg.setItems(mList);
					mRDlg.show();
				}
				break;
			// Member menu: joining sends (1, 1) and leaving sends (0, 0), so location sharing is
			// switched on or off together with participation.
			case R.id.tv_first_option:
				step = 1;
				if (!IsParticipated)
					updateActivityDetail(1, 1);
				else
					updateActivityDetail(0, 0);
				mTwoPopup.dismiss();
				break;
			case R.id.tv_second_option:
				step = 2;
				if (ShowDistance) {
					updateActivityDetail(-1, 0);
				} else
					updateActivityDetail(-1, 1);
				mTwoPopup.dismiss();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_EDIT) {
			// 编辑成功后刷新活动详情
			if (resultCode == RESULT_OK) {
				getActivityDetail(mActivityId);
			}
		} else if (requestCode == REQ_TOTAL) {
			if (resultCode == RESULT_OK) {
				// The edited total replaces mTotal and the description is rebuilt, so the fee line
				// shows the new amount without a reload.
				mTotal = data.getIntExtra("extra_party_total", 0);
				showDetail(mDetail, mFee, mTotal);
			}
		} else if (requestCode == REQ_ALBUM) {
			if (data != null) {
				if (data.getBooleanExtra("key_party_album", false)) {
					getActivityAlbum(mActivityId);
				}
			}
		} else if (requestCode == 4030) {// 选择照片上传
			// Each picked path becomes a local pending-photo row. hasPhotoToUpload then uploads
			// every pending row for this party, including any rows left behind by an earlier
			// interrupted upload.
			if (RESULT_OK == resultCode) {
				ArrayList<String> result = data
						.getStringArrayListExtra("picker_result");
				if (result != null) {
					ArrayList<PartyPhotoDao> photos = new ArrayList<PartyPhotoDao>();
					for (int i = 0; i < result.size(); i++) {
						File file = new File(result.get(i));
						PartyPhotoDao dao = new PartyPhotoDao();
						dao.clonePartyPhotoDao(dao, mActivityId, file.getName(), 1, result.get(i));
						photos.add(dao);
					}
					mPartyPhotoImpl.insert(photos);
					hasPhotoToUpload();
				}
			}
		} else if (requestCode == 4002) {// 拍照上传
			// The camera wrote to photoFile, set by photo() or restored from saved state.
			if (RESULT_OK == resultCode) {
				// The progress dialog opened here is closed by upLoadPhotoSingle's callbacks.
				showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
				upLoadPhotoSingle(photoFile.getAbsolutePath());
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("receiver_im_message");
		registerReceiver(msgReceiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(msgReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setMsgCount();
	}

	/**
	 * 查询本地未上传成功的图片并逐张上传
	 */
	private void hasPhotoToUpload() {
		// Restarts the upload chain from index 0 using all rows stored for this party.
		// upLoadPhotoSome then advances mPhotoListPosition after each success. With no rows, no
		// dialog is shown and nothing is sent.
		photos.clear();
		if (mPartyPhotoImpl.getPhotosByActivityId(mActivityId) != null) {
			photos.addAll(mPartyPhotoImpl.getPhotosByActivityId(mActivityId));
			mPhotoListSize = photos.size();
			mPhotoListPosition = 0;
			if (mPhotoListSize != 0) {
				showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
				upLoadPhotoSome(photos.get(mPhotoListPosition).getImgPath());
			}
		}
	}

	/**
	 * Posts the participation and distance settings. The response does not say what changed, so
	 * the step field set by the caller decides which local flag to flip on code "1".
	 */
	private void updateActivityDetail(final int participated,
			final int showDistance) {
		String url = "https://api.party.example/v1_1_0/api/Activity/UpdateSettingsInActivity";
		JSONObject json = RequestJson.updateActivityDetailJson(mActivityId,
				participated, showDistance);
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(
				this, Request.Method.POST, url, json.toString(), type, false,
				new Response.Listener<BaseResult<String>>() {
					@Override
					public void onResponse(BaseResult<String> result) {
						String message = result.getMessage();
						String code = result.getCode();
						String data = result.getData();
						dismissProgressDialog();
						if ("1".equals(code)) {
							if (step == 1) {
								// Example: the user had not joined and tapped join, which sent (1,
								// 1). IsParticipated becomes true and ShowDistance is set to
								// match, then the page reloads so members and the bottom bar
								// update.
								IsParticipated = IsParticipated ? false : true;
								ShowDistance = IsParticipated;
								getActivityDetail(mActivityId);
							} else if (step == 2) {
								ShowDistance = ShowDistance ? false : true;
							}
						} else if ("2".equals(code)) {
							complain(message);
						} else if ("3".equals(code)) {
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	/**
	 * 出现取消活动弹窗
	 */
	private void showCancelDlg() {
		// The dialog is built once and reused. Confirming posts to the cancel endpoint through
		// finishOrCancel.
		if (mCancelDlg == null) {
			mCancelDlg = new CustomDialog(this);
			mCancelDlg.setTitle(R.string.dialog_tips);
			mCancelDlg.setMessage(R.string.dialog_cancel_party);
			mCancelDlg.setPositiveButton(R.string.text_confirm,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mCancelDlg.dismiss();
							finishOrCancel("https://api.party.example/v1_1_0/api/Activity/CancelActivity");
						}
					});
			mCancelDlg.setNegativeButton(R.string.text_cancel,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mCancelDlg.dismiss();
						}
					});
			mCancelDlg.setCanceledOnTouchOutside(true);
			mCancelDlg.setCancelable(true);
		}
		mCancelDlg.show();
	}

	/**
	 * 出现结束活动弹窗
	 */
	private void showFinishDlg() {
		// The dialog is built once and reused. Confirming posts to the terminate endpoint through
		// finishOrCancel.
		if (mFinishDlg == null) {
			mFinishDlg = new CustomDialog(this);
			mFinishDlg.setTitle(R.string.dialog_tips);
			mFinishDlg.setMessage(R.string.dialog_end_party);
			mFinishDlg.setPositiveButton(R.string.text_confirm,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mFinishDlg.dismiss();
							finishOrCancel("https://api.party.example/v1_1_0/api/Activity/TerminateActivity");
						}
					});
			mFinishDlg.setNegativeButton(R.string.text_cancel,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mFinishDlg.dismiss();
						}
					});
			mFinishDlg.setCanceledOnTouchOutside(true);
			mFinishDlg.setCancelable(true);
		}
		mFinishDlg.show();
	}

	/**
	 * Builds a fresh confirmation dialog unless one is already showing. from == 1 picks the
	 * end-party text and the terminate endpoint; any other value picks the cancel text and the
	 * cancel endpoint.
	 */
	private void getTwoButtonDialog(final int from) {
		if (mDialog == null || !mDialog.isShowing()) {
			String tip;
			if (from == 1) {
				tip = getString(R.string.dialog_end_party);
			} else {
				tip = getString(R.string.dialog_cancel_party);
			}
			mDialog = new TwoButtonDialog(this, R.style.NormalDialog,
					new TwoButtonDialog.TwoButtonDialogButtonListener() {
						@Override
						public void onClick(View view) {
							switch (view.getId()) {
							case R.id.btn_confirm:
								mDialog.dismiss();
								if (from == 1) {
									finishOrCancel("https://api.party.example/v1_1_0/api/Activity/TerminateActivity");
								} else {
									finishOrCancel("https://api.party.example/v1_1_0/api/Activity/CancelActivity");
								}
								break;
							case R.id.btn_cancel:
								mDialog.dismiss();
								break;
							default:
								break;
							}
						}
					}, tip);
			mDialog.show();
		}
	}

	/**
	 * Ends or cancels the party at the given endpoint, with the activity id in the request body.
	 * On code "1" this screen closes.
	 */
	private void finishOrCancel(final String url) {
		showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
		JSONObject json = RequestJson.getAllParticipantStatusJson(mActivityId);
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(
				this, Request.Method.POST, url, json.toString(), type, false,
				new Response.Listener<BaseResult<String>>() {
					@Override
					public void onResponse(BaseResult<String> result) {
						String data = result.getData();
						String message = result.getMessage();
						String code = result.getCode();
						LogHelper.i(TAG, "<getActivityDetail>--<onResponse>--" + 
								"服务器返回的JSon数据：  message = " + message);
						LogHelper.i(TAG, "<getActivityDetail>--<onResponse>--" + 
								"服务器返回的JSon数据：  code = " + code);
						LogHelper.i(TAG, "<getActivityDetail>--<onResponse>--" + 
								"服务器返回的JSon数据：  data = " + data);

						if ("1".equals(code)) {
							finish();
						} else if ("2".equals(code)) {
							complain(message);
						} else if ("3".equals(code)) {
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	/**
	 * The menu is hidden for ended parties. For a party that has not ended, it is shown only to
	 * participants; for other users it keeps whatever visibility it already had.
	 */
	private void showTitleButton(int state, String startTime) {
		if (state != 2) {
			if (mPartyDetail.isIsParticipated())
				mBtnMenu.setVisibility(View.VISIBLE);
		} else {
			mBtnMenu.setVisibility(View.GONE);
		}
		mBtnShare.setVisibility(View.VISIBLE);
	}

	// 0未开始 1进行中 2已结束 3已取消
	private void showPartyStatus(int state, boolean IsParticipated) {
		if (state == 0) {
			mTvState.setText(R.string.text_party_unstart);
			mTvState.setBackgroundResource(R.drawable.party_state_orange);
		} else if (state == 1) {
			mTvState.setText(R.string.text_party_start);
			mTvState.setBackgroundResource(R.drawable.party_state_green);
		} else if (state == 2) {
			mTvState.setText(R.string.text_party_end);
			mTvState.setBackgroundResource(R.drawable.party_state_red);
		} else if (state == 3) {
			mTvState.setText(R.string.text_party_cancel);
			mTvState.setBackgroundResource(R.drawable.party_state_grey);
		}
		mTvState.setVisibility(View.VISIBLE);

		if (IsParticipated) {
			mTvJoin.setText(R.string.text_is_join);
			mTvJoin.setBackgroundResource(R.drawable.party_join_blue);
		} else {
			mTvJoin.setText(R.string.text_not_join);
			mTvJoin.setBackgroundResource(R.drawable.party_state_grey);
		}
		mTvJoin.setVisibility(View.VISIBLE);
	}

	/**
	 * Joins the remark, the per-person fee and the total into one text, separated by CRLF, adding
	 * each part only when present or non-negative. Example: remark "Bring snacks", fee 50, total
	 * -1 gives two lines. The text always starts collapsed.
	 */
	private void showDetail(String detail, int fee, int total) {
		if (TextUtils.isEmpty(detail) && fee < 0 && total < 0) {
			mTvShort.setText(R.string.text_party_textnone);
			mTvShort.setVisibility(View.VISIBLE);
			mTvMore.setVisibility(View.GONE);
		} else {
			StringBuilder sb = new StringBuilder();
			if (!TextUtils.isEmpty(detail)) {
				sb.append(detail);
			}
			if (fee >= 0) {
				if (!TextUtils.isEmpty(sb.toString())) {
					sb.append("\r\n");
				}
				sb.append(getString(R.string.text_party_fee))
						.append("：")
						.append(String.format(
								getString(R.string.text_per_person), fee));
			}
			if (total >= 0) {
				if (!TextUtils.isEmpty(sb.toString())) {
					sb.append("\r\n");
				}
				sb.append(getString(R.string.text_total))
						.append("：")
						.append(String.format(getString(R.string.text_total_fee),
								total));
			}
			mTvShort.setVisibility(View.VISIBLE);
			mTvDetail.setVisibility(View.GONE);
			mIsExpand = false;
			mTvMore.setText(R.string.text_show_more);
			mTvShort.setText(sb.toString());
			mTvDetail.setText(sb.toString());
			// Posting defers the line count until after layout, when getLayout reflects the
			// wrapped text. The "more" toggle appears only at two or more lines.
			mTvShort.post(new Runnable() {
				@Override
				public void run() {
					int lineCount = mTvShort.getLayout().getLineCount();
					LogHelper.d(TAG, lineCount + "");
					if (lineCount >= 2) {
						mTvMore.setVisibility(View.VISIBLE);
					} else {
						mTvMore.setVisibility(View.GONE);
					}
				}
			});
		}

		// The total-fee row appears only to contacts on an ended party. A negative total shows the
		// not-edited label instead of an amount.
		if (mIsContact != 0 && mState == 2) {
			if (total < 0) {
				mTvTotal.setText(R.string.text_not_edit);
			} else {
				mTvTotal.setText(String.format(getString(R.string.text_total_fee), total));
			}
			mViewTotal.setVisibility(View.VISIBLE);
		} else {
			mViewTotal.setVisibility(View.GONE);
		}
	}

	private void showArriveStatus() {
		// Before the end it shows arrival progress. For example, 3 arrived of 8 members gives
		// 0.375, so the bar is set to 37. The empty check skips the division when there are no
		// members. Ended parties show the member summary instead.
		if (mState != 2) {
			mViewTotalMember.setVisibility(View.GONE);
			mViewArrive.setVisibility(View.VISIBLE);
			mTvArrive.setText(String.format(
					getString(R.string.text_total_member), mMembers.size()));
			mTvArriveNum.setText(String.format(
					getString(R.string.text_arrive_num),
					mPartyDetail.getArrivedCount()));
			if (!mMembers.isEmpty()) {
				float fp = mPartyDetail.getArrivedCount() / (float) mMembers.size();
				mProgress.setProgress((int) (fp * 100));
			}
		} else {
			mViewTotalMember.setVisibility(View.VISIBLE);
			mViewArrive.setVisibility(View.GONE);
		}
	}

	private void showContacts() {
		// At most the first two contact names are shown. The text views are hidden with INVISIBLE,
		// so they keep their space.
		if (mContacts != null && !mContacts.isEmpty()) {
			if (mContacts.size() < 2) {
				mTvContact1.setText(mContacts.get(0).NickName);
				mTvContact1.setVisibility(View.VISIBLE);
				mTvContact2.setVisibility(View.INVISIBLE);
			} else {
				mTvContact1.setText(mContacts.get(0).NickName);
				mTvContact1.setVisibility(View.VISIBLE);
				mTvContact2.setText(mContacts.get(1).NickName);
				mTvContact2.setVisibility(View.VISIBLE);
			}
		} else {
			mTvContact1.setVisibility(View.INVISIBLE);
			mTvContact2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Writes the start and end views and returns a "time" line that onDlgItemClick reuses in share
	 * text. When both times are empty, the not-decided text appears once and the end view is
	 * cleared.
	 */
	private String showTime(String start, String end) {
		String stime, etime;
		if (!TextUtils.isEmpty(start)) {
			stime = StringUtil.getTimeFormatTextForTripAdapter(start);
			mTvStartTime.setText(stime);
		} else {
			stime = getString(R.string.text_not_decide);
			mTvStartTime.setText(stime);
		}
		if (!TextUtils.isEmpty(end)) {
			etime = StringUtil.getTimeFormatTextForTripAdapter(end);
			mTvEndTime.setText(etime);
		} else {
			etime = getString(R.string.text_not_decide);
			mTvEndTime.setText(etime);
		}
		String time;
		if (TextUtils.isEmpty(start) && TextUtils.isEmpty(end)) {
			mTvStartTime.setText(R.string.text_not_decide);
			mTvEndTime.setText("");
			time = getString(R.string.text_party_time) + getString(R.string.text_not_decide);
		} else {
			time = getString(R.string.text_party_time) + stime + "--" + etime;
		}
		return time;
	}

	/**
	 * The landmark takes priority over the description. The navigation icon appears only when
	 * there is a place to navigate to. The returned "place" line is used in share text.
	 */
	private String showLocation(String landmark, String desc) {
		String loc;
		if (TextUtils.isEmpty(landmark)) {
			if (TextUtils.isEmpty(desc)) {
				loc = getString(R.string.text_not_decide);
				mTvLoc.setText(R.string.text_not_decide);
				mTvLoc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else {
				loc = desc;
				mTvLoc.setText(desc);
				mTvLoc.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_navi, 0);
			}
		} else {
			loc = landmark;
			mTvLoc.setText(landmark);
			mTvLoc.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_navi, 0);
		}
		return getString(R.string.text_party_place) + loc;
	}

	/**
	 * Non-contacts get the two-option member menu and contacts the four-option organiser menu.
	 * Ended parties get neither. The labels given here are replaced by setPopup before each
	 * showing.
	 */
	private void initPopup(int isContact, int state) {
		if (state != 2) {
			if (isContact == 0) {
				mTwoPopup = new TwoOptionsMenuPopupWindow(PartyDetailNewActivity.this,
						this, getString(R.string.text_party_join),
						getString(R.string.text_party_location), 0, 0);
			} else {
				mFourPopup = new FourOptionMenuPopupWindow(PartyDetailNewActivity.this,
						this, getString(R.string.text_party_edit),
						getString(R.string.text_party_tocancel),
						getString(R.string.text_party_location),
						getString(R.string.text_party_visibility), 0, 0, 0, 0);
			}
		}
	}

	/**
	 * For members, the first label offers join or leave, but becomes null while the party is in
	 * progress; the second label toggles location sharing. For organisers, the first label is edit
	 * before the start or end while in progress, then cancel, then the location toggle, with no
	 * fourth label.
	 */
	private void setPopup(int isContact, int state) {
		if (isContact == 0) {
			if (IsParticipated)
				first = getString(R.string.text_party_cancel_join);
			else
				first = getString(R.string.text_party_join);
			if (state == 1)
				first = null;
			if (ShowDistance)
				second = getString(R.string.text_party_cancel_location);
			else
				second = getString(R.string.text_party_location);
			if (mTwoPopup != null) {
				mTwoPopup.setText(first, second);
				mTwoPopup.showAsDropDown(mBtnMenu, -10, 0);
			}
		} else {
			if (state == 0) {
				first = getString(R.string.text_party_edit);
			} else if (state == 1) {
				first = getString(R.string.text_party_toend);
			}
			second = getString(R.string.text_party_tocancel);

			if (ShowDistance) {
				third = getString(R.string.text_party_cancel_location);
			} else {
				third = getString(R.string.text_party_location);
			}
			if (mFourPopup != null) {
				mFourPopup.setText(first, second, third, null);
				mFourPopup.showAsDropDown(mBtnMenu, -10, 0);
			}
		}
	}

	/**
	 * 计算GridView的列数
	 * 
	 * @return
	 */
	private int measureNum() {
		// Example: a 360 dp wide screen gives (360 - 30) / 46 = 7 columns.
		int width = ComUtilities.px2dp(this, ComUtilities.getWinSize(this).x);
		return (width - 30) / 46;
	}

	private void showBottom() {
		// Hidden for users who quit. Before the start, the bar shows join to non-participants and
		// arrival to participants. Once started or ended, it always shows arrival.
		if (isExit) {
			mViewBottom.setVisibility(View.GONE);
		} else {
			mViewBottom.setVisibility(View.VISIBLE);
			if (mState == 0) {
				if (IsParticipated) {
					mRlyJoin.setVisibility(View.GONE);
					mRlyArrive.setVisibility(View.VISIBLE);
				} else {
					mRlyJoin.setVisibility(View.VISIBLE);
					mRlyArrive.setVisibility(View.GONE);
				}
			} else {
				mRlyJoin.setVisibility(View.GONE);
				mRlyArrive.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setMsgCount() {
		// Works only while the bottom bar is visible. Counts above 99 show a capped label: 120
		// shows the cap, 5 shows "5", and 0 or an unknown group hides the badge.
		if (mViewBottom.getVisibility() == View.VISIBLE) {
			MyGroupsDao groupDao = mMyGroupsImpl.getMyGroupByGroupIMId(mGroupId);
			if (groupDao != null) {
				if (groupDao.getMsgCount() > 99) {
					mTvMsgBottom.setText(R.string.text_msg_99);
					mTvMsgBottom.setVisibility(View.VISIBLE);
				} else if (groupDao.getMsgCount() > 0) {
					mTvMsgBottom.setText(groupDao.getMsgCount() + "");
					mTvMsgBottom.setVisibility(View.VISIBLE);
				} else {
					mTvMsgBottom.setVisibility(View.GONE);
				}
			} else {
				mTvMsgBottom.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取活动相册
	 * 
	 * @param activityId
	 */
	private void getActivityAlbum(final int activityId) {
		// The count label shows the full number returned, while the strip holds at most pageCount
		// photos. For example, 35 photos show "35" with 20 thumbnails. The adapter is created on
		// the first success and notified afterwards. Code "2" is ignored silently.
		String url = "https://api.party.example/v1_1_0/api/Activity/GetActivityAlbum";
		JSONObject json = RequestJson.getActivityAlbumJson(activityId, 0, 0);
		Type type = new TypeToken<BaseResult<List<PartyPhoto>>>() {
		}.getType();
		ZAINARRequest<BaseResult<List<PartyPhoto>>> request = new ZAINARRequest<BaseResult<List<PartyPhoto>>>(
				this, Request.Method.POST, url, json.toString(), type, false,
				new Response.Listener<BaseResult<List<PartyPhoto>>>() {
					@Override
					public void onResponse(BaseResult<List<PartyPhoto>> result) {
						List<PartyPhoto> data = result.getData();
						String message = result.getMessage();
						String code = result.getCode();
						if ("1".equals(code)) {
							if (data != null) {
								mTvPhotoNum.setText("（"
										+ String.format(getString(R.string.text_party_photo_num),
												data.size()) + "）");
								mPartyPhotoList.clear();
								if (data.size() > pageCount) {
									mPartyPhotoList.addAll(data.subList(0, pageCount));
								} else {
									mPartyPhotoList.addAll(data);
								}
								if (mAlbumAdapter == null) {
									mAlbumAdapter = new PartyDetailAlbumAdapter(
											mPartyPhotoList, PartyDetailNewActivity.this);
									mAlbumAdapter.setOnItemClickListener(PartyDetailNewActivity.this);
									mRvPhoto.setAdapter(mAlbumAdapter);
								} else {
									mAlbumAdapter.notifyDataSetChanged();
								}
							}
						} else if (!"2".equals(code)) {
							if ("3".equals(code)) {
								cleanData();
								toActivityClearAll(LoginActivity.class, null);
							} else {
								complain(getString(R.string.toast_unknown_error));
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	/**
	 * 获取活动详情
	 * 
	 * @param activityId
	 */
	private void getActivityDetail(final int activityId) {
		// Refreshes all page state from the server. Field assignments come before the view
		// updates, because showDetail, initPopup, showArriveStatus and showBottom read mState,
		// mIsContact, mMembers and isExit. It runs on create, after an edit and after a join
		// change.
		showProgressDialog("", "");
		String url = "https://api.party.example/v1_1_0/api/Activity/GetActivityDetail";
		JSONObject json = RequestJson.getActivityDetailJson(activityId);
		Type type = new TypeToken<BaseResult<PartyDetail>>() {
		}.getType();
		ZAINARRequest<BaseResult<PartyDetail>> request = new ZAINARRequest<BaseResult<PartyDetail>>(
				this, Request.Method.POST, url, json.toString(), type, false,
				new Response.Listener<BaseResult<PartyDetail>>() {
					@Override
					public void onResponse(BaseResult<PartyDetail> result) {
						dismissProgressDialog();
						String message = result.getMessage();
						String code = result.getCode();
						PartyDetail data = result.getData();
						dismissProgressDialog();
						if ("1".equals(code)) {
							if (data != null) {
								mPartyDetail = data;
								// Opened from a notification by a user who has already quit: a
								// dialog says they no longer have access.
								if (mIsFromNotification) {
									if (data.isIsQuitted()) {
										showSureDialog(
												getString(R.string.dialog_no_party_right), true);
									}
								}
								// The member adapter keeps the first list, so later loads refill it.
								if (mMembers == null) {
									mMembers = data.getParticipants();
								} else {
									mMembers.clear();
									mMembers.addAll(data.getParticipants());
								}
								IsParticipated = data.isIsParticipated();
								ShowDistance = data.isShowDistance();
								mState = data.getActivityState();// 0未开始 1进行中 2已结束 3已取消
								isExit = data.isIsQuitted();
								mGroupId = data.getGroupId();
								mActivityName = data.getActivityName();
								mVisivility = data.getVisibility();
								mDetail = data.getRemark();
								mFee = (int) data.getEstimatedFeePerPerson();
								mTotal = (int) data.getTotalFee();
								if (mState == 3) {
									mState = 2;// 已取消的活动按已结束处理
								}
								mContacts = data.getmContacts();
								// mIsContact is only ever set to 1 here; the user counts as a
								// contact if any listed contact has their id.
								if (mContacts != null && !mContacts.isEmpty()) {
									for (Contact contact : mContacts) {
										if (contact.Id == mId) {
											mIsContact = 1;
										}
									}
								}
								showTitleButton(mState, data.getStartTime());
								initPopup(mIsContact, mState);

								mTvPartyname.setText(mActivityName);
								showPartyStatus(data.getActivityState(), IsParticipated);
								if (!TextUtils.isEmpty(data.getPoster())) {
									mPosterUrl = data.getPoster();
									ImageHelper.loadPhoto(PartyDetailNewActivity.this,
											"https://api.party.example/v1_1_0/" + data.getPoster(), mIvPoster);
								}
								showDetail(mDetail, mFee, mTotal);
								showLocation(data.getLandmark(), data.getLocationDesc());
								showContacts();
								mTvJoinNum.setText(mMembers.size() + "");

								showTime(data.getStartTime(), data.getEndTime());

								if (isExit) {
									mTvGroupName.setText(data.getGroupName()
											+ getString(R.string.text_party_exit));
								} else {
									mTvGroupName.setText(data.getGroupName());
								}

								// The grid width is fixed when the adapter is first created: count
								// * 36 dp plus 10 dp for each gap. For example, 5 members give 180
								// + 40 = 220 dp. Later loads only notify the adapter, leaving the
								// width unchanged.
								if (mMemberAdapter == null) {
									if (mState == 0) {
										mMemberAdapter = new DetailMemberAdapter(mMembers,
												PartyDetailNewActivity.this, measureNum(),
												false, mId);
									} else {
										mMemberAdapter = new DetailMemberAdapter(mMembers,
												PartyDetailNewActivity.this, measureNum(),
												false, mId);
									}
									ViewGroup.LayoutParams p = mGvMember
											.getLayoutParams();
									p.width = ComUtilities
											.dp2px(PartyDetailNewActivity.this,
													(mMemberAdapter.getCount() * 36)
															+ ((mMemberAdapter
																	.getCount() - 1) * 10));
									mGvMember.setLayoutParams(p);
									mGvMember.setAdapter(mMemberAdapter);
								} else {
									mMemberAdapter.notifyDataSetChanged();
								}
								mTvMemberNum.setText(String.format(
										getString(R.string.text_member_num), mMembers.size()));
								
								showArriveStatus();
								showBottom();
								// Without a group id there is no chat to count, so the badge
								// lookup is skipped.
								if (!TextUtils.isEmpty(mGroupId)) {
									setMsgCount();
								}
							}
						} else if ("2".equals(code)) {
							complain(message);
						} else if ("3".equals(code)) {
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	private void partyShare() {
		// The target list is built once. The QR code (id 4) is always offered, WeChat chat and
		// moments (ids 1 and 2) only when that app is installed, and Weibo (id 3) only when its
		// app is installed.
		if (mRvDlg == null) {
			logos.clear();
			logos.add(new FormLogo(R.drawable.ic_code, getString(R.string.title_qrcode),
					4));
			if (ComUtilities.checkApp(this, "com.tencent.mm")) {
				logos.add(new FormLogo(R.drawable.ic_wechat, getString(R.string.text_wechat),
						1));
				logos.add(new FormLogo(R.drawable.ic_wechat_circle, getString(R.string.text_wechat_moments),
						2));
			}
			if (ComUtilities.checkApp(this, "com.sina.weibo")) {
				logos.add(new FormLogo(R.drawable.ic_sina_weibo, getString(R.string.text_sina),
						3));
			}
			mRvDlg = new RecyclerviewDialog(this, logos);
			mRvDlg.setOnItemClickListener(this);
		}
		if (!mRvDlg.isShowing()) {
			mRvDlg.showAtLocation((View) findViewById(R.id.ly_party_detail),
					Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
		}
	}

	private void accept() {
		// Processes the invitation message mMsgId. On success, this screen returns mPosition with
		// RESULT_OK and closes.
		String url = "https://api.party.example/v1_1_0/api/Message/ProcessMessage";
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		JSONObject json = RequestJson.getDealValidationMSG(14, mMsgId, 1);
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(
				this, Request.Method.POST, url, json.toString(), type, false,
				new Response.Listener<BaseResult<String>>() {
					@Override
					public void onResponse(BaseResult<String> result) {
						String message = result.getMessage();
						String code = result.getCode();
						if ("1".equals(code)) {
							Intent intent = new Intent();
							intent.putExtra("position", mPosition);
							setResult(RESULT_OK, intent);
							finish();
						} else if ("2".equals(code)) {
							complain(message);
						} else if ("3".equals(code)) {
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	@Override
	public void onItemClick(View view, int position) {// 相册中图片点击
		if (position == 0) {
			if (IsParticipated && !isExit) {
				doUpdatePhoto();
			}
		} else {
			Intent intenPhoto = new Intent(this, PartyAlbumActivity.class);
			Bundle b = new Bundle();
			b.putInt("activity_id", mActivityId);
			if (IsParticipated && !isExit) {
				b.putBoolean("has_right", true);
			} else {
				b.putBoolean("has_right", false);
			}
			intenPhoto.putExtras(b);
			startActivityForResult(intenPhoto, REQ_ALBUM);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {// 参与者图片点击
		// Tapping any member cell opens the full participant list, not the tapped member.
		if (parent == mGvMember) {
			if (mPartyDetail != null) {
				toPartyUserActivity(mPartyDetail.getParticipants(), mActivityId);
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which indexes mListContact, matching the names the call dialog was given. ACTION_DIAL
		// only opens the dialer with the number filled in.
		if (mListContact.size() > which) {
			Contact contact = mListContact.get(which);
			if (mLDialog != null) {
				mLDialog.dismiss();
			}
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri
					.parse("tel:" + contact.Cellphone));
			startActivity(intent);
		}
	}

	private void doUpdatePhoto() {
		// The popup is created once, and its taps go to PhotoOnClick.
		if (mPopWinSelectPhoto == null) {
			mPopWinSelectPhoto = new SelectPopupWindow(PartyDetailNewActivity.this,
					PhotoOnClick, getString(R.string.text_camera),
					getString(R.string.text_album), getString(R.string.text_cancel));
		}

		mPopWinSelectPhoto.showAtLocation((View) findViewById(R.id.ly_party_detail),
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
	}

	private View.OnClickListener PhotoOnClick = new View.OnClickListener() {
		// The first option takes a photo with the camera. The second opens the picker with its
		// camera hidden, and its result returns under code 4030.
		@Override
		public void onClick(View v) {
			mPopWinSelectPhoto.dismiss();
			switch (v.getId()) {
			case R.id.tv_first_option:
				photo();
				break;
			case R.id.tv_second_option:
				Intent selectPic = new Intent(PartyDetailNewActivity.this,
						PhotoPickerActivity.class);
				selectPic.putExtra("is_show_camera",
						false);
				selectPic
						.putExtra("select_mode",
								1);
				PartyDetailNewActivity.this.startActivityForResult(
						selectPic, 4030);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Names the file by the current millisecond in the temp image directory, and only when
	 * external storage is mounted. Otherwise photoFile keeps any value it already held, and the
	 * camera starts only if that is non-null. Any exception is printed and swallowed.
	 */
	private void photo() {
		try {
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			String sdcardState = Environment.getExternalStorageState();
			String sdcardPathDir = FileUtil.TEMP_IMAGE;
			// 检测sd是否可用
			if (TextUtils.equals(sdcardState, Environment.MEDIA_MOUNTED)) {
				File fileDir = new File(sdcardPathDir);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				path = sdcardPathDir + System.currentTimeMillis() + ".JPEG";
				photoFile = new File(path);
			}

			if (photoFile != null) {
				Uri mImageCaptureUri = Uri.fromFile(photoFile);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						mImageCaptureUri);
				startActivityForResult(openCameraIntent, 4002);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compresses and encodes one file, then posts it with the session token. Each success deletes
	 * that photo's local row and uploads the next. For three photos, positions 0, 1 and 2 are
	 * sent; at 3 the progress dialog closes and the album reloads. Any failure stops the chain,
	 * leaving the remaining rows for the next hasPhotoToUpload.
	 */
	private void upLoadPhotoSome(String path) {
		Bitmap bitmap = mResizer.compress(new File(path), mPicQuality);
		String photo = StringUtil.bitmaptoString(bitmap, mPicQuality);
		JSONObject json = RequestJson.getUploadActivityPhotoJson(mActivityId, photo);
		HttpManager.sendPost("https://api.party.example/v1_1_0/api/Activity/UploadActivityPhoto",
				getConfig().getToken(), json.toString(),
				new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						Gson gson = new GsonBuilder().serializeNulls().create();
						Type type = new TypeToken<BaseResult<UpdateUserInfoResult>>() {
						}.getType();
						BaseResult<Boolean> entity = gson.fromJson(result, type);
						if (entity != null) {
							// The code string is converted to an int to drive the switch; code 2
							// means the album is full.
							switch (Integer.valueOf(entity.getCode())) {
							case 1:
								if (photos.size() != 0) {
									mPartyPhotoImpl.deletePhotoById(photos
											.get(mPhotoListPosition).getId());
									mPhotoListPosition += 1;
									if (mPhotoListSize != mPhotoListPosition) {
										upLoadPhotoSome(photos.get(
												mPhotoListPosition)
												.getImgPath());
									} else {
										dismissProgressDialog();
										getActivityAlbum(mActivityId);
									}
								}
								break;
							case 2:
								dismissProgressDialog();
								complain(getString(R.string.toast_ablum_full_error));
								break;
							case 3:
								dismissProgressDialog();
								cleanData();
								toActivityClearAll(LoginActivity.class, null);
								break;
							default:
								dismissProgressDialog();
								complain(getString(R.string.toast_unknown_error));
								break;
							}
						} else {
							dismissProgressDialog();
							complain(getString(R.string.toast_unknown_error));
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						dismissProgressDialog();
						complain(R.string.toast_no_connect);
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onFinished() {
					}
				});

	}

	/**
	 * Uploads the one camera photo, with no local row to delete. Newlines are stripped from the
	 * encoded image before it goes into the JSON body. On code 1 the album reloads; code 2 does
	 * nothing further.
	 */
	private void upLoadPhotoSingle(String path) {
		Bitmap bitmap = mResizer.compress(new File(path), mPicQuality);
		String photo = StringUtil.bitmaptoString(bitmap, mPicQuality).replace("\n", "");
		JSONObject json = RequestJson.getUploadActivityPhotoJson(mActivityId, photo);
		HttpManager.sendPost("https://api.party.example/v1_1_0/api/Activity/UploadActivityPhoto",
				getConfig().getToken(), json.toString(),
				new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						dismissProgressDialog();
						Gson gson = new GsonBuilder().serializeNulls().create();
						Type type = new TypeToken<BaseResult<UpdateUserInfoResult>>() {
						}.getType();
						BaseResult<Boolean> entity = gson
								.fromJson(result, type);
						if (entity != null) {
							switch (Integer.valueOf(entity.getCode())) {
							case 1:
								getActivityAlbum(mActivityId);
								break;
							case 2:
								break;
							case 3:
								cleanData();
								toActivityClearAll(LoginActivity.class, null);
								break;
							default:
								complain(getString(R.string.toast_unknown_error));
								break;
							}
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						dismissProgressDialog();
						complain(R.string.toast_no_connect);
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onFinished() {
					}
				});
	}

	@Override
	public void onDlgItemClick(View view, int position) {
		mRvDlg.dismiss();
		if (position < logos.size()) {
			FormLogo formlogo = logos.get(position);
			// Without a poster path, the share helpers get a null icon URL.
			String iconUrl = mPosterUrl == null ? null : "https://api.party.example/v1_1_0/" + mPosterUrl;
			String url = "";
			if (!TextUtils.isEmpty(mConfig.partyUrl) && mShareKeyDao != null) {
				url = String.format(mConfig.partyUrl, mActivityId + "", mShareKeyDao.shareKey);
			}
			StringBuilder desSB = new StringBuilder();
			desSB.append(mActivityName).append("\n")
					.append(showTime(mPartyDetail.getStartTime(),
							mPartyDetail.getEndTime()))
					.append("\n")
					.append(showLocation(mPartyDetail.getLandmark(),
							mPartyDetail.getLocationDesc()));
			switch (formlogo.id) {
			case 1:
				ComUtilities.weiChatShare(this, mWxApi, 1,
						102, iconUrl, url,
						mPartyDetail.getGroupName() + getString(R.string.text_group),
						desSB.toString());
				break;
			case 2:
				ComUtilities.weiChatShare(this, mWxApi,
						2,
						102, iconUrl, url,
						mPartyDetail.getGroupName() + getString(R.string.text_group),
						desSB.toString());
				break;
			case 3:
				ComUtilities.shareWeibo(this, mWBApi, 102,
						iconUrl, url,
						mPartyDetail.getGroupName() + getString(R.string.text_group),
						desSB.toString(), mActivityName);
				break;
			case 4:
				Intent intent = new Intent(this, UserQRCodeActivity.class);
				intent.putExtra("qrcode_type", UserQRCodeActivity.TYPE_PARTY);
				intent.putExtra("extra_party_detail", mPartyDetail);
				intent.putExtra("activity_id", mActivityId);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onPositiveClick(ListContent content) {
		if (content != null) {
			mVisivility = content.id;
			setPartyVisibility(0, mActivityId, content.id);
		}
	}

	/** 滑动监听 */
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Fades the title bar in over the poster's height. Example: with mHeight 540 and y = 270,
		// the alpha is 127. Past the poster, the bar keeps its last colour and the title shows the
		// party name.
		if (y <= mHeight) {
			float scale = (float) y / mHeight;
			float alpha = (255 * scale);
			mRlyTitle.setBackgroundColor(Color.argb((int) alpha, 62, 68, 79));
			mTvTitle.setText("");
		} else {
			mTvTitle.setText(mActivityName);
		}
	}

}
