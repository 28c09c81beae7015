/*
 * Shows a contact's profile (nickname, username and photo) from the values passed in the launching
 * Intent, and offers actions on it: enlarge the photo, open the contact's card, chat, create a
 * party, exchange cards or delete the friend. Exchanging cards first POSTs for the user's own card
 * list. If that list is non-empty it goes straight to ExchangeCardActivity; if it is empty, the
 * user is asked to create a card first. Card creation returns under request code 4024, and
 * onActivityResult then opens the exchange screen. The picture path runs camera (4002) or album
 * (4003), then crop (4004), then NewPictureCardActivity (4024). mPhotoFile and mCropPath are saved
 * and restored so this chain survives the activity being recreated.
 */
package com.fensano.zainar.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.card.ExchangeCardActivity;
import com.fensano.zainar.activity.card.NewFormativeCardActivity;
import com.fensano.zainar.activity.card.NewPictureCardActivity;
import com.fensano.zainar.activity.card.SomeoneCardActivity;
import com.fensano.zainar.activity.partygroup.CreatePartyShortCutActivity;
import com.fensano.zainar.imagefetcher.CameraHelper;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.CardTag;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.RoundAngleImageView;
import com.fensano.zainar.widget.ThreeOptionDialog;
import com.fensano.zainar.widget.TwoButtonDialog;
import com.fensano.zainar.widget.TwoOptionsMenuPopupWindow;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles clicks for every wired view itself, through onClick's switch on view id.
 */
public class UserDetailForContactActivity extends BaseActivity
		implements View.OnClickListener {

	private static String TAG= "UserDetailForContactActivity";

	private Context mContext;
	private TextView mTvNickName;
	private TextView mTvUserName;
	private TextView mTvTitle;
	private ProgressBar mProgressBar;
	private RoundAngleImageView mIvPhoto;
	private LinearLayout mLlContent;
	private ImageButton mIbMore;
	private TwoOptionsMenuPopupWindow mPopupWindow;
	private CustomDialog mDeleteDlg;
	private TwoButtonDialog mDialog = null;
	private TwoButtonDialog mDialogForCard = null;
	private ThreeOptionDialog mThirdOptionsDialog = null;
	private RelativeLayout mRlCard;
	private Button mBtnCreateParty;
	private Button mBtnChat;

	private String nickName;
	private String userName;
	/**
	 * Falls back to 0 when the launching Intent carries no "id" extra; this id is sent in the
	 * card, chat, party and delete requests.
	 */
	private int userId;
	private String mPhoto;
	private String mCropPath;
	/**
	 * Camera output file, set when the camera is launched and deleted once cropping ends.
	 */
	private File mPhotoFile;
	/**
	 * Decides whether mLlContent is visible; defaults to false when the extra is absent.
	 */
	private boolean CardExchanged;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail_for_contact);
		mContext = this;

		Intent intent = getIntent();
		if (intent != null) {
			nickName = intent.getStringExtra("nick_name");
			userName = intent.getStringExtra("user_name");
			userId = intent.getIntExtra("id", 0);
			mPhoto = intent.getStringExtra("photo");
			CardExchanged = intent.getBooleanExtra("card_exchanged",false);
		}

		// initView displays the photo through imageLoader and userOptions, so the image setup is
		// placed before it.
		initImageUtil();
		initView();

		// Restores the camera file path if the activity was recreated while the camera or cropper
		// was open. Without it, the 4002 and 4004 branches would see a null mPhotoFile and skip
		// the crop or the cleanup.
		if (savedInstanceState != null) {
			String path = savedInstanceState.getString("key_photo_path");
			if (!TextUtils.isEmpty(path) && mPhotoFile == null) {
				mPhotoFile = new File(path);
			}
			mCropPath = savedInstanceState.getString("key_crop_path");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A path is stored only while a camera photo is pending; mCropPath is stored even when
		// null.
		if (mPhotoFile != null) {
			outState.putString("key_photo_path", mPhotoFile.getAbsolutePath());
		}
		outState.putString("key_crop_path", mCropPath);
	}

	private void initView() {
		this.mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText(nickName);
		this.mProgressBar = (ProgressBar) findViewById(R.id.progress_title);

		this.mTvNickName = (TextView) findViewById(R.id.tv_nickname);
		this.mTvNickName.setText(nickName);
		this.mTvUserName = (TextView) findViewById(R.id.tv_username);
		// Label text followed directly by the raw username; a missing extra shows as the text
		// "null".
		this.mTvUserName.setText(getString(R.string.text_username_with_colon) + userName);
		this.mIvPhoto = (RoundAngleImageView)findViewById(R.id.iv_photo);
		// mPhoto holds a relative path appended to the base URL; when it is blank the view keeps
		// its default image.
		if (StringUtil.isNotBlank(mPhoto)) {
			imageLoader.displayImage("https://app.example/v1_1_0/" + mPhoto, mIvPhoto, userOptions, null, null);
		}
		this.mLlContent = (LinearLayout)findViewById(R.id.ll_friend);
		this.mRlCard = (RelativeLayout)findViewById(R.id.rl_card);
		this.mRlCard.setOnClickListener(this);
		this.mBtnCreateParty = (Button)findViewById(R.id.btn_create_party);
		this.mBtnCreateParty.setOnClickListener(this);
		this.mBtnChat = (Button) findViewById(R.id.btn_chat);
		this.mBtnChat.setOnClickListener(this);

		this.mIvPhoto.setOnClickListener(this);
		// Makes the title-bar more button available before it is looked up and given this
		// listener.
		enableTitleMore();
		mIbMore = (ImageButton) findViewById(R.id.ibtn_title_more);
		mIbMore.setOnClickListener(this);


		if(CardExchanged){
			mLlContent.setVisibility(View.VISIBLE);
		}
		else{
			mLlContent.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View view) {
		// Lets the base class handle its own views first; the switch below covers only this
		// screen's ids.
		super.onClick(view);
		switch (view.getId()) {
			case R.id.iv_photo:
				if (StringUtil.isNotBlank(mPhoto)) {
					Bundle bundleBigImg = new Bundle();
					// Passes the relative path, not the full URL used for the thumbnail.
					bundleBigImg.putString("image_url", mPhoto);
					toActivity(BigImgActivity.class, bundleBigImg);
				}
				break;
			case R.id.rl_card:
				Bundle card_bundle = new Bundle();
				card_bundle.putString("nick_name", nickName);
				card_bundle.putInt("id", userId);
				toActivity(SomeoneCardActivity.class, card_bundle);
				break;
			case R.id.btn_chat:
				createGroupChat(userId);
				break;
			case R.id.btn_create_party:
				Intent intentShortCutCreateGroup = new Intent(UserDetailForContactActivity.this,CreatePartyShortCutActivity.class);
				Bundle bundleShortCutCreateGroup = new Bundle();
				// Create type 3 together with the contact's id is what the shortcut screen
				// receives here.
				bundleShortCutCreateGroup.putInt("create_group_type", 3);
				bundleShortCutCreateGroup.putInt("id",userId);
				intentShortCutCreateGroup.putExtras(bundleShortCutCreateGroup);
				startActivity(intentShortCutCreateGroup);
				break;
			case R.id.ibtn_title_more:
				// A fresh popup is built on every tap. Its listener dismisses the popup before
				// acting: the first option runs the card exchange flow and the second shows the
				// delete confirmation.
				mPopupWindow = new TwoOptionsMenuPopupWindow(mContext, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();

						switch (v.getId()) {
							case R.id.tv_first_option:
								getMyCard();
								break;
							case R.id.tv_second_option:
								showDeleteDlg();
								break;
						}
					}
				},
				getString(R.string.text_exchange_card), getString(R.string.text_del_friend),0,0);

				// Anchored below the more button, shifted 10 px down.
				mPopupWindow.showAsDropDown(mIbMore, 0, 10);

				break;

		}
	}


	/**
	 * Fetches the user's own card tags to decide between exchanging and creating a card. The
	 * result code is "1" for success, "2" for a server message that is shown as is, and "3" for an
	 * expired login; anything else gives a generic error. The title progress bar is hidden after
	 * every code and on network errors.
	 */
	protected void getMyCard() {
		showProgressBar(mTvTitle, mProgressBar);
		String url = "https://app.example/v1_1_0/api/BusinessCard/GetMyCardTagList";
		Type type = new TypeToken<BaseResult<List<CardTag>>>() {
		}.getType();

		final ZAINARRequest<BaseResult<List<CardTag>>> request = new ZAINARRequest<>(
				mContext,
				Request.Method.POST,
				url,
				null,
				type,
				false,
				new Response.Listener<BaseResult<List<CardTag>>>() {
					@Override
					public void onResponse(BaseResult<List<CardTag>> result) {

						String message = result.getMessage();
						String code = result.getCode();
						List<CardTag> data = result.getData();

						if("1".equals(code)){
							// A non-empty list means the user already owns a card to offer, so the
							// exchange opens directly; an empty list leads to the create-card
							// prompt.
							if(data.size() > 0){
								Bundle bundle = new Bundle();
								bundle.putInt("id", userId);//这个是请求名片对象的id ,名片id可以是联系人id  group id， 或者 member id
								bundle.putInt("source_type", 1);// 名片来源类型  1是联系人   2是party  3是identity
								bundle.putString("source_id", null);  //名片来源id  source_type 是1就写1，是2就写partyId，是3就写identityID
								bundle.putInt("card_request_type", 1);
								toActivity(ExchangeCardActivity.class, bundle);
							} else{
								getTwoButtonDialogForCard();
							}
						}else if ("2".equals(code)) {
							complain(message);
						}else if ("3".equals(code)) {
							// token expired: log in again
							cleanData();
							// Clears the back stack so the user cannot return to this screen
							// without logging in again.
							toActivityClearAll(LoginActivity.class,null);
						}else {
							complain(getString(R.string.toast_unknown_error));
						}
						dismissProgressBar(mTvTitle, mProgressBar);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressBar(mTvTitle, mProgressBar);
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, UserDetailForContactActivity.this);
	}


	protected void getTwoButtonDialogForCard(){

		// A new dialog is built only when none is showing, so repeated taps do not stack copies.
		// Confirm starts card creation under 4024, so a successful result continues into the
		// exchange.
		if (mDialogForCard == null || !mDialogForCard.isShowing()) {
			mDialogForCard = new TwoButtonDialog(mContext, R.style.NormalDialog, new TwoButtonDialog.TwoButtonDialogButtonListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
						case R.id.btn_confirm:
							mDialogForCard.dismiss();
							Intent intent = new Intent(mContext,NewFormativeCardActivity.class);
							startActivityForResult(intent,4024);
							break;
						case R.id.btn_cancel:
							mDialogForCard.dismiss();
							break;
					}
				}
			}, getString(R.string.dialog_no_card));
			mDialogForCard.setConfirmButtonText(getString(R.string.text_new_card));
			mDialogForCard.show();
		}
	}

	/**
	 * Offers three ways to make a card: a form card (4024), a camera photo (4002, which keeps the
	 * file in mPhotoFile for the crop step) or an album picture (4003).
	 */
	protected void getThridOptionsDialog(){
		if (mThirdOptionsDialog == null || !mThirdOptionsDialog.isShowing()) {
			mThirdOptionsDialog = new ThreeOptionDialog(mContext, R.style.NormalDialog, new ThreeOptionDialog.ThreeOptionDialogButtonListener() {
				@Override
				public void onClick(View view) {
					mThirdOptionsDialog.dismiss();
					switch (view.getId()) {
						case R.id.btn_first_option:
							Intent intentResult = new Intent(mContext,NewFormativeCardActivity.class);
							startActivityForResult(intentResult,4024);
							break;
						case R.id.btn_second_option:
							mPhotoFile = CameraHelper.takePhoto(UserDetailForContactActivity.this, 4002);
							break;
						case R.id.btn_third_option:
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, 4003);
							break;
					}
				}
			}, getString(R.string.text_new_card), getString(R.string.text_camera), getString(R.string.text_album));
			mThirdOptionsDialog.show();
		}

	}


	/**
	 * The dialog is built once and reused on later calls; confirming dismisses it before the
	 * delete request is sent.
	 */
	private void showDeleteDlg() {
		if (mDeleteDlg == null) {
			mDeleteDlg = new CustomDialog(this);
			mDeleteDlg.setTitle(R.string.dialog_tips);
			mDeleteDlg.setMessage(R.string.dialog_delete_contact);
			mDeleteDlg.setPositiveButton(R.string.text_confirm,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDeleteDlg.dismiss();
							deleteFriendRequest();
						}
					});
			mDeleteDlg.setNegativeButton(R.string.text_cancel,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDeleteDlg.dismiss();
						}
					});
			mDeleteDlg.setCanceledOnTouchOutside(true);
			mDeleteDlg.setCancelable(true);
		}
		mDeleteDlg.show();
	}


	/**
	 * Same confirmation as showDeleteDlg but built on TwoButtonDialog, and rebuilt unless one is
	 * already showing.
	 */
	private void getTwoButtonDialog() {
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = new TwoButtonDialog(mContext, R.style.NormalDialog, new TwoButtonDialog.TwoButtonDialogButtonListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
						case R.id.btn_confirm:
							mDialog.dismiss();
							deleteFriendRequest();
							break;
						case R.id.btn_cancel:
							mDialog.dismiss();
							break;
					}
				}
			}, mContext.getString(R.string.dialog_delete_contact));
			mDialog.show();
		}
	}


	/**
	 * Posts the contact's id in the body built by RequestJson. On "1" the screen closes, since the
	 * contact is gone; on "3" the user is sent to log in; any other code leaves the screen as it
	 * is.
	 */
	protected void deleteFriendRequest() {
		String url = "https://app.example/v1_1_0/api/Friend/DeleteFromMyFriends";
		JSONObject json = RequestJson.getDeleteMyFriendJson(userId);
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();

		final ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<>(
				mContext,
				Request.Method.POST,
				url,
				json.toString(),
				type,
				false,
				new Response.Listener<BaseResult<String>>() {
					@Override
					public void onResponse(BaseResult<String> result) {
						String message = result.getMessage();
						String code = result.getCode();
						String data = result.getData();

						if("1".equals(code)){
							finish();
						}else if ("3".equals(code)) {
							// token expired: log in again
							cleanData();
							toActivityClearAll(LoginActivity.class,null);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						volleyError(error);
					}
				});

		VolleyUtil.addRequest(request, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 4002: // photo taken with the camera
				if (RESULT_OK == resultCode && mPhotoFile != null) {
					// startCrop returns the output path, which is kept so the 4004 branch can hand
					// it on; the crop result comes back under 4004.
					mCropPath = CameraHelper.startCrop(this, 4004, Uri.fromFile(mPhotoFile), 1.5F);
				}
				break;
			case 4003: // picture picked from the album
				if (RESULT_OK == resultCode) {
					// The album returns a content Uri that is cropped directly, so no mPhotoFile
					// is created on this path.
					Uri uri = data.getData();
					if (uri != null) {
						mCropPath = CameraHelper.startCrop(this, 4004, uri, 1.5F);
					}
				}
				break;
			case 4004: // crop finished
				// The camera file is removed before the result code is checked, so a cancelled
				// crop also cleans it up.
				if (mPhotoFile != null && mPhotoFile.exists()) {
					mPhotoFile.delete();
				}
				if (resultCode == RESULT_OK) {
					Intent intentResult = new Intent(mContext,NewPictureCardActivity.class);
					// The same cropped path is sent under both keys that NewPictureCardActivity
					// may read.
					intentResult.putExtra("photo", mCropPath);
					intentResult.putExtra("photo_path", mCropPath);
					startActivityForResult(intentResult,4024);
				}
				break;
			case 4024: // new card created
				// Both the form card and the picture card return here, so a successful creation
				// reaches the same exchange screen that getMyCard opens for users who already have
				// a card.
				if(resultCode == RESULT_OK) {
					Bundle bundle = new Bundle();
					bundle.putInt("id", userId);//这个是请求名片对象的id ,名片id可以是联系人id  group id， 或者 member id
					bundle.putInt("source_type", 1);// 名片来源类型  1是联系人   2是party  3是identity
					bundle.putString("source_id", null);  //名片来源id  source_type 是1就写1，是2就写partyId，是3就写identityID
					bundle.putInt("card_request_type", 1);
					toActivity(ExchangeCardActivity.class, bundle);
				}
				break;
		}
		// The base class gets the result after this screen's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
