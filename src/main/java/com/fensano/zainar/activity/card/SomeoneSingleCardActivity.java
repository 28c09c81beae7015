/*
 * Displays the business card another user sent in an exchange request and lets the current user
 * answer it with a card of their own. onCreate reads the request id, nickname and user id from the
 * bundle and fetches the card with a POST. initView fills either the picture layout or the text
 * layout, and wires the exchange button to getMyCard. getMyCard checks the user's own card list:
 * if the list has cards, it opens ExchangeCardActivity for a result; if it is empty, it offers to
 * create a card first. The camera and gallery branch shares mPhotoFile and mCropPath across
 * onActivityResult steps and instance-state saves.
 */
package com.fensano.zainar.activity.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.imagefetcher.CameraHelper;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Card;
import com.fensano.zainar.net.pojo.CardTag;
import com.fensano.zainar.util.NetworkCheck;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.ThreeOptionDialog;
import com.fensano.zainar.widget.TwoButtonDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class SomeoneSingleCardActivity extends BaseActivity {
    private static String TAG = SomeoneSingleCardActivity.class.getSimpleName();
    private Context mContext;
    private Button mBtnExchange;
    /**
     * Exchange request id taken from the bundle key "request_id"; it stays 0 when no bundle is
     * present. It is sent in the card fetch and forwarded to ExchangeCardActivity.
     */
    private int mRequestId;
    /**
     * Taken from the bundle key "id" and only forwarded to ExchangeCardActivity in the "id" extra.
     */
    private int UserId;
    private TextView mTvTitle, mTvRemark, mTvExchangeTime, mTvName, mTvPosition, mTvCompany;
    private TextView mTvAddress, mTvCellphone, mTvEmail, mTvTellphone;
    private ImageView mIvCard;
    private ProgressBar mProgressBar;
    private LinearLayout mLlPicture, mLlFormative;
    private String mName;
    private CustomDialog mCardDlg;
    private TwoButtonDialog mDialogForCard;
    private ThreeOptionDialog mThirdOptionsDialog;
    /**
     * Raw camera photo, set by CameraHelper.takePhoto and deleted once the crop (request 4004)
     * returns; its path survives recreation through onSaveInstanceState.
     */
    private File mPhotoFile;
    /**
     * Path returned by CameraHelper.startCrop; it is passed on to NewPictureCardActivity when the
     * crop succeeds.
     */
    private String mCropPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_someone_single_card);
        mContext = this;
        initImageUtil();
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_title);
        Bundle bundle = getBundle();
        if (bundle != null) {
            mRequestId = bundle.getInt("request_id");
            mName = bundle.getString("nick_name");
            UserId = bundle.getInt("id");
            mTvTitle.setText(mName + getString(R.string.text_card_someone));
        }
        // Without a network the card is never requested, so the layouts stay hidden and only the
        // toast shows.
        if (NetworkCheck.isNetworkAvailable(mContext)) {
            showProgressBar(mTvTitle, mProgressBar);
            getCardRequest();
        } else {
            complain(getString(R.string.toast_no_connect));
        }
        // Restores the camera and crop paths so that results arriving after the activity is
        // recreated can still find the files.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("key_photo_path");
            // Restores the path only when it is non-empty and no file is already set.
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
        // Written even when null, so a restored mCropPath is null in that case.
        outState.putString("key_crop_path", mCropPath);
    }

    public void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog that getMyCard may still be showing when the screen is
        // destroyed.
        dismissProgressDialog();
    }

    private void getCardRequest() {
        String url = "https://cards.example/v1_1_0/api/BusinessCard/GetCardOfExchangeRequest";
        Type type = new TypeToken<BaseResult<Card>>() {
        }.getType();
        // The request body carries only mRequestId; the response is parsed through the TypeToken
        // above into BaseResult<Card>.
        JSONObject json = RequestJson.getRequestIdJson(mRequestId);
        ZAINARRequest<BaseResult<Card>> request = new ZAINARRequest<BaseResult<Card>>(mContext, Request.Method.POST, url, json.toString(), type,
                false, new Response.Listener<BaseResult<Card>>() {
            @Override
            public void onResponse(BaseResult<Card> response) {
                response.getMessage();
                String code = response.getCode();
                Card card = response.getData();
                // Hidden before the code is checked, so the title progress bar disappears for
                // every response code.
                dismissProgressBar(mTvTitle, mProgressBar);
                // Code "1" with a non-null card fills the screen; code "3" calls cleanData and
                // goes to LoginActivity through toActivityClearAll; any other code leaves both
                // card layouts hidden.
                if ("1".equals(code)) {
                    if (card != null) {
                        initView(card);
                    }
                } else if ("2".equals(code)) {
                } else if ("3".equals(code)) {
                    cleanData();
                    toActivityClearAll(LoginActivity.class, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressBar(mTvTitle, mProgressBar);
                volleyError(error);
            }
        });
        // Queues the request through VolleyUtil with this activity passed along.
        VolleyUtil.addRequest(request, SomeoneSingleCardActivity.this);
    }

    /**
     * Runs only after a successful fetch; both card layouts stay hidden until then, and exactly
     * one of them is made visible here.
     */
    private void initView(Card card) {
        mLlPicture = (LinearLayout) findViewById(R.id.ll_picture_card);
        mLlFormative = (LinearLayout) findViewById(R.id.ll_formative_card);
        // Card type 0 selects the picture layout; any other value selects the text layout.
        if (card.getCardType() == 0) {
            mLlPicture.setVisibility(View.VISIBLE);
            mIvCard = (ImageView) findViewById(R.id.iv_card_picture);
            // The image URL is the service base path plus the card's relative picture path; a
            // blank path leaves the ImageView as the layout defines it.
            if (StringUtil.isNotBlank(card.getPictureCard().getPicture())) {
                imageLoader.displayImage("https://cards.example/v1_1_0/" + card.getPictureCard().getPicture(), mIvCard, photoOptions, null, null);
            }
            mTvRemark = (TextView) findViewById(R.id.tv_remark_picture);
            mTvExchangeTime = (TextView) findViewById(R.id.tv_exchange_time_picture);
        } else {
            mLlFormative.setVisibility(View.VISIBLE);
            mTvRemark = (TextView) findViewById(R.id.tv_remark);
            mTvExchangeTime = (TextView) findViewById(R.id.tv_exchange_time);
            mTvName = (TextView) findViewById(R.id.tv_card_name);
            mTvName.setText(card.getFormativeCard().getName());
            mTvPosition = (TextView) findViewById(R.id.tv_card_position);
            mTvPosition.setText(card.getFormativeCard().getPosition());
            mTvCompany = (TextView) findViewById(R.id.tv_card_company);
            mTvCompany.setText(card.getFormativeCard().getCompany());
            mTvAddress = (TextView) findViewById(R.id.tv_card_address);
            // Each value is prefixed with a Chinese label: address, mobile, email and landline.
            mTvAddress.setText("地址:" + card.getFormativeCard().getAddress());
            mTvCellphone = (TextView) findViewById(R.id.tv_card_phone);
            mTvCellphone.setText("手机:" + card.getFormativeCard().getCellphone());
            mTvEmail = (TextView) findViewById(R.id.tv_card_email);
            mTvEmail.setText("邮箱:" + card.getFormativeCard().getEMail());
            mTvTellphone = (TextView) findViewById(R.id.tv_card_tel);
            mTvTellphone.setText("固话:" + card.getFormativeCard().getTelephone());
        }
        // mTvRemark and mTvExchangeTime were bound in whichever branch ran, so the two lines serve
        // both layouts.
        mTvRemark.setText(card.getRemark());
        // The exchange time is shown as a local date through changeTimezone.
        mTvExchangeTime.setText(changeTimezone(card.getExchangeTime()));
        mBtnExchange = (Button) findViewById(R.id.btn_exchanged);
        mBtnExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyCard();
            }
        });
    }

    /**
     * Shows a blocking progress dialog and then asks the server for the user's own cards to decide
     * the next screen.
     */
    protected void getMyCard() {
        showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
        String url = "https://cards.example/v1_1_0/api/BusinessCard/GetMyCardTagList";
        Type type = new TypeToken<BaseResult<List<CardTag>>>() {
        }.getType();
        // Sent with a null body; the response is parsed as BaseResult<List<CardTag>>.
        ZAINARRequest<BaseResult<List<CardTag>>> request = new ZAINARRequest<BaseResult<List<CardTag>>>(mContext, Request.Method.POST, url, null,
                type, false, new Response.Listener<BaseResult<List<CardTag>>>() {
            @Override
            public void onResponse(BaseResult<List<CardTag>> response) {
                response.getMessage();
                String code = response.getCode();
                List<CardTag> list = response.getData();
                if ("1".equals(code)) {
                    // With code "1", any card opens ExchangeCardActivity for request 4037 with
                    // card_request_type 2; an empty list opens the create-card dialog.
                    if (list.size() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("request_id", mRequestId);
                        bundle.putInt("card_request_type", 2);
                        bundle.putInt("id", UserId);
                        toActivityForResult(ExchangeCardActivity.class, 4037, bundle);
                    } else {
                        showNewCardDlg();
                    }
                } else if ("2".equals(code)) {
                } else if ("3".equals(code)) {
                    cleanData();
                    toActivityClearAll(LoginActivity.class, null);
                } else {
                    dismissProgressDialog();
                }
                // Runs after every code branch, so the dialog is closed whatever the code was; the
                // error listener closes it separately.
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                volleyError(error);
            }
        });
        VolleyUtil.addRequest(request, SomeoneSingleCardActivity.this);
    }

    /**
     * Built on first use and reused afterwards; later calls only show it again.
     */
    private void showNewCardDlg() {
        if (mCardDlg == null) {
            mCardDlg = new CustomDialog(this);
            mCardDlg.setTitle(R.string.dialog_tips);
            mCardDlg.setMessage(R.string.dialog_no_card);
            mCardDlg.setPositiveButton(R.string.text_new_card, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCardDlg.dismiss();
                    Intent intent = new Intent(mContext, NewFormativeCardActivity.class);
                    // Request 4024 is handled in onActivityResult, which moves on to
                    // ExchangeCardActivity when the new card is saved with RESULT_OK.
                    startActivityForResult(intent, 4024);
                }
            });
            mCardDlg.setNegativeButton(R.string.text_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCardDlg.dismiss();
                }
            });
            // Tapping outside the dialog or pressing back also closes it.
            mCardDlg.setCanceledOnTouchOutside(true);
            mCardDlg.setCancelable(true);
        }
        mCardDlg.show();
    }

    /**
     * 创建名片手机卡片没有名片的 dialog
     */
    private void getTwoButtonDialogForCard() {
        // A new dialog is built whenever the old one is null or not showing; while one is showing,
        // the call does nothing, so dialogs never stack.
        if (mDialogForCard == null || !mDialogForCard.isShowing()) {
            mDialogForCard = new TwoButtonDialog(mContext, R.style.NormalDialog,
                    new TwoButtonListener(), mContext.getString(R.string.dialog_no_card));
            mDialogForCard.setConfirmButtonText(getString(R.string.text_new_card));
            mDialogForCard.show();
        }
    }

    /**
     * 新建名片 拍照 图库 选择弹出窗
     */
    protected void getThridOptionsDialog() {
        // Same rebuild rule as the two-button dialog: no new dialog while one is already showing.
        if (mThirdOptionsDialog == null || !mThirdOptionsDialog.isShowing()) {
            mThirdOptionsDialog = new ThreeOptionDialog(mContext, R.style.NormalDialog,
                    new ThridOptionsListener(), getString(R.string.text_new_card), getString(R.string.text_camera), getString(R.string.text_album));
            mThirdOptionsDialog.show();
        }
    }

    /**
     * 创建带按钮的提示dialog 的点击监听器
     */
    class TwoButtonListener implements TwoButtonDialog.TwoButtonDialogButtonListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm:
                    mDialogForCard.dismiss();
                    Intent intent = new Intent(mContext, NewFormativeCardActivity.class);
                    startActivityForResult(intent, 4024);
                    break;
                case R.id.btn_cancel:
                    mDialogForCard.dismiss();
                    break;
            }
        }

    }

    /**
     * 拍照 图库 弹出窗的点击事件监听
     */
    class ThridOptionsListener implements ThreeOptionDialog.ThreeOptionDialogButtonListener {

        @Override
        public void onClick(View v) {
            // Dismissed before the switch, so every option closes the dialog, including an
            // unmatched view id.
            mThirdOptionsDialog.dismiss();
            switch (v.getId()) {
                case R.id.btn_first_option:
                    Intent intent = new Intent(mContext, NewFormativeCardActivity.class);
                    startActivityForResult(intent, 4024);
                    break;
                case R.id.btn_second_option:
                    // start camera
                    mPhotoFile = CameraHelper.takePhoto(SomeoneSingleCardActivity.this, 4002);
                    break;
                case R.id.btn_third_option:
                    // start gallery
                    Intent selectPic = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    );
                    startActivityForResult(selectPic, 4003);
                    break;
            }
        }

    }

    /**
     * Parses the server time with StringUtil.format1, converts it from UTC to the device zone,
     * keeps the first 10 characters and turns "-" into "/". A converted value starting with
     * yyyy-MM-dd becomes yyyy/MM/dd. On a ParseException, the input string is returned unchanged.
     */
    private String changeTimezone(String time) {
        try {
            Date newData = StringUtil.format1.parse(time);
            time = StringUtil.changeTimeZoneStr(newData, TimeZone.getTimeZone("UTC"), TimeZone.getDefault()).toString().substring(0, 10).replace("-", "/");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4002:
                // The photo file must be set; after recreation it comes from the restored
                // "key_photo_path".
                if (RESULT_OK == resultCode && mPhotoFile != null) {
                    // The cropped output path is stored for the 4004 result; the same 1.5f
                    // argument is used for gallery images.
                    mCropPath = CameraHelper.startCrop(this,
                            4004, Uri.fromFile(mPhotoFile), 1.5f);
                }
                break;
            case 4003:
                if (RESULT_OK == resultCode) {
                    // data is read only after RESULT_OK is confirmed; a null Uri skips cropping.
                    Uri uri = data.getData();
                    if (uri != null) {
                        mCropPath = CameraHelper.startCrop(this,
                                4004, uri, 1.5f);
                    }
                }
                break;
            case 4004:
                // The raw camera photo is deleted whether or not the crop succeeded; cropping a
                // gallery image leaves the picked file alone.
                if (mPhotoFile != null && mPhotoFile.exists()) {
                    mPhotoFile.delete();
                }
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(mContext, NewPictureCardActivity.class);
                    intent.putExtra("photo", mCropPath);
                    // The same crop path is sent under both the "photo" and "photo_path" keys.
                    intent.putExtra("photo_path", mCropPath);
                    startActivityForResult(intent, 4024);
                }
                break;
            case 4024:
                // Reached from the text-card creator and from the picture-card creator; both lead
                // to the same exchange screen.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("request_id", mRequestId);
                    bundle.putInt("card_request_type", 2);
                    bundle.putInt("id", UserId);
                    // Started with toActivity, not for a result, so this path never triggers the
                    // 4037 button update.
                    toActivity(ExchangeCardActivity.class, bundle);
                }
                break;
            case 4037:
                if (resultCode == RESULT_OK) {
                    // The button is marked as exchanged only when the result also carries an
                    // Intent. Removing the listener and greying the button stops a second exchange
                    // from this screen.
                    if (data != null) {
                        mBtnExchange.setText(R.string.text_card_has_exchanged);
                        mBtnExchange.setOnClickListener(null);
                        mBtnExchange.setBackgroundColor(Color.LTGRAY);
                    }
                }
                break;
        }
        // The superclass gets every result after this class has handled the known request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
