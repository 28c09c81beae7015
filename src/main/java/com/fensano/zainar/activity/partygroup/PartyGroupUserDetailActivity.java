/*
 * Shows one group member's profile and offers actions on it: calling their phone, removing them
 * from the group, opening a chat, sending a friend request and exchanging business cards. onCreate
 * reads the member, group id, delete right and list position from the launching intent, and
 * initView uses them to decide which rows are visible. onClick sends each tap to a dialog, a
 * screen or a POST request queued through VolleyUtil; every response listener reads the same
 * result codes, where "1" is success, "2" carries a server message and "3" clears data and returns
 * to login. When the viewer has no card to exchange, creating one runs through onActivityResult
 * with codes 4002 (camera), 4003 (album), 4004 (crop) and 4024 (new card). Because the camera can
 * cause the activity to be recreated, mPhotoFile and mCropPath are saved and restored so that
 * chain can continue.
 */
package com.fensano.zainar.activity.partygroup;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.BigImgActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.activity.card.ExchangeCardActivity;
import com.fensano.zainar.activity.card.NewFormativeCardActivity;
import com.fensano.zainar.activity.card.NewPictureCardActivity;
import com.fensano.zainar.activity.card.SomeoneCardActivity;
import com.fensano.zainar.imagefetcher.CameraHelper;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.CardTag;
import com.fensano.zainar.net.pojo.CreateGroupUserInfo;
import com.fensano.zainar.net.pojo.EditGroup;
import com.fensano.zainar.net.pojo.GroupId;
import com.fensano.zainar.net.pojo.UserInfo;
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.RoundAngleImageView;
import com.fensano.zainar.widget.ThreeOptionDialog;
import com.fensano.zainar.widget.TwoButtonDialog;
import com.fensano.zainar.widget.TwoOptionsMenuPopupWindow;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PartyGroupUserDetailActivity extends BaseActivity implements View.OnClickListener {
	private static String TAG = "PartyGroupUserDetailActivity";
	private RoundAngleImageView mIvPhoto;
	private TextView mTvAdmin, mTvNickName, mTvUserName, mTvPhone;
	private Button mBtnDelete;
	private LinearLayout mLlPhone, mLlDelete;
	private RelativeLayout mRlCard;
	/**
	 * Group id from the "group_id" extra; it is sent as the group id when removing the member and
	 * as source_id when asking to exchange cards.
	 */
	private String mGroupId;
	private UserInfo member;
	/**
	 * From the "has_right" extra, default false; it only decides whether the delete row is shown.
	 */
	private boolean deleteRight;
	private TwoButtonDialog mDialog, mDialogPhone, mDialogForCard;
	private CustomDialog mCallDlg, mDeleteDlg;
	private ThreeOptionDialog mThirdOptionsDialog;
	private Context mContext;
	private String phone;
	/**
	 * The member's index in the caller's list ("position" extra, default 0); it is handed back in
	 * the result after a successful removal so the caller can tell which entry to drop.
	 */
	private int position;
	private ImageButton mIbMore;
	private TwoOptionsMenuPopupWindow mPopupWindow;
	private String mCropPath; // 裁切后图片的本地路径
	/**
	 * Set when the camera option launches CameraHelper.takePhoto, read when result 4002 arrives to
	 * start the crop, and deleted once the crop (4004) returns.
	 */
	private File mPhotoFile;
	/**
	 * Labels for the two-option popup menu; firstPop is set to an empty string in initView when
	 * the member is already a friend.
	 */
	private String firstPop = "", secondPop = "";
	private View mViewChat;
	private Button mBtnChat;
	private LinearLayout mLlContent;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_party_group_user_detail);
		mContext = this;
		mGroupId = getIntent().getStringExtra("group_id");
		// The "users" extra must be present: the next line calls a method on member, so launching
		// without it fails right away.
		member = (UserInfo) getIntent().getSerializableExtra("users");
		phone = member.getCellphone();
		deleteRight = getIntent().getBooleanExtra("has_right", false);
		position = getIntent().getIntExtra("position", 0);
		firstPop = getString(R.string.text_add_friend);
		secondPop = getString(R.string.text_exchange_card);
		initImageUtil();
		initView();
		// A non-null bundle means the activity is being recreated, for example while the camera or
		// cropper was open; the saved paths are put back so onActivityResult can still find the
		// photo and the crop output.
		if (arg0 != null) {
			String path = arg0.getString("key_photo_path");
			// mPhotoFile is checked for null first so a file already set in this instance is not
			// replaced.
			if (!TextUtils.isEmpty(path) && mPhotoFile == null) {
				mPhotoFile = new File(path);
			}
			mCropPath = arg0.getString("key_crop_path");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The photo path is stored only when a photo file exists; mCropPath is written even when
		// null, so it restores as null.
		if (mPhotoFile != null) {
			outState.putString("key_photo_path", mPhotoFile.getAbsolutePath());
		}
		outState.putString("key_crop_path", mCropPath);
	}

	private void initView() {
		setTitle(member.getNickName());
		enableTitleMore();
		mViewChat = findViewById(R.id.ly_chat);
		mBtnChat = (Button) findViewById(R.id.btn_chat);
		mBtnChat.setOnClickListener(this);
		// friendship state 3: already friends
		if (member.getFriendshipState() == 3) {
			// With the add-friend label cleared, the popup's first option gets an empty string,
			// and the chat row is shown instead.
			firstPop = "";
			mViewChat.setVisibility(View.VISIBLE);
		}
		mIbMore = (ImageButton) findViewById(R.id.ibtn_title_more);
		mIbMore.setOnClickListener(this);
		mIvPhoto = (RoundAngleImageView) findViewById(R.id.iv_photo);
		if (StringUtil.isNotBlank(member.getPhoto())) {
			// The member's photo value is relative, so it is appended to the API base address
			// before loading; with a blank photo nothing is loaded.
			imageLoader.displayImage("https://api.example/v1_1_0/" + member.getPhoto(), mIvPhoto, userOptions, null, null);
		}
		mTvPhone = (TextView) findViewById(R.id.tv_phone);
		mTvNickName = (TextView) findViewById(R.id.tv_nickname);
		mTvNickName.setText(member.getNickName());
		mTvUserName = (TextView) findViewById(R.id.tv_username);
		// The label string and the user name are joined with no separator added here.
		mTvUserName.setText(getString(R.string.text_user_name) + member.getUserName());
		mTvAdmin = (TextView) findViewById(R.id.tv_admin);
		// Any non-zero admin flag shows the admin badge; only 0 hides it.
		if (member.getIsAdmin() != 0) {
			mTvAdmin.setVisibility(View.VISIBLE);
		} else {
			mTvAdmin.setVisibility(View.GONE);
		}
		mLlContent = (LinearLayout) findViewById(R.id.ll_friend);
		// The card row is shown only after cards have been exchanged with this member; its click
		// listener is still set when it is hidden, but a GONE view gets no clicks.
		if (member.isCardExchanged()) {
			mLlContent.setVisibility(View.VISIBLE);
		} else {
			mLlContent.setVisibility(View.GONE);
		}
		mLlContent.setOnClickListener(this);
		mLlPhone = (LinearLayout) findViewById(R.id.ll_phone);
		// The phone row becomes visible and clickable only when the phone is not blank; a null or
		// empty phone leaves it hidden with no listener.
		if (StringUtil.isNotBlank(phone)) {
			mLlPhone.setVisibility(View.VISIBLE);
			mLlPhone.setOnClickListener(this);
			mTvPhone.setText(phone);
		} else {
			mLlPhone.setVisibility(View.GONE);
		}
		mLlDelete = (LinearLayout) findViewById(R.id.ll_delete);
		if (deleteRight) {
			mLlDelete.setVisibility(View.VISIBLE);
		} else {
			mLlDelete.setVisibility(View.GONE);
		}
		mBtnDelete = (Button) findViewById(R.id.btn_delete);
		mBtnDelete.setOnClickListener(this);
		mIvPhoto.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		switch (arg0.getId()) {
		case R.id.iv_photo:
			if (StringUtil.isNotBlank(member.getPhoto())) {
				Bundle bundleBigImg = new Bundle();
				// The raw relative photo value is passed here, unlike the avatar load in initView,
				// which adds the base address.
				bundleBigImg.putString("image_url", member.getPhoto());
				toActivity(BigImgActivity.class, bundleBigImg);
			}
			break;
		case R.id.btn_delete:
			showDeleteDlg();
			break;
		case R.id.ll_phone:
			showCallDlg();
			break;
		case R.id.ll_friend:
			Bundle bundle = new Bundle();
			bundle.putString("nick_name", member.getNickName());
			bundle.putInt("id", member.getId());
			toActivity(SomeoneCardActivity.class, bundle);
			break;
		case R.id.btn_chat:
			// The friendship state is checked again here, so chat is opened only for state 3, the
			// same case in which initView shows the chat row.
			if (member != null && member.getFriendshipState() == 3) {
				createGroupChat(member.getId());
			}
			break;
		case R.id.ibtn_title_more:
			// A new popup is built on every tap, so it always uses the current firstPop and
			// secondPop labels.
			mPopupWindow = new TwoOptionsMenuPopupWindow(mContext, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is dismissed before the action starts, so it is gone while the
					// request or dialog runs.
					mPopupWindow.dismiss();
					switch (v.getId()) {
					case R.id.tv_first_option:
						addFriendRequest(member.getId());
						break;
					case R.id.tv_second_option:
						getMyCard();
						break;
					default:
						break;
					}
				}
			}, firstPop, secondPop, 0, 0);
			// Anchored under the title's more button, 10 pixels lower.
			mPopupWindow.showAsDropDown(mIbMore, 0, 10);
			break;
		default:
			break;
		}
	}
	
	private void showCallDlg() {
        // Built once on first use and then reused, so its button listeners are set only once and
        // still read the current phone field.
        if (null == mCallDlg) {
            mCallDlg = new CustomDialog(this);

            mCallDlg.setTitle(R.string.dialog_tips);
            mCallDlg.setMessage(R.string.dialog_call_phone);
            mCallDlg.setPositiveButton(R.string.text_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallDlg.dismiss();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    // ACTION_CALL places the call directly instead of opening the dialer, which on
                    // Android needs the CALL_PHONE permission.
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                }
            });
            mCallDlg.setNegativeButton(R.string.text_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallDlg.dismiss();
                }
            });
            mCallDlg.setCanceledOnTouchOutside(true);
            mCallDlg.setCancelable(true);
        }

        mCallDlg.show();
    }

	private void getTwoButtonDialogPhone() {
		// A new dialog is made unless one is already showing, which stops repeated calls from
		// stacking copies on screen.
		if (mDialogPhone == null || !mDialogPhone.isShowing()) {
			mDialogPhone = new TwoButtonDialog(mContext, R.style.NormalDialog, new TwoButtonDialog.TwoButtonDialogButtonListener() {
				@Override
				public void onClick(View view) {
					mDialogPhone.dismiss();
					switch (view.getId()) {
					case R.id.btn_confirm:
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + phone));
						startActivity(intent);
						break;
					default:
						break;
					}
				}
			}, mContext.getString(R.string.dialog_call_phone));
			mDialogPhone.show();
		}
	}

	/**
	 * Built lazily like the call dialog; the removal request is sent only from its confirm button.
	 */
	private void showDeleteDlg() {
        if (null == mDeleteDlg) {
            mDeleteDlg = new CustomDialog(this);

            mDeleteDlg.setTitle(R.string.dialog_tips);
            mDeleteDlg.setMessage(R.string.dialog_delete_member);
            mDeleteDlg.setPositiveButton(R.string.text_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeleteDlg.dismiss();
                    deleteRequest();
                }
            });
            mDeleteDlg.setNegativeButton(R.string.text_cancel, new View.OnClickListener() {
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
	private void getTwoButtonDialog() {
		// Same guard as the phone dialog: nothing is created while a delete dialog is already
		// showing.
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = new TwoButtonDialog(mContext, R.style.NormalDialog, new TwoButtonDialog.TwoButtonDialogButtonListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.btn_confirm:
						mDialog.dismiss();
						deleteRequest();
						break;
					case R.id.btn_cancel:
						mDialog.dismiss();
						break;
					default:
						break;
					}
				}
			}, mContext.getString(R.string.dialog_delete_member));
			mDialog.show();
		}
	}

	protected void getMyCard() {
		// The progress dialog opened here is closed in the error listener and at the end of the
		// response listener, so it closes whether the request succeeds or fails.
		showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
		final String url = "https://api.example/v1_1_0/api/BusinessCard/GetMyCardTagList";
		Type type = new TypeToken<BaseResult<List<CardTag>>>() {
		}.getType();
		ZAINARRequest<BaseResult<List<CardTag>>> request = new ZAINARRequest<BaseResult<List<CardTag>>>(mContext,
				Request.Method.POST, url, null, type, false, new Response.Listener<BaseResult<List<CardTag>>>() {
					@Override
					public void onResponse(BaseResult<List<CardTag>> arg0) {
						LogHelper.i(TAG, "<getMyCard>" + "--<onResponse>--" + "服务器返回的JSon数据： arg0 = "
								+ arg0);
						String message = arg0.getMessage();
						String code = arg0.getCode();
						List<CardTag> data = arg0.getData();
						LogHelper.i(TAG, "<getMyCard>" + "--<onResponse>--" + "服务器返回的JSon数据：  message = "
								+ message);
						LogHelper.i(TAG, "<getMyCard>" + "--<onResponse>--" + "服务器返回的JSon数据：  code = "
								+ code);
						LogHelper.i(TAG, "<getMyCard>" + "--<onResponse>--" + "服务器返回的JSon数据：  data = "
								+ data);
						// On success, a non-empty tag list means the viewer has a card. For
						// example, two tags open ExchangeCardActivity with the member id,
						// source_type 0, the group id as source_id and card_request_type 1. An
						// empty list asks the viewer to create a card first.
						if ("1".equals(code)) {
							if (data.size() > 0) {
								Bundle bundle = new Bundle();
								bundle.putInt("id", member.getId());
								bundle.putInt("source_type", 0);
								bundle.putString("source_id", mGroupId);
								bundle.putInt("card_request_type", 1);
								toActivity(ExchangeCardActivity.class, bundle);
							} else {
								getTwoButtonDialogForCard();
							}
						} else if ("2".equals(code)) {
							// no message is shown for this code
						} else if ("3".equals(code)) {
							// Code "3" clears stored data and opens the login screen as a fresh
							// task, closing this screen.
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							dismissProgressDialog();
						}
						// This runs after every branch, so the dialog is closed on each result
						// code.
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						dismissProgressDialog();
						volleyError(arg0);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	protected void getTwoButtonDialogForCard() {
		if (mDialogForCard == null || !mDialogForCard.isShowing()) {
			mDialogForCard = new TwoButtonDialog(mContext, R.style.NormalDialog, new TwoButtonDialog.TwoButtonDialogButtonListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.btn_confirm:
						mDialogForCard.dismiss();
						Intent intent = new Intent(mContext, NewFormativeCardActivity.class);
						// Result 4024 is handled in onActivityResult, which goes on to the card
						// exchange once a card has been created.
						startActivityForResult(intent, 4024);
						break;
					case R.id.btn_cancel:
						mDialogForCard.dismiss();
						break;
					default:
						break;
					}
				}
			}, mContext.getString(R.string.dialog_no_card));
			// The confirm button is relabeled to offer creating a new card instead of the dialog's
			// default text.
			mDialogForCard.setConfirmButtonText(getString(R.string.text_new_card));
			mDialogForCard.show();
		}
	}

	/**
	 * Offers three ways to get a card: a form (result 4024), the camera (4002) or the album
	 * (4003); the last two lead through cropping (4004) and then to a picture card.
	 */
	protected void getThridOptionsDialog() {
		if (mThirdOptionsDialog == null || !mThirdOptionsDialog.isShowing()) {
			mThirdOptionsDialog = new ThreeOptionDialog(mContext, R.style.NormalDialog,
					new ThreeOptionDialog.ThreeOptionDialogButtonListener() {
						@Override
						public void onClick(View view) {
							mThirdOptionsDialog.dismiss();
							switch (view.getId()) {
							case R.id.btn_first_option:
								Intent intent = new Intent(mContext, NewFormativeCardActivity.class);
								startActivityForResult(intent, 4024);
								break;
							case R.id.btn_second_option:
								// takePhoto returns the file the camera will write to; it is kept
								// so the 4002 result can pass it to the cropper.
								mPhotoFile = CameraHelper.takePhoto(PartyGroupUserDetailActivity.this, 4002);
								break;
							case R.id.btn_third_option:
								Intent selectPic = new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(selectPic, 4003);
								break;
							default:
								break;
							}
						}
					}, getString(R.string.text_new_card), getString(R.string.text_camera),
					getString(R.string.text_album));
			mThirdOptionsDialog.show();
		}
	}

	protected void deleteRequest() {
		String url = "https://api.example/v1_1_0/api/DeleteGroupMember/DeleteGroupMember";
		// The request body is an EditGroup holding the group id and a list with exactly one user,
		// the member shown, serialized by StringUtil.setObject.
		EditGroup editGroup = new EditGroup();
		GroupId group = new GroupId();
		group.setId(mGroupId);
		editGroup.setGroup(group);
		List<CreateGroupUserInfo> userInfos = new ArrayList<CreateGroupUserInfo>();
		CreateGroupUserInfo userInfo = new CreateGroupUserInfo();
		userInfo.setId(member.getId());
		userInfos.add(userInfo);
		editGroup.setUsers(userInfos);
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(mContext, Request.Method.POST, url,
				StringUtil.setObject(editGroup), type, false, new Response.Listener<BaseResult<String>>() {
					@Override
					public void onResponse(BaseResult<String> arg0) {
						LogHelper.i(TAG, "<deleteGroupMemberRequest>" + "--<onResponse>--" + "服务器返回的JSon数据： arg0 = "
								+ arg0);
						String message = arg0.getMessage();
						String code = arg0.getCode();
						String data = arg0.getData();
						LogHelper.i(TAG, "<deleteGroupMemberRequest>" + "--<onResponse>--"
								+ "服务器返回的JSon数据：  message = " + message);
						LogHelper.i(TAG, "<deleteGroupMemberRequest>" + "--<onResponse>--" + "服务器返回的JSon数据：  code = "
								+ code);
						LogHelper.i(TAG, "<deleteGroupMemberRequest>" + "--<onResponse>--" + "服务器返回的JSon数据：  data = "
								+ data);
						// On success, the list position is returned with RESULT_OK and the screen
						// closes, so the caller can remove that row.
						if ("1".equals(code)) {
							Intent intent = new Intent();
							intent.putExtra("position", position);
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
					public void onErrorResponse(VolleyError arg0) {
						dismissProgressDialog();
						volleyError(arg0);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	protected void addFriendRequest(int id) {
		String url = "https://api.example/v1_1_0/api/Friend/ApplyAddingAsFriend";
		// RequestJson builds the body from the target user id only.
		JSONObject applyFreindJson = RequestJson.getApplyAddFriendJson(id);
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		// This activity is passed as the context, the same object that mContext holds.
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(this, Request.Method.POST, url,
				applyFreindJson.toString(), type, false, new Response.Listener<BaseResult<String>>() {
					@Override
					public void onResponse(BaseResult<String> arg0) {
						String message = arg0.getMessage();
						String code = arg0.getCode();
						if ("1".equals(code)) {
							complain(R.string.toast_add_friend_success);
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
					public void onErrorResponse(VolleyError arg0) {
						dismissProgressDialog();
						volleyError(arg0);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 4002: // camera
			// The crop starts only if the camera succeeded and the photo file is still known;
			// startCrop returns the path where the cropped image will be written, stored for the
			// 4004 step.
			if (RESULT_OK == resultCode && mPhotoFile != null) {
				mCropPath = CameraHelper.startCrop(this, 4004, Uri.fromFile(mPhotoFile),
						1.5F);
			}
			break;
		case 4003: // album
			if (RESULT_OK == resultCode) {
				// The album result gives the picked image as a content Uri in the intent data;
				// with a null Uri no crop starts.
				Uri uri = data.getData();
				if (uri != null) {
					mCropPath = CameraHelper.startCrop(this, 4004, uri, 1.5F);
				}
			}
			break;
		case 4004: // crop
			// The camera original is deleted once the crop returns, whether it succeeded or was
			// cancelled; after an album pick, mPhotoFile is normally null and nothing is deleted.
			if (mPhotoFile != null && mPhotoFile.exists()) {
				mPhotoFile.delete();
			}
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(mContext, NewPictureCardActivity.class);
				// The same cropped-image path is sent under both the "photo" and "photo_path"
				// keys.
				intent.putExtra("photo", mCropPath);
				intent.putExtra("photo_path", mCropPath);
				startActivityForResult(intent, 4024);
			}
			break;
		case 4024: // new card
			// After a new card is created, the exchange starts with the same bundle that getMyCard
			// uses when the viewer already has cards.
			if (resultCode == RESULT_OK) {
				Bundle bundle = new Bundle();
				bundle.putInt("id", member.getId());
				bundle.putInt("source_type", 0);
				bundle.putString("source_id", mGroupId);
				bundle.putInt("card_request_type", 1);
				toActivity(ExchangeCardActivity.class, bundle);
			}
			break;
		default:
			break;
		}
		// The superclass is called after the local cases so BaseActivity can still handle results
		// this switch ignores.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
