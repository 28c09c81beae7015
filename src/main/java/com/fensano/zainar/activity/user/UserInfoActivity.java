/*
 * Shows and edits the signed-in user's profile: nickname, username and avatar come from the stored
 * Configure, and avatar URLs are built by putting the server base path in front of the stored
 * relative photo path. An avatar change flows from a camera or album popup through request codes
 * 4002 or 4003 into a crop (4004). The crop's result is compressed, encoded as a string and posted
 * by updateUserPhoto. A nickname change returns from ChangeNameActivity under code 4009 and is
 * posted by UpdateUserInfoRequest through Volley. On success both requests save the returned photo
 * and nickname to Configure and push them into the RongIM user cache, while mPhotoFile and
 * mCropPath survive activity recreation through the saved instance state.
 */
package com.fensano.zainar.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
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
import com.fensano.zainar.activity.BigImgActivity;
import com.fensano.zainar.activity.ChangeNameActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.imagefetcher.CameraHelper;
import com.fensano.zainar.imagefetcher.ImageHelper;
import com.fensano.zainar.imagefetcher.ImageResizer;
import com.fensano.zainar.net.HttpManager;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Configure;
import com.fensano.zainar.net.pojo.UpdateUserInfoResult;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.SelectPopupWindow;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.lang.reflect.Type;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 个人资料界面
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private View mViewPhoto;
    private View mViewNickName;
    private View mViewQrcode;
    private TextView mTvNickName;
    private TextView mTvUserName;
    private SimpleDraweeView mIvPhoto;
    private ImageResizer mResizer;
    /**
     * Raw camera output from CameraHelper.takePhoto; it is deleted when a crop result returns,
     * whether or not the crop succeeded.
     */
    private File mPhotoFile;
    /**
     * Output path returned by CameraHelper.startCrop and read when result 4004 arrives, so it must
     * be set before that result comes back.
     */
    private String mCropPath;
    private SelectPopupWindow mPopWinSelectPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        // Restores the paths saved in onSaveInstanceState, so a camera or crop result delivered to
        // a recreated activity can still find its files.
        if (null != savedInstanceState) {
            String path = savedInstanceState.getString("key_photo_path");
            if (!TextUtils.isEmpty(path)) {
                if (mPhotoFile == null) {
                    mPhotoFile = new File(path);
                }
            }
            mCropPath = savedInstanceState.getString("key_crop_path");
        }
        mResizer = new ImageResizer(this);
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPhotoFile != null) {
            outState.putString("key_photo_path", mPhotoFile.getAbsolutePath());
        }
        // mCropPath is stored even when null, and getString then returns null on restore.
        outState.putString("key_crop_path", mCropPath);
    }

    private void initView() {
        setTitle(getString(R.string.title_second_register));
        mViewPhoto = findViewById(R.id.rl_photo);
        mViewNickName = findViewById(R.id.rlyt_nickname);
        mViewQrcode = findViewById(R.id.rly_qrcode);
        mTvNickName = (TextView) findViewById(R.id.tv_new_friend_nickname);
        mTvUserName = (TextView) findViewById(R.id.tv_username);
        mIvPhoto = (SimpleDraweeView) findViewById(R.id.iv_photo);

        Configure config = getConfig();
        mTvNickName.setText(config.getNickName());
        mTvUserName.setText(config.getUserName());
        // The stored photo is a relative path; it is loaded only when not blank, otherwise the
        // view keeps its layout default.
        if (StringUtil.isNotBlank(config.getPhoto())) {
            ImageHelper.loadPhoto(this, "https://api.server.example/v1_1_0/" + config.getPhoto(), mIvPhoto);
        }

        mViewPhoto.setOnClickListener(this);
        mIvPhoto.setOnClickListener(this);
        mViewNickName.setOnClickListener(this);
        mViewQrcode.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_photo: {
                String photo = getConfig().getPhoto();
                if (StringUtil.isNotBlank(photo)) {
                    Intent intent = new Intent(this, BigImgActivity.class);
                    Bundle bundleBigImg = new Bundle();
                    // Every "_th" is removed from the stored path, e.g. "p/a_th.jpg" becomes
                    // "p/a.jpg", and the path is passed without the server prefix.
                    bundleBigImg.putString("image_url", photo.replace("_th", ""));
                    intent.putExtras(bundleBigImg);
                    startActivity(intent);
                }
                break;
            }
            case R.id.rl_photo:
                // A new popup is created on each click; PhotoOnClick dismisses it and uses the
                // option ids to choose between camera and album.
                mPopWinSelectPhoto = new SelectPopupWindow(this,
                        PhotoOnClick, getString(R.string.text_camera), getString(R.string.text_album), getString(R.string.text_cancel));
                mPopWinSelectPhoto.showAtLocation((View) findViewById(R.id.ly_personal), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.rlyt_nickname:
                Intent intent = new Intent(this, ChangeNameActivity.class);
                Bundle bundle = new Bundle();
                // Type 0 and the current nickname are passed to the editor; its result comes back
                // in onActivityResult under 4009.
                bundle.putInt("change_name_type", 0);
                bundle.putString("old_name", getConfig().getNickName());
                intent.putExtras(bundle);
                startActivityForResult(intent, 4009);
                break;
            case R.id.rly_qrcode:
                Intent intentQrCode = new Intent(this, UserQRCodeActivity.class);
                startActivity(intentQrCode);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4002:// 通过相机获取图片数据
                // A cancelled camera leaves mCropPath unchanged and starts no crop.
                if (RESULT_OK == resultCode) {
                    if (mPhotoFile != null) {
                        // Crops the camera file with 1.0f as the last argument and records the
                        // crop output path for the 4004 result.
                        mCropPath = CameraHelper.startCrop(this, 4004, Uri.fromFile(mPhotoFile), 1.0f);
                    }
                }
                break;
            case 4003:// 通过相册获取图片数据
                if (RESULT_OK == resultCode) {
                    // The picked image's content Uri is cropped directly, so no temporary file is
                    // made in this case.
                    Uri uri = data.getData();
                    if (uri != null) {
                        mCropPath = CameraHelper.startCrop(this, 4004, uri, 1.0f);
                    }
                }
                break;
            case 4004:// 将截取的图片变为字符串
                // The camera file is only an intermediate, so it is removed before the result is
                // checked, also after a cancelled crop or an album pick.
                if (mPhotoFile != null && mPhotoFile.exists()) {
                    mPhotoFile.delete();
                }
                if (resultCode == RESULT_OK) {
                    showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
                    // Compresses the cropped file at mPicQuality, encodes the result as a string
                    // and strips every line break from it before sending.
                    String photo = StringUtil.bitmaptoString(
                            mResizer.compress(new File(mCropPath), mPicQuality),
                            mPicQuality)
                            .replace("\n", "");
                    updateUserPhoto(photo);
                }
                break;
            case 4009:
                // Only the presence of data is checked; the name from its "new_name" extra is sent
                // with a null photo.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    String nickname = extras.getString("new_name");
                    UpdateUserInfoRequest(nickname, null);
                }
                break;
        }
    }

    /**
     * Popup option handler: the first option starts the camera and keeps the returned file for
     * request 4002, the second opens the gallery picker for 4003, and any other view only
     * dismisses the popup.
     */
    private View.OnClickListener PhotoOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopWinSelectPhoto.dismiss();
            switch (v.getId()) {
                case R.id.tv_first_option:
                    mPhotoFile = CameraHelper.takePhoto(UserInfoActivity.this, 4002);
                    break;
                case R.id.tv_second_option:
                    Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(picture, 4003);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 设置头像或上传头像
     */
    private void updateUserPhoto(String photo) {
        // Only the photo is sent and the name is null; the Configure token goes with the request,
        // and the progress dialog opened in onActivityResult is closed in both onSuccess and
        // onError.
        JSONObject json = RequestJson.getUpdateUserInfoJson(null, photo);
        HttpManager.sendPost("https://api.server.example/v1_1_0/api/User/UpdateUserInfo", getConfig().getToken(), json.toString(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissProgressDialog();
                Gson gson = new GsonBuilder().serializeNulls().create();
                Type type = new TypeToken<BaseResult<UpdateUserInfoResult>>() {
                }.getType();
                // Parses the whole response into BaseResult<UpdateUserInfoResult>; a null result,
                // as Gson returns for an empty body, shows the generic error.
                BaseResult<UpdateUserInfoResult> baseResult = gson.fromJson(result, type);
                if (baseResult != null) {
                    // getCode() must hold a numeric string, or Integer.valueOf throws
                    // NumberFormatException. Code 1 stores the photo and nickname and refreshes the
                    // chat profile and avatar. Code 2 shows the server's message. Code 3 clears
                    // local data and returns to LoginActivity. Anything else shows a generic error.
                    switch (Integer.valueOf(baseResult.getCode())) {
                        case 1:
                            UpdateUserInfoResult updateUserInfoResult = baseResult.getData();
                            Configure configure = getConfig();
                            configure.setPhoto(updateUserInfoResult.getPhoto());
                            configure.setNickName(updateUserInfoResult.getNickName());
                            saveConfig(configure);
                            // 刷新融云中的用户信息
                            UserInfo userInfo = new UserInfo(String.valueOf(configure.getId()),
                                    configure.getNickName(), Uri.parse("https://api.server.example/v1_1_0/" + configure.getPhoto()));
                            RongIM.getInstance().setCurrentUserInfo(userInfo);
                            RongIM.getInstance().refreshUserInfoCache(userInfo);
                            // Config is re-read after saving, so the avatar reloads from the path
                            // the server just returned.
                            String photo = getConfig().getPhoto();
                            if (StringUtil.isNotBlank(photo)) {
                                ImageHelper.loadPhoto(UserInfoActivity.this, "https://api.server.example/v1_1_0/" + photo, mIvPhoto);
                            }
                            break;
                        case 2:
                            complain(baseResult.getMessage());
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

            // Cancellation and completion need no work here; the progress dialog is closed only in
            // onSuccess and onError.
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 修改用户信息
     */
    private void UpdateUserInfoRequest(final String name, String photo) {
        String url = "https://api.server.example/v1_1_0/api/User/UpdateUserInfo";
        JSONObject mJson = RequestJson.getUpdateUserInfoJson(name, photo);

        Type type = new TypeToken<BaseResult<UpdateUserInfoResult>>() {
        }.getType();
        // Posts the name change through Volley rather than HttpManager, shows no progress dialog
        // and sends network errors to BaseActivity.volleyError.
        ZAINARRequest<BaseResult<UpdateUserInfoResult>> userInfoRequest = new ZAINARRequest<>(
                this, Request.Method.POST, url, mJson.toString(), type, false,
                new Response.Listener<BaseResult<UpdateUserInfoResult>>() {
                    @Override
                    public void onResponse(BaseResult<UpdateUserInfoResult> response) {
                        UpdateUserInfoResult data = response.getData();
                        String message = response.getMessage();
                        String code = response.getCode();
                        // The code is compared as a string here, so a non-numeric code falls
                        // through to the generic error instead of throwing. As in the photo
                        // upload, the config changes only when code is "1".
                        if ("1".equals(code)) {
                            Configure configure = getConfig();
                            configure.setPhoto(data.getPhoto());
                            configure.setNickName(data.getNickName());
                            saveConfig(configure);
                            // 刷新融云中的用户信息
                            UserInfo userInfo = new UserInfo(String.valueOf(configure.getId()),
                                    configure.getNickName(), Uri.parse("https://api.server.example/v1_1_0/" + configure.getPhoto()));
                            RongIM.getInstance().setCurrentUserInfo(userInfo);
                            RongIM.getInstance().refreshUserInfoCache(userInfo);
                            // Only the nickname label is refreshed here; the avatar view is not
                            // reloaded.
                            mTvNickName.setText(data.getNickName());
                        } else if ("2".equals(code)) {
                            complain(message);
                        } else if ("3".equals(code)) {
                            cleanData();
                            toActivityClearAll(LoginActivity.class, null);
                        } else {
                            complain(getString(R.string.toast_unknown_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        volleyError(error);
                    }
                });
        VolleyUtil.addRequest(userInfoRequest, this);
    }






}
