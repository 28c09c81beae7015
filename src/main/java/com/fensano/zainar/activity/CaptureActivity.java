package com.fensano.zainar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.fensano.zainar.R;
import com.fensano.zainar.constant.Constant;
import com.fensano.zainar.imagefetcher.CameraHelper;
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.util.StringUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫一扫：拍照后识别照片里的二维码（本应用生成的群、用户、活动二维码），转到对应界面
 */
public class CaptureActivity extends BaseActivity {

	private static final String TAG = "CaptureActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		setTitle(getString(R.string.title_qrcode));
		findViewById(R.id.btn_scan).setOnClickListener(this);
		// BaseActivity.onCreate clears Constant.photoPath, so a recreated screen takes it back
		if (savedInstanceState == null) {
			takePhoto();
		} else {
			Constant.photoPath = savedInstanceState.getString("key_photo_path");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("key_photo_path", Constant.photoPath);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.btn_scan) {
			takePhoto();
		}
	}

	private void takePhoto() {
		File file = CameraHelper.takePhoto(this, 4002);
		Constant.photoPath = file == null ? null : file.getAbsolutePath();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode != 4002) {
			return;
		}
		if (resultCode != RESULT_OK || Constant.photoPath == null) {
			finish();
			return;
		}
		String text = decode(Constant.photoPath);
		new File(Constant.photoPath).delete();
		JSONObject json = null;
		try {
			json = new JSONObject(text);
		} catch (Exception e) {
			LogHelper.d(TAG, "not a code of this app: " + text);
		}
		if (json != null && StringUtil.isNotBlank(json.optString("GroupNumber"))) {
			showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
			searchGroupRequest(json.optString("GroupNumber"), true);
		} else if (json != null && StringUtil.isNotBlank(json.optString("UserName"))) {
			showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
			searchFriendRequest(json.optString("UserName"), true);
		} else if (json != null && StringUtil.isNotBlank(json.optString("Activity"))) {
			Bundle bundle = new Bundle();
			bundle.putString("url", json.optString("Activity"));
			toActivityWithFinish(WebviewActivity.class, bundle);
		} else {
			complain(R.string.toast_qrcode_not_found);
		}
	}

	/** 识别图片中的二维码，没有时返回null */
	private String decode(String path) {
		Bitmap bitmap = copressImage(path);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
		Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))), hints).getText();
		} catch (Exception e) {
			LogHelper.d(TAG, "no code found: " + e);
			return null;
		}
	}
}
