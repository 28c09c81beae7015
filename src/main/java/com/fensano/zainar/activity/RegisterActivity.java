/*
 * Runs the second registration screen: it collects a username, nickname, password and
 * confirmation, plus an optional avatar, and registers the phone number passed in from the
 * previous screen. The avatar path goes popup choice, then camera (4002) or album (4003), then
 * crop (4004), then preview; mCropPath tracks the current crop file throughout. On submit,
 * infoCheck validates the fields in a fixed order and, if the network is up, hands the values and
 * encoded avatar to registerRequset. A success code then triggers loginRequest with the same
 * credentials. mPhotoFile and mCropPath are saved and restored so camera and crop results still
 * resolve after the activity is recreated.
 */
package com.fensano.zainar.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.constant.Constant;
import com.fensano.zainar.imagefetcher.CameraHelper;
import com.fensano.zainar.manager.ChineseOrEnglishTextWatcher;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.RegieterResult;
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.util.NetworkCheck;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.ClearEditText;
import com.fensano.zainar.widget.SelectPopupWindow;

import java.io.File;
import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 *  註冊第二页面
 *  注册时输入用户名、昵称和密码，注册成功后自动登录
 */
public class RegisterActivity extends BaseActivity {
	
	private final static String TAG = "RegisterSecondActivity";
	private Button mBtnRegister;
	private ClearEditText mEtUsername;
	private ClearEditText mEtPassword;
	private ClearEditText mEtConfirmPWD;
	/**
	 * Starts empty. It is replaced by the "cell_phone" extra whenever a bundle is present.
	 */
	private String cellPhone = ""; // 手机号
	private ClearEditText mEtNickname;
	
	// 选择图片时，弹出的
	private SelectPopupWindow mPopWinSelectPhoto;
	// 换头像布局
	private RelativeLayout mRlPhoto;
	// 头像
	private ImageView mIvPhoto;
	// 图片文件
	private static File mPhotoFile;
	// 裁剪拍完图片的保存路径
	private String mCropPath = "";
	// 已显示的裁剪图路径，取消裁剪时恢复为它
	private String mShownPath = "";

	/**
	 * Views are initialised before saved state is read, so restoring the photo fields touches no
	 * views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_second);
		// 获取从第一页传过来的电话号码
		Bundle bundle = getBundle();
		if (bundle != null) {
			cellPhone = getBundle().getString("cell_phone");
		}
		initView();
		if (savedInstanceState != null) {
        	final String path = savedInstanceState.getString("key_photo_path");
        	// mPhotoFile is static and can outlive the activity instance, so the saved path is
        	// used only when the static field was lost.
        	if (!TextUtils.isEmpty(path) && mPhotoFile == null) {
        		mPhotoFile = new File(path);
        	}
        	mCropPath = savedInstanceState.getString("key_crop_path");
        }
	}
	
    /**
     * Keeps the camera output file and the crop target across recreation, since the camera or crop
     * screen may return to a new instance of this activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	if (mPhotoFile != null) {
    		outState.putString("key_photo_path", mPhotoFile.getAbsolutePath());
    	}
    	outState.putString("key_crop_path", mCropPath);
    }

	private void initView() {
		setTitle(getString(R.string.title_second_register));
		mBtnRegister = (Button) findViewById(R.id.btn_register);
		mEtUsername = (ClearEditText) findViewById(R.id.et_username);
		
        // 用于输入英文或中文，限制长度为30
        mEtUsername.addTextChangedListener(new ChineseOrEnglishTextWatcher(mEtUsername, 30));
        
		mEtNickname = (ClearEditText) findViewById(R.id.et_nickname);
        // 用于输入英文或中文，限制长度为30
        mEtNickname.addTextChangedListener(new ChineseOrEnglishTextWatcher(mEtNickname, 30));
		mEtPassword = (ClearEditText) findViewById(R.id.et_password);
		mEtConfirmPWD = (ClearEditText) findViewById(R.id.et_confirm_password);
		mBtnRegister.setOnClickListener(this);
		mRlPhoto = (RelativeLayout) findViewById(R.id.rl_change_photo);
        mRlPhoto.setOnClickListener(this);
        mIvPhoto = (ImageView) findViewById(R.id.iv_photo);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// A fresh popup is built on every tap, and PhotoOnClick handles its options.
		case R.id.rl_change_photo:
			mPopWinSelectPhoto = new SelectPopupWindow(RegisterActivity.this,
                    PhotoOnClick, getString(R.string.text_camera),
                    getString(R.string.text_album),
                    getString(R.string.text_cancel));
            // 显示窗口
            mPopWinSelectPhoto.showAtLocation((View) findViewById(R.id.llyt_register_second),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case R.id.btn_register:
			//检查用户信息是否有效
			infoCheck();
			break;
		default:
			break;
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and album results each launch a square crop (aspect 1.0F) under code 4004. The
        // path startCrop returns is stored in both Constant.photoPath and mCropPath; only the crop
        // result decides whether it is kept.
        switch (requestCode) {
                
            // 拍照完成
            case 4002:
                if (RESULT_OK == resultCode) {
                	// If takePhoto produced no file, no crop is started and mCropPath keeps its
                	// previous value.
                	if (mPhotoFile != null) {
                		Constant.photoPath = CameraHelper.startCrop(this, 4004, Uri.fromFile(mPhotoFile), 1.0F);
                		mCropPath = Constant.photoPath;
                	}
                }
                break;
                
            // 选相册完成
            case 4003:
                if (RESULT_OK == resultCode) {
					Uri uri = data.getData();
					if (uri != null) {
                		Constant.photoPath = CameraHelper.startCrop(this, 4004, uri, 1.0F);
                		mCropPath = Constant.photoPath;
					}
				}
                break;
                
            // 选择完照片自动裁的
            case 4004:
                // 删除原始图片
            	if (mPhotoFile != null && mPhotoFile.exists()) {
            		mPhotoFile.delete();
            	}
                // A cancelled crop rolls mCropPath back to the last displayed image. For example,
                // crop A succeeds and is shown, then crop B is cancelled; mCropPath returns from B
                // to A, so infoCheck uploads the picture the user actually sees.
                if (RESULT_OK == resultCode) {
                    showGroupPhoto(mCropPath, mIvPhoto);
                    mShownPath = mCropPath;
                } else {
                    mCropPath = mShownPath;
                }
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Description: 检查用户信息是否有效
     */
    private void infoCheck() {
        // Values are trimmed before checking and sending, so surrounding spaces neither satisfy a
        // check nor reach the server.
        String strUserName = mEtUsername.getText().toString().trim();
        String strNickName = mEtNickname.getText().toString().trim();
        String strPWD = mEtPassword.getText().toString().trim();
        String strConfirmPWD = mEtConfirmPWD.getText().toString().trim();
        
        //检查用户名是否为空
        if (!StringUtil.isNotBlank(strUserName)) {
        	mEtUsername.requestFocus();
        	mEtUsername.setError(getString(R.string.error_name_empty));
        // 检查昵称是否为空
        } else if (!StringUtil.isNotBlank(strNickName)) {
        	mEtNickname.requestFocus();
        	mEtNickname.setError(getString(R.string.error_name_empty));
        // 检查用户名长度
    	} else if (!StringUtil.getUserNameLength(strUserName)) {
    		mEtUsername.requestFocus();
    		mEtUsername.setError(getString(R.string.error_username_length));
    	// 检查昵称长度
    	} else if (!StringUtil.getUserNameLength(strNickName)) {
    		mEtNickname.requestFocus();
        	mEtNickname.setError(getString(R.string.error_nickname_length));
        // 检查密码长度
    	} else if(!StringUtil.getPwdLength(strPWD)) {
    		mEtPassword.requestFocus();
    		mEtPassword.setError(getString(R.string.error_password_length));
		// 检查密码是否为空
		} else if (!StringUtil.isNotBlank(strPWD)) {
			mEtPassword.requestFocus();
			mEtPassword.setError(getString(R.string.error_password_empty));
		// 检查确认密码是否为空
		} else if (!StringUtil.isNotBlank(strConfirmPWD)) {
			mEtConfirmPWD.requestFocus();
			mEtConfirmPWD.setError(getString(R.string.toast_confirm_password_empty));
		} else if (!strPWD.equals(strConfirmPWD)) {
			// 检查密码与确认密码是否一致
			mEtConfirmPWD.requestFocus();
			mEtConfirmPWD.setError(getString(R.string.toast_confirm_password_error));
		// 检查是否有可用的网络
		} else if (NetworkCheck.isNetworkAvailable(this)) {
			showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_registering));
			// 如果图片路径不为空
			if (StringUtil.isNotBlank(mCropPath)) {
				String photo = StringUtil.bitmaptoString(copressImage(mCropPath), mPicQuality).replace("\n", "");
				registerRequset(strUserName, strNickName, cellPhone, strPWD, photo);
			} else {
				registerRequset(strUserName, strNickName, cellPhone, strPWD, null);
			}
		} else {
			complain(getString(R.string.toast_no_connect));
		}
	}
	
	/**
	 * 注册请求
	 */
	private void registerRequset(String strUserName, String strNickName, 
			String strCellphone, String strPWD, String strPhoto) {
		String url = "https://api.example/v1_1_0/api/ChatWeb/Register";
		// Only the MD5 hash of the trimmed password is placed in the request, never the plain
		// text.
		JSONObject registerJson = RequestJson.getRegistJson(strUserName, strNickName, 
				strCellphone, StringUtil.MD5(strPWD), strPhoto);
		LogHelper.i(TAG, "<registerRequest>-- username = " + strUserName);
		//创建BaseResult<RegieterResult>类型的Type
		Type mType = new TypeToken<BaseResult<RegieterResult>>(){}.getType();
		ZAINARRequest<BaseResult<RegieterResult>> objRequest = new ZAINARRequest<BaseResult<RegieterResult>>(
				this, Method.POST, url, registerJson.toString(), mType, false,
				//成功
				new Response.Listener<BaseResult<RegieterResult>>() {

					@Override
					public void onResponse(BaseResult<RegieterResult> result) {
						LogHelper.i(TAG, "<registerRequset>--<onResponse>--服务器返回的JSon数据： arg0 = " + result);
						String message = result.getMessage();
						String code = result.getCode();
						RegieterResult data = result.getData();
						LogHelper.i(TAG, "<registerRequset>--<onResponse>--服务器返回的JSon数据：  message = " + message);
						LogHelper.i(TAG, "<registerRequset>--<onResponse>--服务器返回的JSon数据：  code = " + code);
						LogHelper.i(TAG, "<registerRequset>--<onResponse>--服务器返回的JSon数据：  data = " + data);
						// Code "1" with non-null data logs in by re-reading the trimmed fields;
						// "1" with null data only closes the dialog. Code "2" shows the server's
						// own message, and any other code shows a generic error. The dialog is
						// dismissed after loginRequest has been called.
						if ("1".equals(code)) {
							if (data != null) {
								String userNo = mEtUsername.getText().toString().trim();
								String userPwd = mEtPassword.getText().toString().trim();
								loginRequest(userNo, userPwd);
							}
						} else if ("2".equals(code)) {
							complain(message);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
						dismissProgressDialog();
					}
				},
				//失败
				new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures close the dialog before passing the error on to volleyError.
						dismissProgressDialog();
						volleyError(error);
					}
				});
		//执行请求，并将其加入队列
		VolleyUtil.addRequest(objRequest, this);
	}

	/**********************************************
	 *************** 图片选择 拍照  选照片********** 
	 **********************************************/
    /**
     * 滑动底部弹框的点击事件
     */
    private View.OnClickListener PhotoOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopWinSelectPhoto.dismiss();
            switch (v.getId()) {
                // 点击拍照选项
                case R.id.tv_first_option:
                    mPhotoFile = CameraHelper.takePhoto(RegisterActivity.this, 4002);
                    break;
                // 点击选择照片选项
                case R.id.tv_second_option:
                    Intent innerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(innerIntent, 4003);
                    break;
                default:
                    break;
            }
        }
    };
}
