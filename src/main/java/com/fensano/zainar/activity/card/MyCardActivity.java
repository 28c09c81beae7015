/*
 * Shows the user's cards and starts the flows that create or edit one. The list is requested on
 * creation and requested again whenever a child screen started with request code 4024 returns
 * RESULT_OK. The title add button opens a three-option dialog: a new formative card, a camera
 * photo or an album image. Both image paths go through a crop step under request code 4004, whose
 * output path is handed to NewPictureCardActivity. The camera file and the crop path are written
 * to saved instance state so they are restored if the activity is recreated mid-flow.
 */
package com.fensano.zainar.activity.card;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.adapter.MyCardAdapter;
import com.fensano.zainar.constant.Constant;
import com.fensano.zainar.imagefetcher.CameraHelper;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Card;
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.util.NetworkCheck;
import com.fensano.zainar.widget.ThreeOptionDialog;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyCardActivity extends BaseActivity {

    private static String TAG = MyCardActivity.class.getSimpleName();
    private Context mContext;
    private ImageButton mIbtnAddCard;
    private TextView mTvTitle;
    private ListView mLvMyCard;
    private List<Card> mCards = new ArrayList<Card>();
    private ProgressBar mProgressBar;
    private MyCardAdapter mAdapter;
    /**
     * Output path returned by CameraHelper.startCrop; handed to NewPictureCardActivity after a
     * successful crop.
     */
    private String mCropPath;
    private ThreeOptionDialog mThirdOptionsDialog;
    /**
     * Static, so it outlives a recreated instance within the same process; onCreate takes the
     * saved path only while it is null.
     */
    private static File mPhotoFile;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card);
        mContext = this;
        initView();
        if (NetworkCheck.isNetworkAvailable(mContext)) {
            showProgressBar(mTvTitle, mProgressBar);
            getMyCardRequest();
        } else {
            complain(getString(R.string.toast_no_connect));
        }
        // Restores values from onSaveInstanceState so that a later onActivityResult on a recreated
        // instance still has the camera file and crop path.
        if (null != savedInstanceState) {
            String photoPath = savedInstanceState
                    .getString("key_photo_path");
            if (!TextUtils.isEmpty(photoPath) && null == mPhotoFile) {
                mPhotoFile = new File(photoPath);
            }
            mCropPath = savedInstanceState.getString("key_crop_path");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != mPhotoFile) {
            outState.putString("key_photo_path",
                    mPhotoFile.getAbsolutePath());
        }
        outState.putString("key_crop_path", mCropPath);
    }

    private void initView() {
        mIbtnAddCard = (ImageButton) findViewById(R.id.ibtn_title_add_card_photo);
        mIbtnAddCard.setVisibility(View.VISIBLE);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText(R.string.title_my_card);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_title);
        mLvMyCard = (ListView) findViewById(R.id.lv_my_card);

        mIbtnAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getThridOptionsDialog();
            }
        });
    }

    protected void getThridOptionsDialog() {
        // A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
        if (mThirdOptionsDialog == null || !mThirdOptionsDialog.isShowing()) {
            mThirdOptionsDialog = new ThreeOptionDialog(mContext,
                    R.style.NormalDialog, new ThreeOptionDialog.ThreeOptionDialogButtonListener() {

                @Override
                public void onClick(View v) {
                    // Dismissed first, so it closes whichever option was tapped.
                    mThirdOptionsDialog.dismiss();
                    switch (v.getId()) {
                        case R.id.btn_first_option: {
                            Intent intent = new Intent(mContext, NewFormativeCardActivity.class);
                            startActivityForResult(intent, 4024);
                        }
                        break;
                        case R.id.btn_second_option: {
                            // 拍照
                            mPhotoFile = CameraHelper
                                    .takePhoto(MyCardActivity.this,
                                            4002);
                        }
                        break;
                        case R.id.btn_third_option: {


                            // Picks from external media images; the chosen Uri arrives under 4003.
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent,
                                    4003);
                        }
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getMyCardRequest() {
        // Clears the shared photo Uri and path in Constant on every list load.
        Constant.photoUri = null;
        Constant.photoPath = null;
        String url = "https://cards.example/v1_1_0/api/BusinessCard/GetMyCards";
        Type returnType = new TypeToken<BaseResult<List<Card>>>() {
        }.getType();
        ZAINARRequest<BaseResult<List<Card>>> request = new ZAINARRequest<BaseResult<List<Card>>>(
                mContext, Request.Method.POST, url, null,
                returnType, false, new Response.Listener<BaseResult<List<Card>>>() {
            @Override
            public void onResponse(BaseResult<List<Card>> result) {
                LogHelper
                        .i(TAG, "<getMyCardRequest>--<onResponse>--服务器返回的JSon数据： arg0 = " + result);
                String message = result.getMessage();
                String code = result.getCode();
                List<Card> cards = result.getData();
                LogHelper.i(TAG,
                        "<getMyCardRequest>--<onResponse>--服务器返回的JSon数据：  message = "
                                + message);
                LogHelper
                        .i(TAG, "<getMyCardRequest>--<onResponse>--服务器返回的JSon数据：  code = "
                                + code);
                LogHelper.i(TAG,
                        "<getMyCardRequest>--<onResponse>--服务器返回的JSon数据：  data = "
                                + cards);
                // On success a non-null list replaces mCards entirely and a new adapter is built;
                // a null list leaves the previous list shown.
                if ("1".equals(code)) {
                    if (cards != null) {
                        mCards = cards;
                        initAdapter();
                    }
                } else if ("2".equals(code)) {
                    // Code "2" shows the server message; "3" clears data and returns to login with
                    // the back stack cleared.
                    complain(message);
                } else if ("3".equals(code)) {
                    cleanData();
                    toActivityClearAll(LoginActivity.class, null);
                } else {
                    complain(getString(R.string.toast_unknown_error));
                }
                // Dismissed on every response code, and on network errors below.
                dismissProgressBar(mTvTitle, mProgressBar);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressBar(mTvTitle, mProgressBar);
                volleyError(error);
            }
        });
        VolleyUtil.addRequest(request, this);
    }

    // 初始化Adapter
    protected void initAdapter() {
        mAdapter = new MyCardAdapter(mContext,mCards);
        mAdapter.setAdapterListener(new MyCardAdapter.onEditCardListener() {
            @Override
            public void onEditClick(int position) {
                Intent intent = new Intent();
                // Card type 0 opens the picture editor and any other type the formative card form;
                // both get the card under "card" with "card_edit" true and report back under 4024,
                // so a save reloads the list.
                if(mCards.get(position).getCardType() == 0){
                    intent.setClass(mContext,PictureEditActivity.class);
                }else{
                    intent.setClass(mContext,NewFormativeCardActivity.class);
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("card", (Serializable) mCards.get(position));
                bundle.putBoolean("card_edit",true);
                intent.putExtras(bundle);
                startActivityForResult(intent, 4024);
            }
        });
        mLvMyCard.setAdapter(mAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case 4002:// 照相
                if (RESULT_OK == resultCode) {
                    // The camera result is cropped only while the photo file is still known.
                    if (mPhotoFile != null) {
                        mCropPath = CameraHelper.startCrop(this,
                                4004,
                                Uri.fromFile(mPhotoFile),1.5F);
                    }
                }
                break;
            case 4003:
                if (RESULT_OK == resultCode) {
                    Uri selectPhotoUri = data.getData();
                    if (selectPhotoUri != null) {
                        mCropPath = CameraHelper.startCrop(this,
                                4004,
                                selectPhotoUri, 1.5F);
                    }
                }
                break;
            case 4004:
                // The camera file is deleted once cropping returns, whether or not the crop
                // succeeded; after an album pick this removes any file still held from an earlier
                // camera capture.
                if (mPhotoFile != null && mPhotoFile.exists()) {
                    mPhotoFile.delete();
                }
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(MyCardActivity.this, NewPictureCardActivity.class);
                    // The crop path is sent under both "photo" and "photo_path".
                    intent.putExtra("photo", mCropPath);
                    intent.putExtra("photo_path", mCropPath);
                    startActivityForResult(intent, 4024);
                }
                break;
            case 4024:
                // Any child started with 4024 (new card, edit or new picture card) triggers a
                // reload on RESULT_OK.
                if(resultCode == RESULT_OK){
                    showProgressBar(mTvTitle, mProgressBar);
                    getMyCardRequest();
                }
                break;
            default:
                break;
        }
        // The superclass also receives every result after it is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
