/*
 * Shows one party's details and lets the user join, share their location, edit, end or cancel it,
 * depending on their role. onCreate reads the launch extras and sends three POST requests: detail,
 * album capacity and the first album page. The detail response fills the fields that the rest of
 * the screen reads: IsParticipated, ShowDistance, mState, mIsContact, mContacts and mGroupId.
 * Those fields decide which button and popup appear and what each click does. Menu actions send
 * setting updates and re-fetch the detail, and child screens report back through onActivityResult.
 * A broadcast receiver, live between onStart and onStop, keeps the unread-message badge current.
 */
package com.fensano.zainar.activity.partygroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LegalPrivisonsActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.adapter.AlbumAdapter;
import com.fensano.zainar.adapter.NoScrollGridForPartyDetail;
import com.fensano.zainar.db.dao.MyGroupsDao;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.AcceptFriendInvitationResult;
import com.fensano.zainar.net.pojo.AlbumCapacity;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Contact;
import com.fensano.zainar.net.pojo.Participant;
import com.fensano.zainar.net.pojo.PartyDetail;
import com.fensano.zainar.net.pojo.PartyPhoto;
import com.fensano.zainar.util.ComUtilities;
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.HorizontalListView;
import com.fensano.zainar.widget.NoScrollGridView;
import com.fensano.zainar.widget.ThreeOptionMenuPopupWindow;
import com.fensano.zainar.widget.TwoButtonDialog;
import com.fensano.zainar.widget.TwoOptionsMenuPopupWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PartyDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final String TAG = "PartyDetailActivity";
	/**
	 * Request codes for the edit, total-fee and album screens, matched in onActivityResult to
	 * decide what to refresh.
	 */
	public static final int REQ_EDIT = 100;
	public static final int REQ_TOTAL = 101;
	public static final int REQ_ALBUM = 102;

	private TextView mTitle;
	private ImageButton mTitleBtn;
	private TextView mTvState;
	private TextView mTvJoin;
	private ImageView mIvPoster;
	private TextView mTvPartyName;
	private TextView mTvPublicName;
	private TextView mTvTime;
	private TextView mTvLocation;
	private TextView mTvContact1;
	private TextView mTvContact2;
	private View mLine;
	private TextView mTvGroupname;
	private TextView mTvMemberNum;
	private NoScrollGridForPartyDetail mMemberAdapter;
	private NoScrollGridView mGrid;
	private List<Participant> mMembers;
	private TextView mTvPhotoNum;
	private HorizontalListView mLvPhoto;
	private TextView mTvDetailTxt;
	private TextView mTvDetail;
	private TextView mTvFeeTxt;
	private TextView mTvFee;
	private TextView mTvTotalTxt;
	private TextView mTvTotal;
	private Button mBtnJoin;
	private ImageButton mSndRightBtn;

	private ImageButton mBtnMessage;
	private TextView mTvMsgCount;

	private TwoOptionsMenuPopupWindow mTwoPopup;
	private ThreeOptionMenuPopupWindow mThreePopup;

	/**
	 * Labels chosen by setPopup each time the title menu opens, then pushed into the two- or
	 * three-option popup.
	 */
	private String first;
	private String second;
	private String third;
	/**
	 * Tells the pending update response which setting changed: 1 means participation and 2 means
	 * the share-distance flag. Click handlers must set it before calling updateActivityDetail.
	 */
	private int step;
	/**
	 * Negative fee and total mean "no value", and showDetail renders a placeholder for them. The
	 * detail response overwrites both with truncated server values.
	 */
	private int mFee = -1;
	private int mTotal = -1;
	private String mDetail;
	/**
	 * How many member avatars the grid shows, computed once from screen width by measureNum.
	 */
	private int showMemberNum;
	/**
	 * List position of the invitation that opened this screen, returned unchanged to the caller
	 * when accept succeeds.
	 */
	private int mPosition = -1;
	/**
	 * When true, the join button accepts the invitation message (mMsgId) instead of sending a
	 * participation update.
	 */
	private boolean mNotAccept;
	private int mMsgId;
	private boolean mIsFromNotification;
	/**是否已经参加*/
	private boolean IsParticipated;
	/**是否在本次活动中公开行程*/
	private boolean ShowDistance;
	/**活动的状态(0:未开始(或称为可写入状态); 1:进行中; 2:已结束（即已经终结）) */
	private int mState;
	/**
	 * Becomes 1 when the logged-in user's id matches any contact in the detail response, and stays
	 * 1 for the life of the screen. A value of 1 selects the organiser's three-option menu and the
	 * total-fee row.
	 */
	private int mIsContact = 0;

	private View mViewTotal;
	private TextView mTvTotalArrow;

	private View mViewMember;
	private View mViewPhoto;
	private AlbumAdapter mAlbumAdapter;
	/**
	 * Shared with AlbumAdapter. Each album response clears and refills this same list, so the
	 * adapter only needs notifyDataSetChanged.
	 */
	private List<PartyPhoto> mPartyPhotoList = new ArrayList<PartyPhoto>();

	private TwoButtonDialog mDialog;
	private int mId;
	private List<Contact> mContacts;
	private PartyDetail mPartyDetail;
	/**
	 * Page size for album requests; the screen always asks for page 0.
	 */
	private int pageCount = 20;
	/**
	 * Mirrors the detail's quitted flag. It hides the chat button, marks the group name and
	 * withholds album rights.
	 */
	private boolean isExit = false;
	private String mGroupId;
	private TextView mTvStory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_detail);
		// mActivityId is inherited from BaseActivity. With no bundle it keeps its default, and the
		// requests below still go out with that id.
		Bundle bundle = getBundle();

		if (bundle != null) {
			mActivityId = bundle.getInt("activity_id");
			mIsFromNotification = bundle.getBoolean("extra_from_notification");
			mPosition = bundle.getInt("position");
			mNotAccept = bundle.getBoolean("key_not_accept");
			mMsgId = bundle.getInt("key_msg_id");
		}
		mId = getConfig().getId();
		// Views must exist before the requests are sent, because every response writes straight
		// into them.
		initView();
		initImageUtil();
		// Computed before the detail request, so the member grid can be trimmed when the response
		// arrives.
		showMemberNum = measureNum();
		getActivityDetail(mActivityId);
		getAlbumCapacity(mActivityId);
		getActivityAlbum(mActivityId, 0, pageCount);

		// Giving the poster focus makes the screen open on the poster rather than on a lower
		// focusable view.
		mIvPoster.setFocusable(true);
		mIvPoster.setFocusableInTouchMode(true);
		mIvPoster.requestFocus();
	}

	/**
	 * Chooses between the join button and the title menu. Example: not joined, not a contact,
	 * state 0 shows join and hides the menu. State 2 (ended, or cancelled after mapping) hides
	 * both. Any other combination shows only the menu.
	 */
	private void showBtn(boolean IsParticipated, int IsContact, int mState) {
		if (!IsParticipated && IsContact == 0 && mState == 0) {
			mBtnJoin.setVisibility(View.VISIBLE);
			mTitleBtn.setVisibility(View.INVISIBLE);
		} else if (mState == 2) {
			mBtnJoin.setVisibility(View.GONE);
			mTitleBtn.setVisibility(View.INVISIBLE);
		} else {
			mBtnJoin.setVisibility(View.GONE);
			mTitleBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Ended parties get no popup. A non-contact gets join/location options, and a contact gets
	 * edit/cancel/location. Each detail response builds a new popup, replacing the old one.
	 */
	private void initPopup(int IsContact, int mState) {
		if (mState != 2) {
			if (IsContact == 0) {
				mTwoPopup = new TwoOptionsMenuPopupWindow(this, this, getString(R.string.text_party_join),
						getString(R.string.text_party_location), 0, 0);
			} else {
				mThreePopup = new ThreeOptionMenuPopupWindow(this, this, getString(R.string.text_party_edit),
						getString(R.string.text_party_tocancel), getString(R.string.text_party_location), 0, 0, 0);
			}
		}
	}

	private void setPopup(int IsContact, int mState) {
		// For a non-contact, each label offers the opposite of the current flag. Example:
		// IsParticipated true gives "cancel join", and ShowDistance false gives "share location".
		if (IsContact == 0) {
			if (IsParticipated) {
				first = getString(R.string.text_party_cancel_join);
			} else {
				first = getString(R.string.text_party_join);
			}
			if (ShowDistance) {
				second = getString(R.string.text_party_cancel_location);
			} else {
				second = getString(R.string.text_party_location);
			}
			if (mTwoPopup != null) {
				mTwoPopup.setText(first, second);
				mTwoPopup.showAsDropDown(mTitleBtn, -10, 10);
			}
		} else {
			// For a contact, the first option is edit before the party starts (state 0) and end
			// while it runs (state 1). onClick dispatches on the same mState.
			if (mState == 0) {
				first = getString(R.string.text_party_edit);
			} else if (mState == 1) {
				first = getString(R.string.text_party_toend);
			}
			second = getString(R.string.text_party_tocancel);
			if (ShowDistance) {
				third = getString(R.string.text_party_cancel_location);
			} else {
				third = getString(R.string.text_party_location);
			}
			if (mThreePopup != null) {
				mThreePopup.setText(first, second, third);
				// The two popups use different x offsets (-30 here, -10 above) against the title
				// button.
				mThreePopup.showAsDropDown(mTitleBtn, -30, 10);
			}
		}
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitleBtn = (ImageButton) findViewById(R.id.ibtn_title_menu);
		mTitleBtn.setOnClickListener(this);
		mSndRightBtn = (ImageButton) findViewById(R.id.ibtn_title_uploading);
		mSndRightBtn.setImageResource(R.drawable.ic_bg_state_doing);
		mSndRightBtn.setOnClickListener(this);
	    mTvState = (TextView) findViewById(R.id.tv_state_party_detail);
		mTvJoin = (TextView) findViewById(R.id.tv_join_party_detail);

		mIvPoster = (ImageView) findViewById(R.id.poster_party_detail);
		ViewGroup.LayoutParams params = mIvPoster.getLayoutParams();
		// The poster spans the screen width at a 3:2 ratio. Example: 1080 px wide gives a height
		// of 1080*2/3 = 720 px.
		params.width = ComUtilities.getWinSize(this).x;
		params.height = params.width * 2 / 3;
		mIvPoster.setLayoutParams(params);
		mTvPartyName = (TextView) findViewById(R.id.tv_name_activity_party_detail);
		mTvPublicName = (TextView) findViewById(R.id.tv_public_activity_party_detail);
		mTvTime = (TextView) findViewById(R.id.tv_time_activity_party_detail);
		mTvLocation = (TextView) findViewById(R.id.tv_loc_activity_party_detail);
		mTvLocation.setOnClickListener(this);
		mTvContact1 = (TextView) findViewById(R.id.tv_contact1_activity_party_detail);
		mTvContact1.setOnClickListener(this);
		mLine = findViewById(R.id.line_activity_party_detail);
		mTvContact2 = (TextView) findViewById(R.id.tv_contact2_activity_party_detail);
		mTvContact2.setOnClickListener(this);
		mTvGroupname = (TextView) findViewById(R.id.tv_group_activity_party_detail);
		mTvMemberNum = (TextView) findViewById(R.id.tv_personnum_activity_party_detail);
		mGrid = (NoScrollGridView) findViewById(R.id.gv_party_detail_member);
		mGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGrid.setOnItemClickListener(this);
		mTvPhotoNum = (TextView) findViewById(R.id.tv_photonum_activity_party_detail);
		mLvPhoto = (HorizontalListView) findViewById(R.id.lv_photo_activity_party_detail);
		mLvPhoto.setOnItemClickListener(this);
		mTvDetailTxt = (TextView) findViewById(R.id.tv_public_text);
		mTvDetail = (TextView) findViewById(R.id.text_party_detail);
		mTvFeeTxt = (TextView) findViewById(R.id.tv_fee_text);
		mTvFee = (TextView) findViewById(R.id.text_party_fee);
		mTvTotalTxt = (TextView) findViewById(R.id.text_total);
		mTvTotal = (TextView) findViewById(R.id.text_total_fee);

		mBtnJoin = (Button) findViewById(R.id.btn_join);
		mBtnJoin.setOnClickListener(this);

		mViewTotal = findViewById(R.id.rl_party_total);
		mViewTotal.setOnClickListener(this);

		mTvTotalArrow = (TextView) findViewById(R.id.tv_total_arrow);

		mViewMember = findViewById(R.id.ly_member);
		mViewMember.setOnClickListener(this);
		mViewPhoto = findViewById(R.id.ly_photo);
		mViewPhoto.setOnClickListener(this);
		
		mBtnMessage = (ImageButton) findViewById(R.id.btn_message);
		mBtnMessage.setOnClickListener(this);
		mTvMsgCount = (TextView) findViewById(R.id.tv_count);

		mTvStory = (TextView) findViewById(R.id.tv_story);
		mTvStory.setOnClickListener(this);

	}
	
	private void setMsgCount() {
		// Looks up the locally stored group by its chat id. With no stored group, or a count of 0
		// or less, the badge is hidden. Example: a count of 150 shows the capped text resource,
		// and 5 shows "5".
		MyGroupsDao myGroupsDao = mMyGroupsImpl.getMyGroupByGroupIMId(mGroupId);
		if (myGroupsDao != null) {
			if (myGroupsDao.getMsgCount() > 99) {
				mTvMsgCount.setText(R.string.text_msg_99);
				mTvMsgCount.setVisibility(View.VISIBLE);
			} else if ((myGroupsDao.getMsgCount())>0) {
				mTvMsgCount.setText(myGroupsDao.getMsgCount()+"");
				mTvMsgCount.setVisibility(View.VISIBLE);
			} else {
				mTvMsgCount.setVisibility(View.GONE);
			}
		}else{
			mTvMsgCount.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_EDIT) {
			if (resultCode == RESULT_OK) {
				// Only a confirmed edit triggers a full reload of the detail.
				getActivityDetail(mActivityId);
			}
		} else if (requestCode == REQ_TOTAL) {
			if (resultCode == RESULT_OK) {
				// Takes the new total from the total-fee screen, with 0 if the extra is missing,
				// and redraws from cached values without a network call.
				mTotal = data.getIntExtra("extra_party_total", 0);
				showDetail(mDetail, mFee, mTotal);
			}
		} else if (requestCode == REQ_ALBUM) {
			// The album branch ignores resultCode. It refreshes the photo count and the first page
			// only when the album screen set the update flag.
			if (data != null) {
				boolean is_update = data.getBooleanExtra("key_party_album", false);
				if (is_update) {
					getAlbumCapacity(mActivityId);
					getActivityAlbum(mActivityId, 0, pageCount);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// BaseActivity gets the click first; this switch then handles this screen's own view ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ly_member:
			if (mPartyDetail != null) {
				toPartyUserActivity(mPartyDetail.getParticipants(), mActivityId);
			}
			break;
		case R.id.ly_photo:
			Intent intent = new Intent(this, PartyAlbumActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("activity_id", mActivityId);
			// Album editing rights go only to a participant who has not quit the party.
			// onItemClick applies the same rule.
			if (IsParticipated && !isExit) {
				bundle.putBoolean("has_right", true);
			} else {
				bundle.putBoolean("has_right", false);
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, REQ_ALBUM);
			break;
		case R.id.tv_story:
			if (mPartyDetail != null) {
				String url = mPartyDetail.getStoryUrl();
				Intent storyIntent = new Intent(PartyDetailActivity.this, LegalPrivisonsActivity.class);
				storyIntent.putExtra("key_story_url", url);
				// The story screen always receives the URL, and is also told explicitly when that
				// URL is empty.
				if (TextUtils.isEmpty(mPartyDetail.getStoryUrl())) {
					storyIntent.putExtra("key_story_empty", true);
				}
				storyIntent.putExtra("key_is_story", true);
				startActivity(storyIntent);
			}
			break;
		case R.id.tv_loc_activity_party_detail:
			// Opens the map only when a landmark or location description exists. These are the
			// same cases in which the detail response draws the forward arrow.
			if (mPartyDetail != null && !(TextUtils.isEmpty(mPartyDetail.getLandmark())&&TextUtils.isEmpty(mPartyDetail.getLocationDesc()))) {
				Bundle bundlePlace = new Bundle();
				bundlePlace.putDouble("map_latitude", mPartyDetail.getLatitude());
				bundlePlace.putDouble("map_longitude", mPartyDetail.getLongitude());
				bundlePlace.putString("map_name", mPartyDetail.getLandmark());
				toActivity(PartyMapActivity.class, bundlePlace);
			}
			break;
		case R.id.tv_contact1_activity_party_detail:
			// Dials the contact's cellphone only when the contact is someone else. showContacts
			// draws the call icon on the same condition.
			if (mContacts.get(0).Id != mId) {
				Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mContacts.get(0).Cellphone));
				startActivity(intent1);
			}
			break;
		case R.id.tv_contact2_activity_party_detail:
			if (mContacts.get(1).Id != mId) {
				Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mContacts.get(1).Cellphone));
				startActivity(intent2);
			}
			break;
		case R.id.rl_party_total:
			if (mPartyDetail != null) {
				Intent intent3 = new Intent(this, TotalFeeActivity.class);
				intent3.putExtra("activity_id", mActivityId);
				// Passes the locally edited total if one exists (mTotal is not -1), otherwise the
				// server total; both fee values are truncated to int.
				intent3.putExtra("extra_party_total", mTotal == -1 ? (int) mPartyDetail.getTotalFee() : mTotal); // 总费用
				intent3.putExtra("party_detail_money", (int) mPartyDetail.getEstimatedFeePerPerson()); // 预估的每人费用
				startActivityForResult(intent3, REQ_TOTAL);
			}
			break;
		case R.id.btn_join:
			// A user reached through an invitation message accepts that message. Anyone else
			// directly requests participation with location sharing on (1, 1).
			if (!mNotAccept) {
				step = 1;
				updateActivityDetail(1, 1);
			} else {
				accept();
			}
			break;
		case R.id.btn_message:
			if(mPartyDetail!= null){
				ComUtilities.startChatGroup(this, mGroupId, mPartyDetail.getGroupName());
			}
			break;
		// tv_first_option and tv_second_option belong to the two-option popup for non-contacts.
		// first_option to third_option belong to the organiser's three-option popup.
		case R.id.tv_first_option:
			step = 1;
			// Toggles participation: joining sends (1, 1), and leaving sends (0, 0), which also
			// turns sharing off.
			if (!IsParticipated) {
				updateActivityDetail(1, 1);
			} else {
				updateActivityDetail(0, 0);
			}
			mTwoPopup.dismiss();
			break;
		case R.id.tv_second_option:
			step = 2;
			// Toggles only location sharing by sending -1 as the participation value, and reports
			// the opposite of ShowDistance.
			if (ShowDistance) {
				updateActivityDetail(-1, 0);
			} else {
				updateActivityDetail(-1, 1);
			}
			mTwoPopup.dismiss();
			break;
		case R.id.first_option:
			// Before the party starts this opens the editor with the cached detail; REQ_EDIT
			// triggers a reload on return. Once running, it asks to confirm ending the party.
			if (mState == 0) {
				Intent intent4 = new Intent(this, PartyEditActivity.class);
				intent4.putExtra("activity_id", mActivityId);
				intent4.putExtra("extra_party_detail", mPartyDetail);
				startActivityForResult(intent4, REQ_EDIT);
			} else if (mState == 1) {
				getTwoButtonDialog(1);
			}
			mThreePopup.dismiss();
			break;
		case R.id.second_option:
			// Cancelling always goes through a confirmation dialog first.
			getTwoButtonDialog(2);
			mThreePopup.dismiss();
			break;
		case R.id.third_option:
			step = 2;
			if (ShowDistance) {
				updateActivityDetail(-1, 0);
			} else {
				updateActivityDetail(-1, 1);
			}
			mThreePopup.dismiss();
			break;
		case R.id.ibtn_title_uploading:
			if (mPartyDetail != null) {
				// Opens the live status screen with the group, name and coordinates from the
				// cached detail. It does nothing until the detail has loaded.
				Intent intent5 = new Intent(this, PartyDetailStartActivity.class);
				Bundle b5 = new Bundle();
				b5.putString("im_group_id", mGroupId);
				b5.putInt("activity_id", mActivityId);
				b5.putString("activity_name", mPartyDetail.getActivityName());
				b5.putDouble("map_latitude", mPartyDetail.getLatitude());
				b5.putDouble("map_longitude", mPartyDetail.getLongitude());
				b5.putString("group_name", mPartyDetail.getGroupName());
				intent5.putExtras(b5);
				startActivity(intent5);
			}
			break;
		case R.id.ibtn_title_menu:
			// Rebuilds the labels from the current flags each time the menu opens, so it reflects
			// toggles made since the last load.
			setPopup(mIsContact, mState);
			break;
		default:
			break;
		}
	}

	private void getAlbumCapacity(int mActivityId) {
		String url = "https://service.example/v1_1_0/api/Activity/GetActivityAlbumCapacity";
		// Reuses the detail request body, since both endpoints take only the activity id.
		JSONObject json = RequestJson.getActivityDetailJson(mActivityId);
		Type type = new TypeToken<BaseResult<AlbumCapacity>>() {
		}.getType();
		ZAINARRequest<BaseResult<AlbumCapacity>> request = new ZAINARRequest<BaseResult<AlbumCapacity>>(this,
				Method.POST, url, json.toString(), type, false, new Response.Listener<BaseResult<AlbumCapacity>>() {

					@Override
					public void onResponse(BaseResult<AlbumCapacity> response) {
						response.getMessage();
						String code = response.getCode();
						AlbumCapacity data = response.getData();
						// Only result code "1" with data updates the photo count. Other codes are
						// ignored here, and transport errors go to volleyError.
						if ("1".equals(code)) {
							if (data != null) {
								mTvPhotoNum.setText(String.format(getString(R.string.text_party_photo_num), data.PhotoCnt));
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

	private void accept() {
		String url = "https://service.example/v1_1_0/api/Message/ProcessMessage";
		Type type = new TypeToken<BaseResult<AcceptFriendInvitationResult>>() {
		}.getType();
		// Sends the message-processing request for mMsgId. The three arguments are passed as the
		// server expects them.
		JSONObject json = RequestJson.getDealValidationMSG(14, mMsgId, 1);
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(this, Method.POST, url,
				json.toString(), type, false, new Response.Listener<BaseResult<String>>() {

					@Override
					public void onResponse(BaseResult<String> response) {
						String message = response.getMessage();
						String code = response.getCode();
						// On success the screen returns RESULT_OK with the original list position
						// and closes, so the caller can update that row.
						if ("1".equals(code)) {
							Intent intent = new Intent();
							intent.putExtra("position", mPosition);
							setResult(RESULT_OK, intent);
							finish();
						} else if ("2".equals(code)) {
							// Code "2" shows the server's message, and code "3" wipes the session
							// and restarts at login with the back stack cleared.
							complain(message);
						} else if ("3".equals(code)) {
							// 返回stataCode = 3则退出到登录界面
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
						// The progress dialog is dismissed on every response path and in the error
						// listener.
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
	 * 请求服务端返回活动信息
	 * 
	 * @param mActivityId
	 */
	private void getActivityDetail(int mActivityId) {
		String url = "https://service.example/v1_1_0/api/Activity/GetActivityDetail";
		JSONObject json = RequestJson.getActivityDetailJson(mActivityId);
		Type type = new TypeToken<BaseResult<PartyDetail>>() {
		}.getType();
		ZAINARRequest<BaseResult<PartyDetail>> request = new ZAINARRequest<BaseResult<PartyDetail>>(this, Method.POST,
				url, json.toString(), type, false, new Response.Listener<BaseResult<PartyDetail>>() {

					@Override
					public void onResponse(BaseResult<PartyDetail> response) {
						response.getMessage();
						String code = response.getCode();
						PartyDetail data = response.getData();
						dismissProgressDialog();
						// Everything below runs only for code "1" with non-null data. Later
						// handlers such as onClick read mPartyDetail and the flags set here.
						if ("1".equals(code)) {
							if (data != null) {
								mPartyDetail = data;
								
								// A user who opened this from a notification but has already quit
								// the party is told they no longer have access.
								if(mIsFromNotification && data.isIsQuitted()){
									showSureDialog(getString(R.string.dialog_no_party_right), true);
								}
								
								IsParticipated = data.isIsParticipated();
								ShowDistance = data.isShowDistance();
								mState = data.getActivityState();
								isExit = data.isIsQuitted();
								mGroupId = data.getGroupId();
								mActivityName = data.getActivityName();
								// 已取消(3)按已结束(2)处理
								if (mState == 3) {
									mState = 2;
								}
								mContacts = data.getmContacts();
								if (mContacts != null && !mContacts.isEmpty()) {
									// mIsContact is raised to 1 on any match and never lowered
									// here, so one matching contact is enough.
									for (Contact c : mContacts) {
										if (c.Id == mId) {
											mIsContact = 1;
										}
									}
								}

								mTitle.setText(mActivityName);
								// The chat button appears only when a group id exists and the user
								// has not quit; its badge is refreshed at the same time.
								if(!TextUtils.isEmpty(mGroupId)){
									if(!isExit){
										mBtnMessage.setVisibility(View.VISIBLE);
										setMsgCount();
									}else{
										mBtnMessage.setVisibility(View.GONE);
									}
								}else{
									mBtnMessage.setVisibility(View.GONE);
									mTvMsgCount.setVisibility(View.GONE);
								}
								// Must run after the flags above are set, because both calls read
								// them to choose which controls exist.
								showBtn(IsParticipated, mIsContact, mState);
								initPopup(mIsContact, mState);
								// The total-fee row is shown only to a contact who has not quit an
								// ended party; nothing here hides it again.
								if (mState == 2 && mIsContact != 0 && !isExit) {
									mViewTotal.setVisibility(View.VISIBLE);
								}
								if (!TextUtils.isEmpty(data.getPoster())) {
									imageLoader.displayImage("https://service.example/v1_1_0/" + data.getPoster(), mIvPoster, userOptions,
											null, null);
								}
								mTvPartyName.setText(data.getActivityName());
								mTvPublicName.setText(getString(R.string.text_party_public_name)
										+ data.getSponsorNickName());
								// The time line is written only when both start and end are
								// non-blank; otherwise the view keeps its layout text.
								if (StringUtil.isNotBlank(data.getStartTime())
										&& StringUtil.isNotBlank(data.getEndTime())) {
									mTvTime.setText(StringUtil.getTimeFormatTextForPartyDetail(data.getStartTime(),
											data.getEndTime()));
								}

								// 当前状态是未开始且在有效期内，或已经开始时，显示“状态信息”按钮
								if (mState == 0 && IsParticipated && StringUtil.withinTimeSpan(data.getStartTime(), data.getPrestartInterval())) {
								    mSndRightBtn.setVisibility(View.VISIBLE);
								} else if( mState == 1 && IsParticipated ) {
									mSndRightBtn.setVisibility(View.VISIBLE);
								} else {
									mSndRightBtn.setVisibility(View.INVISIBLE);
								}


								// Landmark wins over description. With neither, a "not decided"
								// text shows without the forward arrow, and clicking the view does
								// nothing.
								if (TextUtils.isEmpty(data.getLandmark())) {
									/** LocationDesc为空 */
									if (TextUtils.isEmpty(data.getLocationDesc())) {
										mTvLocation.setText(R.string.text_loc_not_decide);
										mTvLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_party_location, 0, 0, 0);
									} else {
										/** LocationDesc不为空 */
										mTvLocation.setText(data.getLocationDesc());
										mTvLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_party_location,
												0, R.drawable.btn_forward, 0);
									}
								} else {
									mTvLocation.setText(data.getLandmark());  
									mTvLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_party_location, 0,
											R.drawable.btn_forward, 0);
								}
								
								// When the user has quit, an exit marker is appended to the group
								// name.
								if(!TextUtils.isEmpty(data.getGroupName())){
									if (!isExit) {
										mTvGroupname.setText(getString(R.string.text_party_group) + data.getGroupName());
									}else{
										mTvGroupname.setText(getString(R.string.text_party_group) + data.getGroupName() + getString(R.string.text_party_exit));
									}
								}
								
								showContacts();

								mDetail = data.getRemark();
								// Server fees are truncated to int and cached so that showDetail
								// can redraw later, for example after REQ_TOTAL.
								mFee = (int) data.getEstimatedFeePerPerson();
								mTotal = (int) data.getTotalFee();
								showDetail(mDetail, mFee, mTotal);

								showPartyStatus(data.getActivityState(), data.isIsParticipated());

								if (data.getParticipants() != null) {
									mMembers = data.getParticipants();
									// The count shows the full number of participants before
									// trimming. Example: with showMemberNum 7 and 12 members, the
									// label says 12 and the grid shows the first 7.
									mTvMemberNum.setText(mMembers.size() + "人");
									if (mMembers.size() > showMemberNum) {
										// subList returns a view of the server list, not a copy;
										// the grid adapter receives that view.
										mMembers = mMembers.subList(0, showMemberNum);
									}
									mMemberAdapter = new NoScrollGridForPartyDetail(PartyDetailActivity.this,
											mMembers, getConfig().getId());
									mGrid.setAdapter(mMemberAdapter);
								} else {
									// With no participant list the whole grid is hidden, and the
									// member count label keeps its previous text.
									mGrid.setVisibility(View.GONE);
								}
							}
						} else if ("2".equals(code)) {
							// stataCode = 2 时不做处理
						} else if ("3".equals(code)) {
							// 返回stataCode = 3则退出到登录界面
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

	private void showPartyStatus(int activityState, boolean isParticipated) {
		// Maps raw server states 0 to 4 to a label and background. Any other value leaves the
		// previous label but still makes the view visible below.
		if(activityState == 0) {
			mTvState.setText(R.string.text_unstart);
			mTvState.setBackgroundResource(R.drawable.ic_bg_unstart);
		} else if(activityState == 1) {
			mTvState.setText(R.string.text_doing);
			mTvState.setBackgroundResource(R.drawable.ic_bg_doing);
		} else if(activityState == 2) {
			mTvState.setText(R.string.text_party_end);
			mTvState.setBackgroundResource(R.drawable.ic_bg_end);
		} else if(activityState == 3) {
			mTvState.setText(R.string.text_party_cancel);
			mTvState.setBackgroundResource(R.drawable.ic_bg_end);
		} else if(activityState == 4) {
			mTvState.setText(R.string.text_party_stop);
			mTvState.setBackgroundResource(R.drawable.ic_bg_end);
		}
		
		if(isParticipated) {
			mTvJoin.setText(R.string.text_is_join);
			mTvJoin.setBackgroundResource(R.drawable.ic_bg_joined);
		} else {
			mTvJoin.setText(R.string.text_not_join);
			mTvJoin.setBackgroundResource(R.drawable.ic_bg_unjoin);
		}
		
		mTvState.setVisibility(View.VISIBLE);
		mTvJoin.setVisibility(View.VISIBLE);
	}

	private void showContacts() {
		// Shows at most two contacts, and any further contacts are ignored. A null or empty list
		// changes nothing, so the contact views keep their layout visibility.
		if (mContacts != null && mContacts.size() != 0) {
			mTvContact1.setText(getString(R.string.text_party_contact_name) + mContacts.get(0).NickName);
			mTvContact1.setVisibility(View.VISIBLE);
			// The call icon appears only for contacts other than the logged-in user. That matches
			// the click handler, which dials only in that case.
			if (mContacts.get(0).Id != mId) {
				mTvContact1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_party_tel, 0,
						R.drawable.ic_party_call, 0);
			} else {
				mTvContact1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_party_tel, 0, 0, 0);
			}
			if (mContacts.size() > 1) {
				// The divider and second row appear only when there is a second contact.
				mLine.setVisibility(View.VISIBLE);
				mTvContact2.setText(getString(R.string.text_party_contact_name) + mContacts.get(1).NickName);
				mTvContact2.setVisibility(View.VISIBLE);
				if (mContacts.get(1).Id != mId) {
					mTvContact2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_party_tel, 0,
							R.drawable.ic_party_call, 0);
				} else {
					mTvContact2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_party_tel, 0, 0, 0);
				}
			}
		}
	}

	/**
	 * The parameters shadow the fields of the same name; mIsContact and mState are still read from
	 * the fields. When detail text, fee and total are all missing, only a single placeholder line
	 * is shown.
	 */
	private void showDetail(String mDetail, int mFee, int mTotal) {
		if (TextUtils.isEmpty(mDetail) && mFee < 0 && mTotal < 0) {
			mTvDetailTxt.setVisibility(View.GONE);
			mTvDetail.setVisibility(View.VISIBLE);
			mTvFeeTxt.setVisibility(View.GONE);
			mTvFee.setVisibility(View.GONE);
			mTvTotalTxt.setVisibility(View.GONE);
			mTvTotal.setVisibility(View.GONE);
			mTvDetail.setText(R.string.text_party_textnone);
		} else {
			mTvDetailTxt.setVisibility(View.VISIBLE);
			mTvDetail.setVisibility(View.VISIBLE);
			mTvFeeTxt.setVisibility(View.VISIBLE);
			mTvFee.setVisibility(View.VISIBLE);
			mTvTotalTxt.setVisibility(View.VISIBLE);
			mTvTotal.setVisibility(View.VISIBLE);
			// Otherwise every row is shown, and each missing value gets the placeholder. Example:
			// a fee of -1 with a total of 300 shows the placeholder for fee and the formatted 300
			// for total.
			if (TextUtils.isEmpty(mDetail)) {
				mTvDetail.setText(R.string.text_party_textnone);
			} else {
				mTvDetail.setText(mDetail);
			}
			if (mFee < 0) {
				mTvFee.setText(R.string.text_party_textnone);
			} else {
				mTvFee.setText(String.format(getString(R.string.text_per_person), mFee));
			}
			if (mTotal < 0) {
				mTvTotal.setText(R.string.text_party_textnone);
			} else {
				mTvTotal.setText(String.format(getString(R.string.text_total_fee), mTotal));
			}
		}
		// For contacts, the arrow text on the total row shows the total, or the edit hint when no
		// total is set.
		if (mIsContact != 0) {
			if (mTotal < 0) {
				mTvTotalArrow.setText(R.string.text_detail_edit);
			} else {
				mTvTotalArrow.setText(String.format(getString(R.string.text_total_fee), mTotal));
			}
		}
		// Runs last, so it overrides the VISIBLE set above: the total rows appear only once the
		// party has ended.
		if (mState != 2) {
			mTvTotalTxt.setVisibility(View.GONE);
			mTvTotal.setVisibility(View.GONE);
		}
	}

	private int measureNum() {
		Point winSize = ComUtilities.getWinSize(this);
		int winSizePixels = winSize.x;
		// Converts the screen width to dp and computes the avatar count. Example: 360 dp gives
		// (360 - 30) / 46 = 7 with integer division.
		int winSizeDP = ComUtilities.px2dp(this, winSizePixels);
		return (winSizeDP - 30) / 46;
	}

	/**
	 * 修改用户的设置
	 * 
	 * @param isParticipated
	 * @param showDistince
	 */
	private void updateActivityDetail(int isParticipated, int showDistince) {
		String url = "https://service.example/v1_1_0/api/Activity/UpdateSettingsInActivity";
		// A negative isParticipated is passed through to the request body unchanged, as is done
		// when only the distance flag changes.
		JSONObject json = RequestJson.updateActivityDetailJson(mActivityId, isParticipated, showDistince);
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(this, Method.POST, url,
				json.toString(), type, false, new Response.Listener<BaseResult<String>>() {

					@Override
					public void onResponse(BaseResult<String> response) {
						String message = response.getMessage();
						String code = response.getCode();
						response.getData();
						dismissProgressDialog();
						if ("1".equals(code)) {
							// Reads the shared step field when the response arrives, so a second
							// tap before then would change which branch runs.
							if (step == 1) {
								// A participation change flips the local flag, sets sharing to
								// match it, and re-fetches the detail to redraw every dependent
								// view.
								IsParticipated = IsParticipated ? false : true;
								ShowDistance = IsParticipated;
								getActivityDetail(mActivityId);
							} else if (step == 2) {
								// A distance change only flips the local flag; the next menu open
								// picks up the new label.
								ShowDistance = ShowDistance ? false : true;
							}
						} else if ("2".equals(code)) {
							complain(message);
						} else if ("3".equals(code)) {
							// 返回stataCode = 3则退出到登录界面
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
	 * 
	 * @Description: 终止或取消活动请求结果的dialog
	 */
	protected void getTwoButtonDialog(final int from) {

		// A new dialog is built only when none is showing, so repeated taps cannot stack dialogs.
		// from == 1 means end the party; any other value means cancel it.
		if (mDialog == null || !mDialog.isShowing()) {
			String tip = null;
			if (from == 1) {
				tip = getString(R.string.dialog_end_party);
			} else {
				tip = getString(R.string.dialog_cancel_party);
			}
			mDialog = new TwoButtonDialog(this, R.style.NormalDialog, new TwoButtonDialog.TwoButtonDialogButtonListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btn_confirm:
						mDialog.dismiss();
						// Confirming chooses the terminate or cancel endpoint according to from;
						// both share the same request handling.
						if (from == 1) {
							finishOrCancel("https://service.example/v1_1_0/api/Activity/TerminateActivity");
						} else {
							finishOrCancel("https://service.example/v1_1_0/api/Activity/CancelActivity");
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

	private void finishOrCancel(String url) {
		// Shows a progress dialog that every response path and the error listener dismiss.
		showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
		JSONObject json = RequestJson.getAllParticipantStatusJson(mActivityId);
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(this, Method.POST, url,
				json.toString(), type, false, new Response.Listener<BaseResult<String>>() {

					@Override
					public void onResponse(BaseResult<String> response) {
						String data = response.getData();
						String message = response.getMessage();
						String code = response.getCode();
						LogHelper.i(TAG, "<getActivityDetail>--<onResponse>--服务器返回的JSon数据：  message = " + message);
						LogHelper.i(TAG, "<getActivityDetail>--<onResponse>--服务器返回的JSon数据：  code = " + code);
						LogHelper.i(TAG, "<getActivityDetail>--<onResponse>--服务器返回的JSon数据：  data = " + data);
						// Success closes this screen, because the party can no longer be managed
						// from it.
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

	private void getActivityAlbum(int mActivityId, int pageNum, int pageCount) {
		String url = "https://service.example/v1_1_0/api/Activity/GetActivityAlbum";
		JSONObject json = RequestJson.getActivityAlbumJson(mActivityId, pageNum, pageCount);
		Type type = new TypeToken<BaseResult<List<PartyPhoto>>>() {
		}.getType();
		ZAINARRequest<BaseResult<List<PartyPhoto>>> request = new ZAINARRequest<BaseResult<List<PartyPhoto>>>(this,
				Method.POST, url, json.toString(), type, false, new Response.Listener<BaseResult<List<PartyPhoto>>>() {

					@Override
					public void onResponse(BaseResult<List<PartyPhoto>> response) {
						List<PartyPhoto> data = response.getData();
						response.getMessage();
						String code = response.getCode();
						if ("1".equals(code)) {
							if (data != null) {
								// The shared list is replaced rather than appended, so each call
								// shows only the requested page.
								mPartyPhotoList.clear();
								mPartyPhotoList.addAll(data);
								// The horizontal list is hidden when the page is empty and shown
								// again once photos arrive.
								if(mPartyPhotoList.size()>0){
									if(mLvPhoto.getVisibility()==View.GONE){
										mLvPhoto.setVisibility(View.VISIBLE);
									}
								}else{
									mLvPhoto.setVisibility(View.GONE);
								}
								// The adapter is created on the first successful load and only
								// notified afterwards, because it holds mPartyPhotoList itself.
								if (mAlbumAdapter == null) {
									mAlbumAdapter = new AlbumAdapter(mPartyPhotoList, PartyDetailActivity.this);
									mLvPhoto.setAdapter(mAlbumAdapter);
								} else {
									mAlbumAdapter.notifyDataSetChanged();
								}
							}
						} else if ("2".equals(code)) {
							// stataCode = 2 时不做处理
						} else if ("3".equals(code)) {
							// 返回stataCode = 3则退出到登录界面
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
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
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registration here pairs with unregisterReceiver in onStop, so the receiver is active
		// only while the screen is visible.
		IntentFilter msgFilter = new IntentFilter();
		msgFilter.addAction("receiver_im_message");
		registerReceiver(msgReceiver, msgFilter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(msgReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Broadcasts are not received while stopped, so the badge is re-read from storage whenever
		// the screen returns.
		setMsgCount();
	}
	
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only to chat-message broadcasts aimed at this party's group id; messages for
			// other targets are ignored.
			if (intent.getAction().equals("receiver_im_message")) {
				String targetId = intent.getStringExtra("key_msg_target_id");
				if (targetId.equals(mGroupId)) {
					setMsgCount();
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any tap on a member avatar opens the full participant list, whatever the position. A tap
		// on a photo opens the album with the same rights rule as the photo header.
		if (parent.getId() == R.id.gv_party_detail_member) {
			toPartyUserActivity(mPartyDetail.getParticipants(), mActivityId);
		} else if (parent.getId() == R.id.lv_photo_activity_party_detail) {
			Intent intent = new Intent(this, PartyAlbumActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("activity_id", mActivityId);
			if (IsParticipated&&!isExit) {
				bundle.putBoolean("has_right", true);
			} else {
				bundle.putBoolean("has_right", false);
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, REQ_ALBUM);
		}
	}

}
