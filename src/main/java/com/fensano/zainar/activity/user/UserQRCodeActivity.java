/*
 * Shows a QR code for either the user described by the app config or a party, chosen by the
 * "qrcode_type" intent extra, and lets the user save the code card to the gallery or share their
 * profile to WeChat or Weibo. onCreate reads the extras and config, then initView wires the views
 * and calls initCode, which fills the header and encodes a small JSON payload into the code image
 * through a QRCodeEncoder delegate callback. Clicks route through onClick: save snapshots the card
 * view, while share opens a dialog built once from the installed apps, whose item clicks come back
 * to onDlgItemClick. mType, mConfig and mPhoto are set during creation and read again by the click
 * handlers.
 */
package com.fensano.zainar.activity.user;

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

import com.facebook.drawee.view.SimpleDraweeView;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.imagefetcher.CameraHelper;
import com.fensano.zainar.imagefetcher.ImageHelper;
import com.fensano.zainar.net.pojo.Configure;
import com.fensano.zainar.net.pojo.PartyDetail;
import com.fensano.zainar.scancode.encoder.QRCodeEncoder;
import com.fensano.zainar.share.FormLogo;
import com.fensano.zainar.util.ComUtilities;
import com.fensano.zainar.widget.GridViewDialog;
import com.fensano.zainar.widget.RecyclerviewDialog;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserQRCodeActivity extends BaseActivity implements View.OnClickListener, RecyclerviewDialog.DlgOnItemClickListener {

    private SimpleDraweeView mIvPhoto;
    private TextView mTvNickName;
    private TextView mTvUserName;
    private ImageView mIvCode;
    private TextView mTvText;
    private Button mBtnSave;
    private View mView;
    private Configure mConfig;
    private String mPhoto;
    private GridViewDialog mGvDlg;
    private IWXAPI mWxApi;
    private PartyDetail mPartyDetail;
    /**
     * Party id from the "activity_id" extra; stays 0 when the extra is missing or in user mode,
     * and is put into the party link.
     */
    private int mActivityId;
    public static final int TYPE_USER = 0;
    public static final int TYPE_PARTY = 1;
    /**
     * One of TYPE_USER or TYPE_PARTY; any other value leaves the header and the code image
     * unfilled by initCode.
     */
    private int mType;
    private String mPath;
    private RecyclerviewDialog mRvDlg;
    private IWeiboShareAPI mWBApi;
    /**
     * Share targets shown by the dialog, filled once when the dialog is first built;
     * onDlgItemClick maps a clicked position back to an entry here.
     */
    private List<FormLogo> logos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userqrcode);

        // A missing extra falls back to the user code, so callers only pass the type for party
        // codes.
        mType = getIntent().getIntExtra("qrcode_type", TYPE_USER);
        mConfig = getConfig();

        // The party extras are read before initView because initCode, which initView calls, uses
        // them.
        if (mType == TYPE_PARTY) {
            mPartyDetail = (PartyDetail) getIntent().getSerializableExtra("extra_party_detail");
            mActivityId = getIntent().getIntExtra("activity_id", 0);
        }

        initView();
        // The share APIs are created after the views; they are only used from click handlers,
        // which cannot run before onCreate returns.
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        mWBApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
    }

    private void initView() {
        setTitle(getString(R.string.title_qrcode));
        ImageButton btnShare = (ImageButton) findViewById(R.id.ibtn_title_setting);
        btnShare.setImageResource(R.drawable.ic_btn_share);
        // The share button shares the user, so only the user's own code shows it.
        btnShare.setVisibility(mType == TYPE_USER ? View.VISIBLE : View.GONE);
        btnShare.setOnClickListener(this);

        mIvPhoto = (SimpleDraweeView) findViewById(R.id.iv_photo);
        mTvNickName = (TextView) findViewById(R.id.tv_nick_name);
        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mIvCode = (ImageView) findViewById(R.id.iv_code);
        mTvText = (TextView) findViewById(R.id.tv_text);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mView = findViewById(R.id.ly_qrcontent);
        mBtnSave.setOnClickListener(this);
        initCode();
    }

    private void initCode() {
        if (mType == TYPE_USER) {
            mPhoto = mConfig.getPhoto();
            // The photo is loaded only when a relative path exists, joined to the server prefix;
            // otherwise the view keeps its layout default.
            if (!TextUtils.isEmpty(mPhoto)) ImageHelper.loadPhoto(this, "https://app-server.example/v1_1_0/" + mPhoto, mIvPhoto);
            mTvNickName.setText(mConfig.getNickName());
            mTvUserName.setText(getString(R.string.text_user_name) + mConfig.getUserName());
            // Without a user name no code is encoded, although the label line above is still set
            // with an empty name; user "alice" gives the payload {"UserName":"alice"}.
            if (!TextUtils.isEmpty(mConfig.getUserName())) {
                JSONObject json = new JSONObject();
                try {
                    json.put("UserName", mConfig.getUserName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The size is 250dp converted to pixels for this screen; the failure callback does
                // nothing, so the code image stays empty.
                QRCodeEncoder.encodeQRCode(json.toString(), ComUtilities.dp2px(this, 250), new QRCodeEncoder.Delegate() {
                    @Override
                    public void onEncodeQRCodeFailure() {
                    }

                    @Override
                    public void onEncodeQRCodeSuccess(Bitmap bitmap) {
                        mIvCode.setImageBitmap(bitmap);
                    }
                });
            }
            // Looks up a cached share key of type 2 for this user id; when none is found,
            // getShareKey is called with the same arguments, and the share link in onDlgItemClick
            // stays empty while mShareKeyDao is null.
            mShareKeyDao = mShareKeyImpl.getShareKeyByTypeId(2, mConfig.getId());
            if (mShareKeyDao == null) getShareKey(2, mConfig.getId());
        } else if (mType == TYPE_PARTY) {
            // The extra text line is hidden for parties; only the user layout shows it.
            mTvText.setVisibility(View.GONE);
            if (mPartyDetail != null) {
                // A party with no poster falls back to the bundled poster drawable.
                if (TextUtils.isEmpty(mPartyDetail.getPoster())) ImageHelper.loadResource(R.drawable.ic_poster, mIvPhoto);
                else ImageHelper.loadPhoto(this, "https://app-server.example/v1_1_0/" + mPartyDetail.getPoster(), mIvPhoto);
                mTvNickName.setText(mPartyDetail.getActivityName());
                if (!TextUtils.isEmpty(mConfig.storyUrl)) {//派对二维码
                    JSONObject json = new JSONObject();
                    try {
                        // storyUrl is a format string whose first placeholder gets the party id as
                        // text, so id 42 inserts "42"; the result is wrapped as {"Activity": ...}.
                        json.put("Activity", String.format(mConfig.storyUrl, mActivityId + ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    QRCodeEncoder.encodeQRCode(json.toString(), ComUtilities.dp2px(this, 250), new QRCodeEncoder.Delegate() {
                        @Override
                        public void onEncodeQRCodeFailure() {
                        }

                        @Override
                        public void onEncodeQRCodeSuccess(Bitmap bitmap) {
                            mIvCode.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_save:
                // Snapshots the whole card container, not just the code, then frames it twice: a
                // black border of width 2 inside a white border of width 5.
                Bitmap bitmap = ComUtilities.getViewBitmap(mView);
                Bitmap borderBitmap = ComUtilities.addBorderToBitmap(bitmap, 2, getResources().getColor(R.color.black));
                Bitmap borderBitmapWhite = ComUtilities.addBorderToBitmap(borderBitmap, 5, getResources().getColor(R.color.white));
                String path = CameraHelper.saveToGallery(this, borderBitmapWhite);
                // Only the final framed bitmap is recycled after saving; the toast depends on
                // whether saveToGallery returned a non-empty path.
                borderBitmapWhite.recycle();
                if (!TextUtils.isEmpty(path)) complain(R.string.toast_save_success);
                else complain(R.string.toast_save_fail);
                break;
            case R.id.ibtn_title_setting:
                shareQRCode();
                break;
        }
    }

    private void shareQRCode() {
        // The dialog and its logo list are built on the first share tap and then reused, so an app
        // installed later appears only in a new instance of this screen.
        if (mRvDlg == null) {
            logos.clear();
            // WeChat adds two targets (chat id 1, moments id 2) and Weibo adds one (id 3); with
            // neither app installed the dialog opens with an empty list.
            if (ComUtilities.checkApp(this, "com.tencent.mm")) {
                logos.add(new FormLogo(R.drawable.ic_wechat, getString(R.string.text_wechat), 1));
                logos.add(new FormLogo(R.drawable.ic_wechat_circle, getString(R.string.text_wechat_moments), 2));
            }
            if (ComUtilities.checkApp(this, "com.sina.weibo")) {
                logos.add(new FormLogo(R.drawable.ic_sina_weibo, getString(R.string.text_sina), 3));
            }
            mRvDlg = new RecyclerviewDialog(this, logos);
            mRvDlg.setOnItemClickListener(this);
        }
        // The guard stops repeated taps from showing the same popup twice; the popup is anchored
        // at the bottom centre of the root layout.
        if (!mRvDlg.isShowing()) mRvDlg.showAtLocation((View) findViewById(R.id.ly_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back first lets the base class handle leaving, then removes any file recorded in mPath
        // if it still exists.
        if (mPath != null) {
            File file = new File(mPath);
            if (file.exists()) file.delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDlgItemClick(View view, int position) {
        mRvDlg.dismiss();
        // The bounds check ignores positions the dialog may report beyond the logo list.
        if (position < logos.size()) {
            FormLogo logo = logos.get(position);
            // A missing photo passes a null image URL; the link stays empty unless both the
            // userUrl format and a share key exist, and it is filled with the user id and then the
            // key.
            String url = TextUtils.isEmpty(mPhoto) ? null : "https://app-server.example/v1_1_0/" + mPhoto;
            String link = "";
            if (!TextUtils.isEmpty(mConfig.userUrl) && mShareKeyDao != null) link = String.format(mConfig.userUrl, mConfig.getId() + "", mShareKeyDao.shareKey);
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.text_username_with_colon)).append(mConfig.getUserName());
            // Logo ids, not positions, pick the target, because positions shift when WeChat is
            // absent; ids 1 and 2 differ only in the WeChat scene argument, and all three pass 103
            // and the user-name text.
            switch (logo.id) {
                case 1://微信
                    ComUtilities.weiChatShare(this, mWxApi, 1, 103, url, link, mConfig.getNickName(), sb.toString());
                    break;
                case 2://朋友圈
                    ComUtilities.weiChatShare(this, mWxApi, 2, 103, url, link, mConfig.getNickName(), sb.toString());
                    break;
                case 3://微博分享
                    ComUtilities.shareWeibo(this, mWBApi, 103, url, link, mConfig.getNickName(), getString(R.string.share_text_user), sb.toString());
                    break;
            }
        }
    }
}
