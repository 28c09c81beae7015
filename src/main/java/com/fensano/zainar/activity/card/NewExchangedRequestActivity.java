/*
 * Lists the user's pending business-card exchange requests and lets them open a requester's card,
 * answer a request, or delete it. getExchangedRequest posts to the server and, on a code "1"
 * result, replaces mList and rebuilds the adapter. The adapter callbacks index into that same
 * mList by position, so getMyCard and processMSG depend on the list matching what is on screen.
 * Answering first fetches the user's own card tags: with at least one card it opens
 * ExchangeCardActivity, otherwise a dialog offers to create one. Photo-based card creation chains
 * through onActivityResult (capture 4002 or gallery 4003, then crop 4004, then
 * NewPictureCardActivity), and a "receiver_new_exchanged_card" broadcast triggers a reload.
 */
package com.fensano.zainar.activity.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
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
import com.fensano.zainar.adapter.NewExchangedRequestAdapter;
import com.fensano.zainar.imagefetcher.CameraHelper;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.CardTag;
import com.fensano.zainar.net.pojo.ExchangedCard;
import com.fensano.zainar.util.NetworkCheck;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.ThreeOptionDialog;
import com.fensano.zainar.widget.TwoButtonDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewExchangedRequestActivity extends BaseActivity {
    private static String TAG = NewExchangedRequestActivity.class.getSimpleName();
    private Context mContext;
    private ListView mLvRequest;
    /**
     * Rows currently displayed; each successful load with non-null data replaces it, and it is
     * handed to the adapter in initAdapter, so item positions from the adapter are read against
     * this list.
     */
    private List<ExchangedCard> mList = new ArrayList<ExchangedCard>();
    private NewExchangedRequestAdapter mAdapter;
    private TextView mTvTitle;
    /**
     * Crop output path returned by CameraHelper.startCrop; read when request 4004 returns and
     * forwarded to NewPictureCardActivity, and kept in the saved state so it survives recreation.
     */
    private String mCropPath;
    /**
     * File the camera writes to, from CameraHelper.takePhoto; cropped via Uri.fromFile after 4002
     * succeeds and deleted once the 4004 crop result arrives.
     */
    private File mPhotoFile;
    private TwoButtonDialog mDialog;
    private TwoButtonDialog mDialogForCard;
    private ThreeOptionDialog mThirdOptionsDialog;
    private ProgressBar mProgressBar;
    private CustomDialog mDeleteDlg;
    /**
     * Reloads the request list when the broadcast arrives, showing the title progress bar first;
     * with no network it only shows the no-connection toast.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent.getAction().equals("receiver_new_exchanged_card")) {
                if (NetworkCheck.isNetworkAvailable(mContext)) {
                    showProgressBar(mTvTitle,mProgressBar);
                    getExchangedRequest();
                } else {
                    complain(getString(R.string.toast_no_connect));
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_exchanged_request);
        // Set before initView and the first load because the request, the network check and the
        // dialogs all use mContext.
        mContext = this;
        initView();
        if (NetworkCheck.isNetworkAvailable(mContext)){
            showProgressBar(mTvTitle,mProgressBar);
            getExchangedRequest();
        }else{
            complain(getString(R.string.toast_no_connect));
        }
        // Restores the photo and crop paths saved in onSaveInstanceState, so a camera or crop
        // result delivered after the activity was recreated still finds its files; mPhotoFile is
        // only filled when nothing has set it yet.
        if (savedInstanceState != null){
            String path = savedInstanceState.getString("key_photo_path");
            if (!TextUtils.isEmpty(path) && mPhotoFile == null){
                mPhotoFile = new File(path);
            }
            mCropPath = savedInstanceState.getString("key_crop_path");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPhotoFile != null){
            outState.putString("key_photo_path",mPhotoFile.getAbsolutePath());
        }
        // Stored even when null; on restore getString then yields null and mCropPath simply stays
        // unset.
        outState.putString("key_crop_path", mCropPath);
    }

    private void initView() {
        mTvTitle = (TextView)findViewById(R.id.tv_title);
        mTvTitle.setText(R.string.title_new_exchanged_card);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_title);

        mLvRequest = (ListView) findViewById(R.id.lv_request);
    }

    /**
     * Posts a request built with the arguments 1 and 10 and handles the result code: "1" shows the
     * returned list, "2" shows the server message, "3" clears stored data and restarts at
     * LoginActivity with the back stack cleared, and anything else shows a generic error. The
     * title progress bar is dismissed on every outcome, including network errors.
     */
    private void getExchangedRequest() {
        String url = "https://api.example/v1_1_0/api/BusinessCard/GetCardExchangeRequest";
        // The anonymous TypeToken subclass keeps the full generic type, which plain List.class
        // cannot carry because of erasure, so the response can be parsed into BaseResult of a list
        // of ExchangedCard.
        Type type = new TypeToken<BaseResult<List<ExchangedCard>>>(){}.getType();
        JSONObject json = RequestJson.getCardExchangeRequestJson(1, 10);
        ZAINARRequest<BaseResult<List<ExchangedCard>>> request = new ZAINARRequest<BaseResult<List<ExchangedCard>>>(mContext,Request.Method.POST,
                url,json.toString(),type,false,new Response.Listener<BaseResult<List<ExchangedCard>>>() {
            @Override
            public void onResponse(BaseResult<List<ExchangedCard>> listBaseResult) {
                String msg = listBaseResult.getMessage();
                String code = listBaseResult.getCode();
                List<ExchangedCard> list = listBaseResult.getData();
                if ("1".equals(code)){
                    // A code "1" reply with null data leaves the previous list and adapter in
                    // place.
                    if (list != null){
                        mList = list;
                        // A new adapter is built on every successful load instead of notifying the
                        // old one, so the listener always works on the latest mList.
                        initAdapter();
                    }
                } else if("2".equals(code)){
                    complain(msg);
                } else if("3".equals(code)){
                    cleanData();
                    toActivityClearAll(LoginActivity.class,null);
                } else {
                    complain(getString(R.string.toast_unknown_error));
                }
                dismissProgressBar(mTvTitle,mProgressBar);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressBar(mTvTitle,mProgressBar);
                volleyError(volleyError);
            }
        });
        VolleyUtil.addRequest(request,this);
    }

    private void initAdapter() {
        mAdapter = new NewExchangedRequestAdapter(mContext,mList);
        mAdapter.setAdapterListener(new NewExchangedRequestAdapter.OnNewExchangedAdapterListener() {
            @Override
            public void onItemClick(int position) {
                Bundle bundle = new Bundle();
                // The request id, nickname and user id of the tapped row are passed to
                // SomeoneSingleCardActivity under the keys it reads.
                bundle.putInt("request_id",mList.get(position).getRequestId());
                bundle.putString("nick_name",mList.get(position).getUserNick());
                bundle.putInt("id",mList.get(position).getUserId());
                toActivity(SomeoneSingleCardActivity.class,bundle);
            }

            @Override
            public void onButtonClick(int position) {
                getMyCard(position);
            }

            @Override
            public void onItenLongClick(int positon) {
                showDeleteDlg(positon);
            }
        });
        mLvRequest.setAdapter(mAdapter);
    }

    /**
     * The dialog and its cancel button are built once and reused, but the confirm listener is set
     * again on every call so it captures the current position; without that, confirming would act
     * on the row from the first long-press.
     */
    private void showDeleteDlg(final int position) {
        if (mDeleteDlg == null){
            mDeleteDlg = new CustomDialog(this);
            mDeleteDlg.setTitle(R.string.dialog_tips);
            mDeleteDlg.setMessage(R.string.dialog_delete_msg);
            mDeleteDlg.setNegativeButton(R.string.text_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeleteDlg.dismiss();
                }
            });
            mDeleteDlg.setCanceledOnTouchOutside(true);
            mDeleteDlg.setCancelable(true);
        }
        mDeleteDlg.setPositiveButton(R.string.text_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteDlg.dismiss();
                // Option 2 is the only option whose success branch in processMSG removes the row,
                // so this confirms a delete.
                processMSG(position,2);
            }
        });
        mDeleteDlg.show();
    }

    private void getTwoButtonDialog(final int position) {
        // A new dialog is built only when none exists or the previous one is no longer showing,
        // which stops repeated calls from stacking dialogs.
        if (mDialog == null || !mDialog.isShowing()){
            mDialog = new TwoButtonDialog(mContext, R.style.NormalDialog, new TwoButtonDialog.TwoButtonDialogButtonListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()){
                        case R.id.btn_confirm:
                            mDialog.dismiss();
                            processMSG(position,2);
                            break;
                        case R.id.btn_cancel:
                            mDialog.dismiss();
                            break;
                    }
                }
            },mContext.getString(R.string.dialog_delete_msg));
            mDialog.show();
        }
    }

    /**
     * Sends message type 5 with the row's request id and the chosen option. On code "1" with
     * option 2 the row at position is removed and the list refreshed; code "2" is ignored
     * silently; code "3" returns to login. The response removes by position, so the row at that
     * index must still be the one sent when the reply arrives.
     */
    private void processMSG(final int position, final int option) {
        String url = "https://api.example/v1_1_0/api/Message/ProcessMessage";
        Type type = new TypeToken<BaseResult<String>>(){}.getType();
        int msgType = 5;
        int Id = mList.get(position).getRequestId();
        JSONObject json = RequestJson.getDealValidationMSG(msgType,Id,option);
        ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(this,Request.Method.POST,url
                ,json.toString(),type,false,new Response.Listener<BaseResult<String>>() {
            @Override
            public void onResponse(BaseResult<String> baseResult) {
                String code = baseResult.getCode();
                if ("1".equals(code)){
                    switch (option){
                        case 2:
                            mList.remove(position);
                            mAdapter.notifyDataSetChanged();
                            break;

                    }
                } else if ("2".equals(code)){
                    // nothing to show for this code
                } else if ("3".equals(code)){
                    cleanData();
                    toActivityClearAll(LoginActivity.class,null);
                } else {
                    complain(getString(R.string.toast_unknown_error));
                }
                // Called on every outcome, so any progress dialog left open is closed however the
                // request ends.
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                volleyError(volleyError);
            }
        });
        VolleyUtil.addRequest(request,this);
    }

    /**
     * Shows a blocking progress dialog, then fetches the user's card tags with no request body. On
     * code "1", a non-empty list opens ExchangeCardActivity with the request id, card_request_type
     * 2 and the requester's user id; an empty list shows the no-card dialog instead. The progress
     * dialog is closed on every outcome.
     */
    protected void getMyCard(final int position) {
        showProgressDialog(getString(R.string.dialog_tips),getString(R.string.dialog_loading));
        String url = "https://api.example/v1_1_0/api/BusinessCard/GetMyCardTagList";
        Type type = new TypeToken<BaseResult<List<CardTag>>>() {
        }.getType();
        ZAINARRequest<BaseResult<List<CardTag>>> request = new ZAINARRequest<BaseResult<List<CardTag>>>(mContext, Request.Method.POST,
                url, null, type, false, new Response.Listener<BaseResult<List<CardTag>>>() {
            @Override
            public void onResponse(BaseResult<List<CardTag>> listBaseResult) {
                String msg = listBaseResult.getMessage();
                String code = listBaseResult.getCode();
                List<CardTag> list = listBaseResult.getData();
                if ("1".equals(code)) {
                    // For example, if the user has two card tags the exchange screen opens; with
                    // zero the user is offered to create a card first.
                    if (list.size() > 0){
                        Bundle bundle = new Bundle();
                        bundle.putInt("request_id",mList.get(position).getRequestId());
                        bundle.putInt("card_request_type",2);
                        bundle.putInt("id",mList.get(position).getUserId());
                        toActivity(ExchangeCardActivity.class,bundle);
                    } else {
                        getTwoButtonDialogForCard();
                    }
                } else if ("2".equals(code)) {
                    // nothing to show for this code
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
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                volleyError(volleyError);
            }
        });
        VolleyUtil.addRequest(request, this);
    }

    /**
     * 没有名片时，显示提示
     */
    protected void getTwoButtonDialogForCard() {
        // Same guard as the delete dialog: rebuild only if absent or already dismissed, so the
        // prompt cannot appear twice at once.
        if (mDialogForCard == null || !mDialogForCard.isShowing()){
            mDialogForCard = new TwoButtonDialog(mContext,R.style.NormalDialog,new TwoButtonDialog.TwoButtonDialogButtonListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()){
                        case R.id.btn_confirm:
                            mDialogForCard.dismiss();
                            Intent intent = new Intent(mContext,NewFormativeCardActivity.class);
                            // Request code 4024 has no case in onActivityResult, so its result
                            // goes only to the superclass.
                            startActivityForResult(intent, 4024);
                            break;
                        case R.id.btn_cancel:
                            mDialogForCard.dismiss();
                            break;
                    }
                }
            },mContext.getString(R.string.dialog_no_card));
            mDialogForCard.setConfirmButtonText(getString(R.string.text_new_card));
            mDialogForCard.show();
        }
    }

    /**
     * Offers three ways to create a card: the form screen (4024), the camera (4002) or a gallery
     * pick (4003); the dialog is dismissed before any option runs.
     */
    protected void getThridOptionsDialog() {
        if (mThirdOptionsDialog == null ||!mThirdOptionsDialog.isShowing()){
            mThirdOptionsDialog = new ThreeOptionDialog(mContext,R.style.NormalDialog,new ThreeOptionDialog.ThreeOptionDialogButtonListener() {
                @Override
                public void onClick(View view) {
                    mThirdOptionsDialog.dismiss();
                    switch (view.getId()){
                        case R.id.btn_first_option:
                            Intent intent = new Intent(mContext,NewFormativeCardActivity.class);
                            startActivityForResult(intent, 4024);
                            break;
                        case R.id.btn_second_option:
                            // takePhoto starts the capture under 4002 and returns the target file,
                            // kept so the 4002 result can crop it.
                            mPhotoFile = CameraHelper.takePhoto(NewExchangedRequestActivity.this, 4002);
                            break;
                        case R.id.btn_third_option:
                            Intent selectPic = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(selectPic, 4003);
                            break;
                    }
                }
            }, getString(R.string.text_new_card), getString(R.string.text_camera),getString(R.string.text_album));
            mThirdOptionsDialog.show();
        }
    }

    @Override
    protected void onResume() {
        // Reloads on every resume, including right after onCreate, so the list follows server
        // state whenever the screen returns; unlike onCreate, this path does not check the network
        // or show the progress bar.
        getExchangedRequest();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The photo flow runs in steps: 4002 (camera) or 4003 (gallery) each start a crop under
        // 4004, and a successful crop opens NewPictureCardActivity under 4024.
        switch (requestCode) {
            case 4002:
                // 拍照后的回调
                if (RESULT_OK == resultCode) {
                    if (mPhotoFile != null) {
                        mCropPath = CameraHelper.startCrop(this, 4004,
                                Uri.fromFile(mPhotoFile), 1.5F);
                    }
                }
                break;

            case 4003:
                // 从照片库选取照片后回调
                if (RESULT_OK == resultCode) {
                    // The gallery returns the chosen image as a content Uri in the result Intent,
                    // which is handed straight to the crop step.
                    Uri uri = data.getData();
                    if (uri != null) {
                        mCropPath = CameraHelper.startCrop(this, 4004, uri, 1.5F);
                    }
                }
                break;
            case 4004:
                // 裁剪后删除原图片
                if (mPhotoFile != null && mPhotoFile.exists()) {
                    mPhotoFile.delete();
                }
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(mContext,NewPictureCardActivity.class);
                    // The same crop path is sent under both extra keys "photo" and "photo_path".
                    intent.putExtra("photo",mCropPath);
                    intent.putExtra("photo_path",mCropPath);
                    startActivityForResult(intent, 4024);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onStart so the receiver stops getting broadcasts once the
        // activity is destroyed.
        unregisterReceiver(receiver);
        super.onDestroy();
        dismissProgressDialog();

    }

    @Override
    public void onStart() {
        // The filter accepts only "receiver_new_exchanged_card", the same action the receiver
        // compares against.
        IntentFilter filter = new IntentFilter();
        filter.addAction("receiver_new_exchanged_card");
        registerReceiver(receiver,filter);
        super.onStart();
    }
}
