/*
 * Lists the device's images newest first in a grid and lets the user pick photos for a party
 * activity, with images whose paths are already in Bimp.drr shown as selected. On confirm, each
 * path held in the adapter's map becomes a PartyPhotoDao tagged with mActivityId and the whole
 * batch is inserted through mPartyPhotoImpl. The screen then finishes with RESULT_OK and
 * extra_is_more true. Back finishes with extra_is_more false. The adapter's TextCallback keeps the
 * confirm button label in step with the selection count.
 */
package com.fensano.zainar.activity.partygroup;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.adapter.PartySelectPhotoAdapter;
import com.fensano.zainar.db.dao.PartyPhotoDao;
import com.fensano.zainar.util.Bimp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class PartySelectPhotoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Filled once from MediaStore in initView; the null check there stops a repeated initView from
	 * querying again.
	 */
	private List<PartyPhotoDao> mPhotoList;
	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView mGvPhoto;
	private Button mBtnCancel;
	private Button mBtnConfirm;

	private PartySelectPhotoAdapter mAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_select_photo);
		Bundle bundle = getBundle();
		if(bundle!=null){
			// Tags every photo stored on confirm; with no bundle it keeps whatever value it
			// already had.
			mActivityId = bundle.getInt("activity_id");
		}

		initView();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {

			case R.id.btn_title_right_cancel:
				finish();
				break;
			case R.id.btn_party_select_photo_confirm:
				ArrayList<String> list = new ArrayList<>();
				ArrayList<PartyPhotoDao> photoList = new ArrayList<>();
				// The map's values are the selected file paths; its keys are not used here.
				Collection<String> c = mAdapter.map.values();
				Iterator<String> it = c.iterator();
				for (; it.hasNext();) {
					list.add(it.next());
				}
				for(int i=0;i<list.size();i++){
					// The file name is the last path segment, e.g. "/sdcard/DCIM/a.jpg" gives
					// "a.jpg", while the full path is stored as well.
					File file = new File(list.get(i));
					PartyPhotoDao partyPhotoDao = new PartyPhotoDao();
					partyPhotoDao.clonePartyPhotoDao(partyPhotoDao,mActivityId,file.getName(),1,list.get(i));
					photoList.add(partyPhotoDao);
				}
				// One insert for the whole batch; with nothing selected the list passed is empty.
				mPartyPhotoImpl.insert(photoList);

				setBackStatus(true);
				break;
		}
	}

	/**
	 * Tells the caller through extra_is_more whether photos were just saved: true from confirm,
	 * false from back.
	 */
	private void setBackStatus(boolean isMore) {
		Intent intent = new Intent();
		//设置返回数据
		Bundle bundle = new Bundle();
		bundle.putBoolean("extra_is_more",isMore);
		intent.putExtras(bundle);
		//设置返回状态
		setResult(RESULT_OK, intent);
		//关闭Activity
		finish();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();

		setBackStatus(false);
	}


	private List<PartyPhotoDao> getPhoto() {

		List<PartyPhotoDao> list = new ArrayList<>();
		// _ID is projected but only DATA is read below.
		String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns._ID };
		Cursor imagecursor = getApplicationContext().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
		PartyPhotoDao photo ;
		// Every row becomes one entry, so the grid order is the DATE_TAKEN descending order of the
		// query.
		for (int i = 0; i < imagecursor.getCount(); i++) {

			photo = new PartyPhotoDao();
			imagecursor.moveToPosition(i);
			int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
			photo.setImgPath(imagecursor.getString(dataColumnIndex));
			if (Bimp.drr.contains(photo.getImgPath())) {
				photo.setSelected(true);
			}
			list.add(photo);
		}
		// The cursor is closed before returning, after all rows have been copied into the list.
		imagecursor.close();
		return list;

	}


	private void initView() {

		enableSelectPhotoCancel();

		mBtnCancel = (Button) findViewById(R.id.btn_title_right_cancel);
		mBtnCancel.setOnClickListener(this);

		mBtnConfirm = (Button) findViewById(R.id.btn_party_select_photo_confirm);
		mBtnConfirm.setOnClickListener(this);
		// With 3 entries in Bimp.drr the label reads "完成(3)"; with none, the layout's own text
		// stays.
		if(Bimp.drr.size()>0){
			mBtnConfirm.setText("完成("+Bimp.drr.size()+")");
		}

		mPullToRefreshGridView = (PullToRefreshGridView)findViewById(R.id.pull_refresh_grid);
		// Pull gestures are off; the widget only hosts the grid.
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);

		mGvPhoto = mPullToRefreshGridView.getRefreshableView();
		registerForContextMenu(mGvPhoto);
		if (mPhotoList == null){
			mPhotoList = getPhoto();
			mAdapter = new PartySelectPhotoAdapter(PartySelectPhotoActivity.this, mPhotoList);
			mGvPhoto.setAdapter(mAdapter);
		}

		mGvPhoto.setEmptyView(findViewById(R.id.ll_empty));


		// A tap only redraws the grid; selection changes come from the adapter itself.
		mPullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				  mAdapter.notifyDataSetChanged();

			 }
		});

		mAdapter.setTextCallback(new PartySelectPhotoAdapter.TextCallback() {
			public void onListen(int count) {
				// For a count of 2 the label becomes text_done followed by "(2)".
				mBtnConfirm.setText(getString(R.string.text_done)+"(" + count+")");
			}
		});

	}

}
