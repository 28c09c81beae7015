/*
 * Lets the user pick a tolerance distance from seven fixed values, 50 to 500, using a radio group.
 * An incoming "tolerant_distance" selects the matching button, each change of selection updates
 * mDistance, and confirming returns the value under the same key with result code 4017.
 */
package com.fensano.zainar.activity.partygroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;

public class SelectDistanceActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private Button mBtnConfirm;
	private RadioGroup mRgDisatnce; 
	/**
	 * Used when no bundle arrives; no button is checked in that case.
	 */
	private int mDistance = 50;	// default is 50
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_select_tolerant_distance);

		initView();
		
		Bundle data = getBundle();
		if (data != null) {
			// If the bundle lacks the key, getInt gives 0; setDistance then checks nothing and 0
			// is kept until a button is picked.
			mDistance = data.getInt("tolerant_distance");
			// This must run after initView because it uses mRgDisatnce. Checking a button fires
			// onCheckedChanged, which writes back the same value.
			setDistance(mDistance);
		}
	}

	private void initView() {
		setTitle(R.string.title_tolerant_distance);
		enableConfirm();

		mBtnConfirm = (Button) findViewById(R.id.btn_title_confirm);

		mBtnConfirm.setOnClickListener(this);
		
		mRgDisatnce = (RadioGroup) findViewById(R.id.rg_select_distance);
		mRgDisatnce.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_title_confirm:
			Intent intent = new Intent();
			
			Bundle data = new Bundle();
			data.putInt("tolerant_distance", mDistance);
			
			intent.putExtras(data);
			
			// The caller must look for result code 4017, not RESULT_OK.
			setResult(4017, intent);
			finish();

			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each button id to its distance; an unmatched id keeps the previous value.
		switch (checkedId) {
		case R.id.rbtn_select_distance_50:
			mDistance = 50;
			break;
		case R.id.rbtn_select_distance_100:
			mDistance = 100;
			break;
		case R.id.rbtn_select_distance_150:
			mDistance = 150;
			break;
		case R.id.rbtn_select_distance_200:
			mDistance = 200;
			break;
		case R.id.rbtn_select_distance_300:
			mDistance = 300;
			break;
		case R.id.rbtn_select_distance_400:
			mDistance = 400;
			break;
		case R.id.rbtn_select_distance_500:
			mDistance = 500;
			break;

		default:
			break;
		}
	}
	
	/**
	 * The reverse of onCheckedChanged: a distance that is not one of the seven values leaves the
	 * group as it was.
	 */
	private void setDistance(int distance) {
		switch (distance) {
		case 50:
			((RadioButton) mRgDisatnce.findViewById(R.id.rbtn_select_distance_50)).setChecked(true);
			break;
		case 100:
			((RadioButton) mRgDisatnce.findViewById(R.id.rbtn_select_distance_100)).setChecked(true);
			break;
		case 150:
			((RadioButton) mRgDisatnce.findViewById(R.id.rbtn_select_distance_150)).setChecked(true);
			break;
		case 200:
			((RadioButton) mRgDisatnce.findViewById(R.id.rbtn_select_distance_200)).setChecked(true);
			break;
		case 300:
			((RadioButton) mRgDisatnce.findViewById(R.id.rbtn_select_distance_300)).setChecked(true);
			break;
		case 400:
			((RadioButton) mRgDisatnce.findViewById(R.id.rbtn_select_distance_400)).setChecked(true);
			break;
		case 500:
			((RadioButton) mRgDisatnce.findViewById(R.id.rbtn_select_distance_500)).setChecked(true);
			break;

		default:
			break;
		}
	}
}
