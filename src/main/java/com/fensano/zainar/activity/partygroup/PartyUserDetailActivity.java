/*
 * Shows one participant's profile, read from the "participant" extra, and lets the user send a
 * friend request or start a card exchange from the title-bar menu. The menu's second option calls
 * getMyCard, which loads the user's own card tags: if there is at least one, it opens
 * ExchangeCardActivity; if there are none, a dialog leads to creating a card first. Card creation
 * can run through camera or album, then crop, then NewPictureCardActivity, with each step chained
 * in onActivityResult by request codes 4002, 4003, 4004 and 4024. A successful 4024 result ends in
 * the same exchange screen. The photo and crop paths are kept across recreation so this chain can
 * resume.
 */
package com.fensano.zainar.activity.partygroup;

import android.app.Activity;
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
import com.fensano.zainar.net.pojo.Participant;
import com.fensano.zainar.util.LogHelper;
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

public class PartyUserDetailActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "PartyUserDetailActivity";

    private ImageButton mIbMore;
    private TwoOptionsMenuPopupWindow mPopupWindow;
    /**
     * Labels for the two popup options; initView clears firstPop for friends, and the popup is
     * built with whatever value it holds when the menu is tapped.
     */
    private String firstPop = "";
    private String secondPop = "";
    private RoundAngleImageView mIvPhoto;
    /**
     * Relative photo path from the participant; it gets the server prefix for display but is
     * passed unprefixed to BigImgActivity.
     */
    private String mPhoto;
    private TextView mTvNickName;
    private TextView mTvUserName;
    private TextView mTvContact;
    private TextView mTvSponsor;
    private LinearLayout mLlContent;
    private RelativeLayout mRlCard;
    private Button mBtnChat;
    private View mViewChat;
    private Participant mParticipant;
    private Context mContext;
    /**
     * Party id from the "activity_id" extra, 0 if absent; it is sent as the string "source_id" to
     * ExchangeCardActivity.
     */
    private int mActivityId;

    private TwoButtonDialog mDialogForCard;
    private CustomDialog mCardDlg;
    private ThreeOptionDialog mThirdOptionsDialog;

    /**
     * Output path returned by CameraHelper.startCrop, later handed to NewPictureCardActivity.
     */
    private String mCropPath;
    /**
     * Camera output file; it is set when a photo is taken and deleted once the crop step returns.
     */
    private File mPhotoFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_user_detail);
        mContext = this;
        // initView reads this object without a null check, so the launching screen must supply it.
        mParticipant = (Participant) getIntent().getSerializableExtra("participant");
        mActivityId = getIntent().getIntExtra("activity_id", 0);

        firstPop = getString(R.string.text_add_friend);
        secondPop = getString(R.string.text_exchange_card);
        initImageUtil();
        initView();
        // The camera and crop screens can run while this activity is destroyed; restoring both
        // paths lets onActivityResult still find the photo file and crop target.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("key_photo_path");
            // A file already set is kept, and an empty saved path leaves mPhotoFile null.
            if (!TextUtils.isEmpty(path) && mPhotoFile == null) {
                mPhotoFile = new File(path);
            }
            mCropPath = savedInstanceState.getString("key_crop_path");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPhotoFile != null) {
            outState.putString("key_photo_path", mPhotoFile.getAbsolutePath());
        }
        // Saved even when null, so a restore then yields a null crop path.
        outState.putString("key_crop_path", this.mCropPath);
    }

    private void initView() {
        setTitle(mParticipant.getNickName());
        enableTitleMore();
        mViewChat = findViewById(R.id.ly_chat);

        mBtnChat = (Button) findViewById(R.id.btn_chat);
        mBtnChat.setOnClickListener(this);
        // State 3 marks an existing friendship: the add-friend label is cleared and the chat row
        // is shown.
        if (mParticipant.getFriendshipState() == 3) {  // 好友关系
            firstPop = "";
            mViewChat.setVisibility(View.VISIBLE);
        }
        mIbMore = (ImageButton) findViewById(R.id.ibtn_title_more);
        mIbMore.setOnClickListener(this);

        mIvPhoto = (RoundAngleImageView) findViewById(R.id.iv_photo);
        mPhoto = mParticipant.getPhoto();
        // Without a photo path the view keeps its layout image.
        if (StringUtil.isNotBlank(mPhoto)) {
            imageLoader.displayImage("https://app.example/v1_1_0/" + mPhoto, mIvPhoto, userOptions, null, null);
        }
        mTvNickName = (TextView) findViewById(R.id.tv_nickname);
        mTvNickName.setText(mParticipant.getNickName());
        mTvUserName = (TextView) findViewById(R.id.tv_username);
        mTvUserName.setText("用户名:" + mParticipant.getUserName());
        mTvContact = (TextView) findViewById(R.id.tv_is_contact);
        if (mParticipant.isIsContact()) {
            mTvContact.setVisibility(View.VISIBLE);
        } else {
            mTvContact.setVisibility(View.GONE);
        }
        mTvSponsor = (TextView) findViewById(R.id.tv_is_sponsor);
        if (mParticipant.isIsSponsor()) {
            mTvSponsor.setVisibility(View.VISIBLE);
        } else {
            mTvSponsor.setVisibility(View.GONE);
        }
        mLlContent = (LinearLayout) findViewById(R.id.ll_friend);
        // The friend section shows only after cards have been exchanged.
        if (mParticipant.isCardExchanged()) {
            mLlContent.setVisibility(View.VISIBLE);
        } else {
            mLlContent.setVisibility(View.GONE);
        }
        mRlCard = (RelativeLayout) findViewById(R.id.rl_card);
        mRlCard.setOnClickListener(this);
        mIvPhoto.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_photo:
                // Opens the large image only when the participant has a photo.
                if (StringUtil.isNotBlank(mPhoto)) {
                    Bundle bundleBigImg = new Bundle();
                    bundleBigImg.putString("image_url", mPhoto);
                    toActivity(BigImgActivity.class, bundleBigImg);
                }
                break;
            case R.id.rl_card:
                Bundle bundle = new Bundle();
                bundle.putString("nick_name", mParticipant.getNickName());
                bundle.putInt("id", mParticipant.getId());
                toActivity(SomeoneCardActivity.class, bundle);
                break;
            case R.id.btn_chat:
                // Rechecks the friendship, so only friends start a group chat.
                if (mParticipant != null && mParticipant.getFriendshipState() == 3) {
                    createGroupChat(mParticipant.getId());
                }
                break;
            case R.id.ibtn_title_more:
                // The popup is rebuilt on every tap so it takes the current labels; its listener
                // dismisses it before dispatching the chosen option.
                mPopupWindow = new TwoOptionsMenuPopupWindow(mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                        switch (v.getId()) {
                            case R.id.tv_first_option:
                                addFriendRequest(mParticipant.getId());
                                break;
                            case R.id.tv_second_option:
                                getMyCard();
                                break;
                            default:
                                break;
                        }
                    }

                }, firstPop, secondPop, 0, 0);
                mPopupWindow.showAsDropDown(mIbMore, 0, 10);
                break;
            default:
                break;
        }
    }


    /**
     * Posts with no body and expects a list of card tags; on success it either opens the exchange
     * screen or asks the user to create a card.
     */
    protected void getMyCard() {
        showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
        String url = "https://app.example/v1_1_0/api/BusinessCard/GetMyCardTagList";
        Type type = new TypeToken<BaseResult<List<CardTag>>>() {
        }.getType();
        ZAINARRequest<BaseResult<List<CardTag>>> jsonRequest = new ZAINARRequest<>(mContext, Request.Method.POST, url,
                null, type, false,
                new Response.Listener<BaseResult<List<CardTag>>>() {
                    @Override
                    public void onResponse(BaseResult<List<CardTag>> arg0) {
                        LogHelper.i(TAG, "<getMyCard>--<onResponse>--服务器返回的JSon数据： arg0 = " + arg0);
                        String message = arg0.getMessage();
                        String code = arg0.getCode();
                        List<CardTag> data = arg0.getData();
                        LogHelper.i(TAG, "<getMyCard>--<onResponse>--服务器返回的JSon数据：  message = " + message);
                        LogHelper.i(TAG, "<getMyCard>--<onResponse>--服务器返回的JSon数据：  code = " + code);
                        LogHelper.i(TAG, "<getMyCard>--<onResponse>--服务器返回的JSon数据：  data = " + data);
                        // Code "1" is success, "3" clears local data and restarts at LoginActivity
                        // with the back stack cleared, and "2" does nothing beyond closing the
                        // progress dialog.
                        if ("1".equals(code)) {
                            // At least one card tag means the user already has a card to exchange.
                            if (data.size() > 0) {
                                Bundle data0 = new Bundle();
                                // These are the same four extras that the 4024 branch of
                                // onActivityResult sends.
                                data0.putInt("id", mParticipant.getId());
                                data0.putInt("source_type", 2);
                                data0.putString("source_id", "" + mActivityId);
                                data0.putInt("card_request_type", 1);
                                toActivity(ExchangeCardActivity.class, data0);
                            } else {
                                // 弹出dialog（需要去创建新名片，在回调中加判断）
                                showNewCardDlg();
                            }
                        } else if ("2".equals(code)) {
                        } else if ("3".equals(code)) {
                            cleanData();
                            toActivityClearAll(LoginActivity.class, null);
                        } else {
                            dismissProgressDialog();
                        }
                        // Runs for every response code, so the progress dialog closes however the
                        // response was handled.
                        dismissProgressDialog();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Closes the progress dialog before volleyError handles the failure.
                dismissProgressDialog();
                volleyError(arg0);
            }
        });
        VolleyUtil.addRequest(jsonRequest, this);
    }

    /**
     * Builds the dialog on first use and reuses it afterwards; the positive button starts
     * NewFormativeCardActivity with code 4024, so a saved card continues to the exchange screen.
     */
    private void showNewCardDlg() {
        if (null == mCardDlg) {
            mCardDlg = new CustomDialog(this);
            mCardDlg.setTitle(R.string.dialog_tips);
            mCardDlg.setMessage(R.string.dialog_no_card);
            mCardDlg.setPositiveButton(R.string.text_new_card, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCardDlg.dismiss();
                    Intent intent = new Intent(mContext, NewFormativeCardActivity.class);
                    startActivityForResult(intent, 4024);
                }
            });
            mCardDlg.setNegativeButton(R.string.text_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCardDlg.dismiss();
                }
            });
            mCardDlg.setCanceledOnTouchOutside(true);
            mCardDlg.setCancelable(true);
        }
        mCardDlg.show();
    }

    private void getTwoButtonDialogForCard() {
        // A new dialog is created only when none is currently showing, so taps cannot stack
        // copies.
        if (mDialogForCard == null || !mDialogForCard.isShowing()) {
            mDialogForCard = new TwoButtonDialog(
                    mContext,
                    R.style.NormalDialog,
                    new TwoButtonDialog.TwoButtonDialogButtonListener() {

                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                // 新建名片
                                case R.id.btn_confirm:
                                    mDialogForCard.dismiss();
                                    Intent intent = new Intent(mContext, NewFormativeCardActivity.class);
                                    // Request code 4024 routes the result to the branch that opens
                                    // the exchange screen.
                                    startActivityForResult(intent, 4024);

                                    break;

                                case R.id.btn_cancel:
                                    mDialogForCard.dismiss();
                                    break;

                                default:
                                    break;
                            }
                        }
                    }, mContext.getString(R.string.dialog_no_card)
            );
            mDialogForCard.setConfirmButtonText(getString(R.string.text_new_card));
            mDialogForCard.show();
        }
    }

    /**
     * Offers three ways to make a card: a text card (4024), a camera photo (4002) or an album
     * image (4003); the last two pass through the 4004 crop step first.
     */
    protected void getThridOptionsDialog() {
        if (mThirdOptionsDialog == null || !mThirdOptionsDialog.isShowing()) {
            mThirdOptionsDialog = new ThreeOptionDialog(mContext, R.style.NormalDialog,
                    new ThreeOptionDialog.ThreeOptionDialogButtonListener() {

                        @Override
                        public void onClick(View v) {
                            mThirdOptionsDialog.dismiss();
                            switch (v.getId()) {
                                // 文字新名片
                                case R.id.btn_first_option:
                                    Intent intent = new Intent(mContext, NewFormativeCardActivity.class);
                                    startActivityForResult(intent, 4024);
                                    break;

                                // 拍照
                                case R.id.btn_second_option:
                                    // The returned file is kept so the 4002 result can crop it.
                                    mPhotoFile = CameraHelper.takePhoto(PartyUserDetailActivity.this, 4002);
                                    break;

                                // 选择相册
                                case R.id.btn_third_option:
                                    Intent selectPic = new Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(selectPic, 4003);
                                    break;

                                default:
                                    break;
                            }
                        }
                    }, getString(R.string.text_new_card), getString(R.string.text_camera), getString(R.string.text_album));
            mThirdOptionsDialog.show();
        }
    }

    /**
     * 申请添加好友
     *
     * @param userId
     */
    private void addFriendRequest(int userId) {
        String url = "https://app.example/v1_1_0/api/Friend/ApplyAddingAsFriend";
        // The request body comes from RequestJson.getApplyAddFriendJson with the target user's id.
        JSONObject applyFreindJson = RequestJson.getApplyAddFriendJson(userId);
        Type type = new TypeToken<BaseResult<String>>() {
        }.getType();
        ZAINARRequest<BaseResult<String>> jsonRequest = new ZAINARRequest<>(this, Request.Method.POST, url,
                applyFreindJson.toString(), type, false,
                new Response.Listener<BaseResult<String>>() {
                    @Override
                    public void onResponse(BaseResult<String> arg0) {
                        String message = arg0.getMessage();
                        String code = arg0.getCode();
                        // Code "1" shows a success toast, "2" shows the server message, "3" forces
                        // a new login, and any other code shows a generic error.
                        if ("1".equals(code)) {
                            complain("添加好友成功");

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
        VolleyUtil.addRequest(jsonRequest, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and album results both lead to a crop (4004), the crop leads to
        // NewPictureCardActivity, and every card screen returns through 4024.
        switch (requestCode) {
            // camera
            case 4002:
                // The crop starts only when the camera succeeded and the file is known; 1.5f is
                // the aspect ratio passed to the crop.
                if (Activity.RESULT_OK == resultCode && mPhotoFile != null) {
                    mCropPath = CameraHelper.startCrop(this, 4004, Uri.fromFile(mPhotoFile), 1.5f);
                }
                break;
            // album
            case 4003:
                if (Activity.RESULT_OK == resultCode) {
                    // The picked image arrives as the intent's data URI; a null URI skips the
                    // crop.
                    Uri uri = data.getData();
                    if (uri != null) {
                        mCropPath = CameraHelper.startCrop(this, 4004, uri, 1.5f);
                    }
                }
                break;

            // crop
            case 4004:
                // The camera original is removed whether or not the crop succeeded, because the
                // cropped copy lives at mCropPath.
                if(mPhotoFile != null && mPhotoFile.exists()){
                    mPhotoFile.delete();
                }
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(mContext, NewPictureCardActivity.class);
                    // The same cropped path is passed under both keys.
                    intent.putExtra("photo", mCropPath);
                    intent.putExtra("photo_path", mCropPath);
                    startActivityForResult(intent, 4024);
                }
                break;

            case 4024:
                // On RESULT_OK a new card exists, so the exchange screen opens with the same
                // extras that getMyCard uses.
                if(resultCode == Activity.RESULT_OK){
                    Bundle data0 = new Bundle();
                    data0.putInt("id", mParticipant.getId());
                    data0.putInt("source_type", 2);
                    data0.putString("source_id", "" + mActivityId);
                    data0.putInt("card_request_type", 1);
                    toActivity(ExchangeCardActivity.class, data0);
                }
                break;
            default:
                break;
        }

        // Runs after every branch, including codes not handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
