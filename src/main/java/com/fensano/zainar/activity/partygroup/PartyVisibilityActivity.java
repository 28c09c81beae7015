/*
 * Lets the user choose between two visibility values, 2 for visible in the group and 3 for visible
 * in the app, starting from the "party_visibility" extra. Tapping a row updates mVisibility and
 * moves the check icon to that row. Confirming returns the value with RESULT_OK under the same key
 * and closes the screen.
 */
package com.fensano.zainar.activity.partygroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;

public class PartyVisibilityActivity extends BaseActivity {
    private RelativeLayout mRlyGroup;
    private RelativeLayout mRlyAll;
    private ImageView mIvGroup;
    private ImageView mIvAll;
    private Button mBtnConfirm;

    private int mVisibility;    // 2-群里，3-App可见

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_party_visibility);

		// The default is 2 when the extra is missing; a value other than 2 or 3 leaves both icons
		// as the layout sets them.
		mVisibility = getIntent().getIntExtra("party_visibility", 2);
        initView();
    }

    private void initView() {
        setTitle(getString(R.string.text_party_who_visibility));

        mRlyGroup = (RelativeLayout) findViewById(R.id.rly_in_group);
        mRlyAll = (RelativeLayout) findViewById(R.id.rly_in_app);
        mIvGroup = (ImageView) findViewById(R.id.iv_select_in_group);
        mIvAll = (ImageView) findViewById(R.id.iv_select_in_app);
        mBtnConfirm = (Button) findViewById(R.id.btn_title_confirm);
        mBtnConfirm.setVisibility(View.VISIBLE);
        

        mRlyGroup.setOnClickListener(this);
        mRlyAll.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        
        if (mVisibility == 2) {
        	mIvGroup.setVisibility(View.VISIBLE);
        	mIvAll.setVisibility(View.GONE);
        } else if(mVisibility == 3) {
        	mIvAll.setVisibility(View.VISIBLE);
        	mIvGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rly_in_group:
            	// Only the field and the icons change here; nothing is returned until confirm is
            	// tapped.
            	mVisibility = 2;
            	
            	mIvGroup.setVisibility(View.VISIBLE);
            	mIvAll.setVisibility(View.GONE);
                break;
            case R.id.rly_in_app:
            	mVisibility = 3;
            	
            	mIvGroup.setVisibility(View.GONE);
            	mIvAll.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_title_confirm:
            	// The caller reads "party_visibility" from this intent when the result is
            	// RESULT_OK.
            	Intent intent = new Intent();
            	intent.putExtra("party_visibility", mVisibility);
            	setResult(RESULT_OK, intent);
            	finish();

            	break;
            default:
                break;
        }
    }
}
