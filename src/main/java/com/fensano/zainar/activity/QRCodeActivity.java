package com.fensano.zainar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.imagefetcher.CameraHelper;
import com.fensano.zainar.net.pojo.Configure;
import com.fensano.zainar.scancode.encoder.QRCodeEncoder;
import com.fensano.zainar.share.FormLogo;
import com.fensano.zainar.util.ComUtilities;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.RecyclerviewDialog;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeActivity extends BaseActivity implements View.OnClickListener, RecyclerviewDialog.DlgOnItemClickListener {
    // views
    private TextView mTvGroupNumber, mTvGroupName, mTvGroupType, mTvSponsor;
    private ImageView mIvPhoto, mQRCodeImageView;
    private ImageButton mBtnShare;
    private Button mBtnSave;

    private View mView;
    private String groupNumber;
    private String groupName;
    private String photo;
    private int groupType;
    private String mSponsor;

    private RecyclerviewDialog mRvDlg;
    private List<FormLogo> logos = new ArrayList<>();

    private String mPath;
    private Configure mConfig;

    /*============================微信分享包括信息==============*/
    private IWXAPI mWxApi;
    private IWeiboShareAPI mWBApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qrcode);

        initImageUtil();
        mConfig = getConfig();
        initView();
        // mGroupId is read from the bundle in initView, so initView must run first. A cached share
        // key of type 1 is looked up for this group and fetched only when missing. A non-numeric
        // id makes Long.valueOf throw.
        if (!TextUtils.isEmpty(mGroupId)) {
            long bid = Long.valueOf(mGroupId);
            mShareKeyDao = mShareKeyImpl.getShareKeyByTypeId(1, bid);
            if (mShareKeyDao == null)
                getShareKey(1, bid);
        }
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        mWBApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
    }

    /**
     * 初始化布局
     */
    private void initView() {
        setTitle(getString(R.string.title_qrcode));
        mBtnShare = (ImageButton) findViewById(R.id.ibtn_title_setting);
        mBtnShare.setImageResource(R.drawable.ic_btn_share);
        mBtnShare.setVisibility(View.VISIBLE);
        mBtnShare.setOnClickListener(this);
        mIvPhoto = (ImageView) findViewById(R.id.iv_groupphoto);
        mTvGroupName = (TextView) findViewById(R.id.tv_new_group_groupname);
        mTvGroupNumber = (TextView) findViewById(R.id.tv_group_num);
        mTvGroupType = (TextView) findViewById(R.id.tv_grouptype);
        mTvSponsor = (TextView) findViewById(R.id.group_sponsor);
        mView = findViewById(R.id.ly_qrcontent);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mBtnSave.setOnClickListener(this);
        Bundle bundle = getBundle();
        if (bundle != null) {
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            photo = bundle.getString("photo");
            // getInt returns 0 when "group_type" is absent.
            groupType = bundle.getInt("group_type");
            mGroupId = bundle.getString("group_id");
            mSponsor = bundle.getString("group_sponsor");

            mTvGroupName.setText(groupName);
            mTvGroupNumber.setText(getString(R.string.text_group_id) + ":" + groupNumber);

            if (StringUtil.isNotBlank(photo)) {
                imageLoader.displayImage("https://app-server.example/v1_1_0/" + photo, mIvPhoto, groupOptions, null, null);
            }

            if (!TextUtils.isEmpty(mSponsor))
                mTvSponsor.setText(getString(R.string.text_party_group_admin) + mSponsor);
            setGroupTypeWithBG(groupType, mTvGroupType);

        }

        mQRCodeImageView = (ImageView) findViewById(R.id.iv_qr_code);
        // The QR payload is the JSON object {"GroupNumber": number}. No code is generated when the
        // number is empty.
        if (!TextUtils.isEmpty(groupNumber)) {
            final JSONObject json = new JSONObject();
            try {
                json.put("GroupNumber", groupNumber);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 250 dp is converted to pixels so the code has the same physical size on every screen
            // density.
            int size = ComUtilities.dp2px(this, 250);
            QRCodeEncoder.encodeQRCode(json.toString(), size, new QRCodeEncoder.Delegate() {

                @Override
                public void onEncodeQRCodeSuccess(Bitmap qrCode) {
                    mQRCodeImageView.setImageBitmap(qrCode);
                }

                @Override
                public void onEncodeQRCodeFailure() {
                }

            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_save:
                // Captures the content view, then wraps it in a 2-width black border and a 5-width
                // white border outside that. Only the final bitmap is recycled after saving. An
                // empty returned path counts as failure.
                Bitmap bmp = ComUtilities.getViewBitmap(mView);
                Bitmap src1 = ComUtilities.addBorderToBitmap(bmp, 2, getResources().getColor(R.color.black));
                Bitmap dest = ComUtilities.addBorderToBitmap(src1, 5, getResources().getColor(R.color.white));
                String path = CameraHelper.saveToGallery(this, dest);
                dest.recycle();
                if (!TextUtils.isEmpty(path)) {
                    complain(R.string.toast_save_success);

                } else {
                    complain(R.string.toast_save_fail);
                }
                break;

            case R.id.ibtn_title_setting:
                shareQRCode();
                break;
        }
    }

    private void shareQRCode() {
        // The dialog and its logo list are built only on the first open. Apps installed later
        // appear only after the activity is recreated.
        if (mRvDlg == null) {
            logos.clear();
            if (ComUtilities.checkApp(this, "com.tencent.mm")) {
                // The ids 1, 2 and 3 are the cases matched in onDlgItemClick.
                logos.add(new FormLogo(R.drawable.ic_wechat, getString(R.string.text_wechat), 1));
                logos.add(new FormLogo(R.drawable.ic_wechat_circle, getString(R.string.text_wechat_moments), 2));
            }
            if (ComUtilities.checkApp(this, "com.sina.weibo")){
                logos.add(new FormLogo(R.drawable.ic_sina_weibo, getString(R.string.text_sina), 3));
            }
            mRvDlg = new RecyclerviewDialog(this, logos);
            mRvDlg.setOnItemClickListener(this);
        }
        if (!mRvDlg.isShowing())
            mRvDlg.showAtLocation((View) findViewById(R.id.ly_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onDlgItemClick(View view, int position) {
        mRvDlg.dismiss();
        // Guards against positions beyond the logos actually added.
        if (position < logos.size()) {
            FormLogo logo = logos.get(position);
            String path;
            if (TextUtils.isEmpty(photo)) {
                path = null;
            } else {
                path = "https://app-server.example/v1_1_0/" + photo;
            }
            String url = "";
            // The share link stays empty until both groupUrl and the share key are available.
            // groupUrl is a format string that receives the group id and the share key in that
            // order.
            if (!TextUtils.isEmpty(mConfig.groupUrl) && mShareKeyDao != null) {
                url = String.format(mConfig.groupUrl, mGroupId + "", mShareKeyDao.shareKey);
            }
            String description = getString(R.string.text_party_group_admin) + mSponsor;
            switch (logo.id) {
                // The third argument selects the WeChat target: 1 for a friend chat and 2 for
                // Moments. All three share paths pass 101.
                case 1:
                    /*微信好友分享*/
                    ComUtilities.weiChatShare(this, mWxApi, 1, 101, path, url, groupName + getString(R.string.text_group), description);
                    break;
                case 2:
                    /*微信朋友圈分享*/
                    ComUtilities.weiChatShare(this, mWxApi, 2, 101, path, url, groupName + getString(R.string.text_group), description);
                    break;
                case 3:


                    /*新浪微博分享*/
                    ComUtilities.shareWeibo(this, mWBApi,101,path,url, groupName + getString(R.string.text_group), description, description);

                    break;

            }
        }
    }
}
