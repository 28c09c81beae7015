/*
 * Shows the photos waiting to upload, taken from the "image_urls" extra, and marks the first one
 * as uploading. A long press on a photo with status 1 or 2 opens a confirm dialog that broadcasts
 * the removed index, deletes the record through mPartyPhotoImpl and drops it from the shared
 * mPhotos list. A receiver registered in onStart replaces that list whenever a
 * "receiver_upload_photo" broadcast arrives, and pressing back returns RESULT_OK.
 */
package com.fensano.zainar.activity.partygroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.adapter.PhotoUploadingAdapter;
import com.fensano.zainar.db.dao.PartyPhotoDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户组-等待上传图片列表
 */
public class PartyUploadingPhotoActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView mPullRefreshListView;
	private ListView mActualListView;
	private PhotoUploadingAdapter mAdapter;
	private List<PartyPhotoDao> mPhotos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_uploading_photo);
		initView();
	}

	private void initView() {
		setTitle(getString(R.string.title_uploading));

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_uploading_photos);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		mActualListView = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// List positions are one ahead of mPhotos, so position 1 maps to mPhotos index 0.
				// Status 0 and 3 block deletion, 1 and 2 open the dialog, and any other value does
				// nothing.
				switch (mPhotos.get(position - 1).getStatus()) {
				case 0:
					complain("正在上传中，无法删除");
					break;
				case 1:
					showThisAlertDialog(position - 1);
					break;
				case 2:
					showThisAlertDialog(position - 1);
					break;
				case 3:
					complain("上传成功 ，无法删除");
					break;
				}
				// Returning false leaves the long click unconsumed, so the context menu registered
				// below can still open.
				return false;
			}
		});

		registerForContextMenu(mActualListView);

		// If the extra is absent, the list stays empty and the empty view set below is shown.
		if (mPhotos == null) {
			mPhotos = new ArrayList<PartyPhotoDao>();

			Intent intent = getIntent();
			if ((ArrayList<PartyPhotoDao>) intent.getSerializableExtra("image_urls") != null) {
				mPhotos.addAll((ArrayList<PartyPhotoDao>) intent.getSerializableExtra("image_urls"));
			}

			// 设置第一张图片正在上传中
			if (mPhotos.size() != 0) {
				// With three queued photos, only mPhotos[0] becomes status 0; the other two keep
				// the status they arrived with.
				mPhotos.get(0).setStatus(0);
			}

			// set adapter to ListView.
			mAdapter = new PhotoUploadingAdapter(this, mPhotos);
			mActualListView.setAdapter(mAdapter);
		}

		mActualListView.setEmptyView(findViewById(R.id.ll_empty));
	}

	/**
	 * 长按对话框
	 */
	private void showThisAlertDialog(final int position) {
		Dialog alertDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_delete_uploading_photo))
				.setNegativeButton(getString(R.string.text_cancel), null)
				.setNeutralButton(getString(R.string.text_confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Status is checked again on confirm because the receiver can replace the
						// list while the dialog is open.
						if (mPhotos.get(position).getStatus() == 0) {
							complain("正在上传中，无法删除");
						} else if (mPhotos.get(position).getStatus() == 3) {
							complain("上传成功 ，无法删除");
						} else {
							
							// The broadcast goes out before the removal, so listeners get the
							// index from the list as it was before the delete.
							Intent intent = new Intent("receiver_disupload_list");
							intent.putExtra("position", position);
							sendBroadcast(intent);
							
							mPartyPhotoImpl.deletePhotoById(mPhotos.get(position).getId());
							mPhotos.remove(position);
							mAdapter.notifyDataSetChanged();
						}
					}

				}).create();
		alertDialog.show();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// The result intent carries no extras; callers only learn that the screen closed with
		// RESULT_OK.
		setResult(Activity.RESULT_OK, intent);
		super.onBackPressed();
		finish();
	}

	/**
	 * 广播更新页面 register receiver 上传图片广播
	 */
	BroadcastReceiver mReceiveShowPhoto = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each matching broadcast replaces the whole list with its extra instead of merging
			// into it.
			if (intent.getAction().equals("receiver_upload_photo")) {

				mPhotos.clear();
				mPhotos.addAll((ArrayList<PartyPhotoDao>) intent.getSerializableExtra("image_urls"));
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onDestroy() {

		unregisterReceiver(mReceiveShowPhoto);
		super.onDestroy();
	}

	@Override
	public void onStart() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("receiver_upload_photo");
		registerAppReceiver(mReceiveShowPhoto, intentFilter);
		super.onStart();
	}
}
