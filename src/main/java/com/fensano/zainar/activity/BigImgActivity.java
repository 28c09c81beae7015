package com.fensano.zainar.activity;

import android.os.Bundle;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fensano.zainar.R;
import com.fensano.zainar.imagefetcher.ImageHelper;
import com.fensano.zainar.util.StringUtil;

/**
 * 大图：全屏显示"image_url"的图片（服务器上的相对路径或完整地址），点击关闭
 */
public class BigImgActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_img);
		SimpleDraweeView ivBigImg = (SimpleDraweeView) findViewById(R.id.iv_big_img);
		String url = getIntent().getStringExtra("image_url");
		if (StringUtil.isNotBlank(url)) {
			ImageHelper.loadPhoto(this, url.startsWith("http") ? url : "https://app.example/v1_1_0/" + url, ivBigImg);
		}
		ivBigImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		finish();
	}
}
