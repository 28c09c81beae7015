/*
 * Opens a party photo screen that reads an "image_url" string from the launching bundle into mUrl,
 * sets the title and finds the photo info text view.
 */
package com.fensano.zainar.activity.partygroup;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;

/**
 * 派对相片
 */
public class PartyPhotoDetailActivity extends BaseActivity implements View.OnClickListener{

    private String mUrl;
    private TextView mTvPhotoInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_photo);
        Bundle bundle = getBundle();
        // Without a bundle, mUrl stays null and the view is still set up.
        if (bundle != null) {
            mUrl = bundle.getString("image_url");
        }
        initView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        }
    }

    private void initView() {
        setTitle(getString(R.string.title_activity_photo_detail));

        mTvPhotoInfo = (TextView) findViewById(R.id.tv_photo_info);

    }

}
