/*
 * Shows a party's photo album in a two-column staggered grid, loaded from the server, and lets a
 * user with editing rights add photos by camera or picker and delete the ones they mark. Picked
 * photos are stored as PartyPhotoDao rows and copied into the photos queue. They are then uploaded
 * one after another: each success deletes its row, broadcasts its status to the upload window and
 * starts the next upload. mPartyPhotoList backs the adapter and is refilled from page 0 after
 * every successful upload or delete. Broadcasts from other screens toggle delete marks, open the
 * detail view, drop queue entries and flag re-uploads, while mIsEdit records any change and is
 * handed back to the caller on finish.
 */
package com.fensano.zainar.activity.partygroup;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.ImageDetailActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.adapter.AlbumRecyclerAdapter;
import com.fensano.zainar.db.dao.PartyPhotoDao;
import com.fensano.zainar.imagefetcher.ImageResizer;
import com.fensano.zainar.net.HttpManager;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Configure;
import com.fensano.zainar.net.pojo.DeletePartyPhoto;
import com.fensano.zainar.net.pojo.PartyPhoto;
import com.fensano.zainar.net.pojo.UpdateUserInfoResult;
import com.fensano.zainar.util.FileUtil;
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.BadgeView;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.SelectPopupWindow;
import com.fensano.zainar.widget.SpacesItemDecoration;
import com.fensano.zainar.widget.TwoOptionsMenuPopupWindow;
import com.lling.photopicker.PhotoPickerActivity;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

public class PartyAlbumActivity extends BaseActivity implements
		OnClickListener {

	private TextView mTvTitle;
	private ImageButton mIbtnMenu;
	private ImageButton mIbtnUploading;
	private Button mBtnConfirm;
	private View mEmptyView;
	private TextView mTvEmpty;
	private SwipeRefreshLayout mSRlayout;
	private RecyclerView mRView;

	private TwoOptionsMenuPopupWindow mPopupWindow;

	private ProgressBar mProgressBar;
	/**
	 * Page index sent to the server; only ever set to 0 here, and 0 makes a successful load
	 * replace the list instead of appending to it.
	 */
	private int mPageNum = 0;

	/**
	 * Page size requested from the server, also the cap on how many photos onSaveInstanceState
	 * keeps.
	 */
	private int pageCount = 10;
	/**
	 * Backing list given to the adapter, so it is always changed in place with clear and addAll,
	 * never reassigned.
	 */
	private List<PartyPhoto> mPartyPhotoList = new ArrayList<PartyPhoto>();
	
	/**
	 * Last file path chosen for a camera capture or resolved from a returned Uri.
	 */
	public String path = "";
	/**
	 * Static, so it outlives a recreated activity in the same process; onCreate only restores it
	 * from the bundle while it is still null.
	 */
	private static File photoFile; // 照片
	private AlbumRecyclerAdapter mAdapter; // 适配器

	/**
	 * Non-null after onCreate; when filled from saved state it lets onCreate skip the first
	 * network load.
	 */
	private List<PartyPhoto> mPartyShowList;
	private boolean hasMore = false;
	/**
	 * Delete mode flag; getActivityAlbum reapplies it to freshly loaded items so the marks stay
	 * visible after a reload.
	 */
	private boolean isShowDelete = false;

	
	private SelectPopupWindow mPopWinSelectPhoto;

	private boolean isChangedUploadingPhoto = false;

	/**
	 * Set when the server reports the album full during a queued upload; consumed once on return
	 * from the upload window to reload page 0.
	 */
	private boolean isRefresh = false;
	
	/**
	 * Gates the title menu, the tap on the empty placeholder and the start of queued uploads in
	 * initView.
	 */
	private boolean hasRight = false;// 是否有权限编辑

	private BadgeView mBvUploading;

	/**
	 * Index in photos of the item being uploaded, so mPhotoListSize minus this value is the count
	 * still pending, shown on the badge.
	 */
	private int mPhotoListPosition = 0;// uploading position
	/**
	 * Queue length, for example 5 queued with position 2 gives a badge of 3; decremented when an
	 * entry is removed through the receiver.
	 */
	private int mPhotoListSize = 0;

	private CustomDialog mDeleteDlg;

	/**
	 * Upload queue, created in initView and passed to the upload window in intents and broadcasts;
	 * positions in disupload and reupload broadcasts index this list.
	 */
	private ArrayList<PartyPhotoDao> photos;

	public static final String KEY_PARTY_ALBUM = "key_party_album";
	
	/**
	 * Set by any upload, delete or detail-view deletion and returned through finish so the caller
	 * can tell whether the album changed.
	 */
	private boolean mIsEdit = false;
	public static final String KEY_IS_EDIT = "key_is_need_update";
	
	private ImageResizer mResizer; 
	public static final String KEY_PHOTO_PATH = "key_photo_path";
	public static final String KEY_PHOTO_LIST = "key_photo_list";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_party_photos);
		// Without a bundle, mActivityId and hasRight keep their previous values.
		Bundle bundle = getBundle();
		if (bundle != null) {
			mActivityId = bundle.getInt("activity_id");
			hasRight = bundle.getBoolean("has_right");
		}
		getConfig().getOldActivityId();

		mResizer = new ImageResizer(this);
		// Restores the camera target, the edit flag and the saved photo snapshot after the
		// activity was recreated.
		if (savedInstanceState != null) {
			String path = savedInstanceState.getString(KEY_PHOTO_PATH);
			if (!TextUtils.isEmpty(path) && photoFile == null) {
				photoFile = new File(path);;
			}
			mIsEdit = savedInstanceState.getBoolean(KEY_IS_EDIT);
			mPartyShowList = (List<PartyPhoto>)savedInstanceState.getSerializable(KEY_PHOTO_LIST);
		}
		
		
		// Must run before the adapter is attached, because it looks up mRView; it may also start
		// uploading queued photos.
		initView();
		// A fresh start loads page 0 with the title progress bar; a restored start shows the saved
		// snapshot without any request.
		if(mPartyShowList == null){
			mPartyShowList = new ArrayList<PartyPhoto>();
			mAdapter = new AlbumRecyclerAdapter(mPartyPhotoList, this);
			mRView.setAdapter(mAdapter);
			getActivityAlbum(mActivityId, mPageNum, pageCount, true);
		}else{
			mPartyPhotoList.addAll(mPartyShowList);
			mAdapter = new AlbumRecyclerAdapter(mPartyPhotoList, this);
			mRView.setAdapter(mAdapter);
		}
		
		
	}
	
	/**
	 * Saves the camera target, the edit flag and at most the first pageCount photos; with 25
	 * loaded, items 0 to 9 are copied into a new list, while with 7 loaded the whole list is
	 * saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if(photoFile !=null){
			outState.putString(KEY_PHOTO_PATH, photoFile.getAbsolutePath());
		}
		outState.putBoolean(KEY_IS_EDIT, mIsEdit);
		if(mPartyPhotoList != null){
			if(mPartyPhotoList.size() >= pageCount){
				List<PartyPhoto> list = new ArrayList<PartyPhoto>();
				// subList only returns a view, so its items are copied into a fresh ArrayList
				// before going into the bundle.
				list.addAll(mPartyPhotoList.subList(0, pageCount));
				outState.putSerializable(KEY_PHOTO_LIST, (Serializable) list);
			}else {
				outState.putSerializable(KEY_PHOTO_LIST, (Serializable) mPartyPhotoList);
			}
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		// Tapping the empty placeholder opens the camera/album chooser, but only for users with
		// editing rights.
		case R.id.tv_no_data:
			if (hasRight)
				doUpdatePhoto();

			break;
		// Ends delete mode by collecting the ids of marked photos; if any are marked, a
		// confirmation dialog is shown, otherwise the marks are simply cleared.
		case R.id.btn_title_confirm:
			mIsEdit = true;
			List<Integer> mPhotoIds = new ArrayList<Integer>();
			for (int i = 0; i < mPartyPhotoList.size(); i++) {
				if(mPartyPhotoList.get(i).isDelete()){
					mPhotoIds.add(mPartyPhotoList.get(i).getPhotoId());
				}
			}
			if(mPhotoIds.size() != 0 ){
				showDeleteDlg(mPhotoIds);
			}else{
				isShowDelete = false;
				updateData(false);
			}
			// The title buttons are restored whatever the dialog outcome, and the upload button
			// and badge come back only if queue items remain.
			unableConfirm();
			enableTitleMenu();
			if(mPhotoListSize - mPhotoListPosition != 0){
				enableUploading();
				mBvUploading.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ibtn_title_uploading:
			// Opens the upload window with the current queue; closing it returns request 4032,
			// which resyncs the badge.
			Intent intent = new Intent(PartyAlbumActivity.this,
					PartyUploadingPhotoActivity.class);
			intent.putExtra("image_urls", photos);
			startActivityForResult(intent, 4032);
			break;
		case R.id.ibtn_title_menu:
			setOptions();
			break;
		default:
			break;
		}

	}

	/**
	 * The dialog is built once and reused; its cancel listener is set only then, while the confirm
	 * listener is replaced on every call so it captures the current id list.
	 */
	private void showDeleteDlg(final List<Integer> mPhotoIds) {
		if (mDeleteDlg == null) {
			mDeleteDlg = new CustomDialog(this);
			mDeleteDlg.setTitle(R.string.dialog_tips);
			mDeleteDlg.setMessage(R.string.dialog_delete_photo);
			mDeleteDlg.setNegativeButton(R.string.text_cancel,
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							mDeleteDlg.dismiss();
						}
					});
		}

		mDeleteDlg.setPositiveButton(R.string.text_confirm,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mDeleteDlg.dismiss();
						deleteActivityPhoto(mActivityId, mPhotoIds);// 删除选中
					}
				});

		mDeleteDlg.show();
	}

	/**
	 * Sets every item's delete-mark visibility and clears its selection, then redraws; used to
	 * enter or leave delete mode and to reapply the mode after a reload.
	 */
	private void updateData(boolean showDelete) {
		for (int i = 0; i < mPartyPhotoList.size(); i++) {// 更新列表显示
			mPartyPhotoList.get(i).setShowDelete(showDelete);
			mPartyPhotoList.get(i).setDelete(false);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri;
		switch (requestCode) {
			// The camera writes into photoFile, which photo() passed as EXTRA_OUTPUT; the path
			// survives recreation through the static field and the saved bundle.
			case 4002:// 拍照
				if (RESULT_OK == resultCode) {
					mIsEdit = true;
					showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
					upLoadPhotoSingle(photoFile.getAbsolutePath());
				}
				break;
			case 4003:// 返回图片
				if (RESULT_OK == resultCode) {
					mIsEdit = true;
					// Turns the returned Uri into a filesystem path with getRealFilePath and
					// uploads that file on its own.
					uri = data.getData();
					if (uri != null) {
						path = getRealFilePath(this, uri);
						upLoadPhotoSingle(path);
					}
				}
				break;
			case 4023:// 删除
				// Handled whatever the result code, as long as data is present; a reported
				// deletion reloads page 0 so the removed photo disappears.
				if (data != null) {
					mIsEdit = true;
					boolean isDelete = data.getExtras().getBoolean("is_delete");
					if (isDelete) {
						mPageNum = 0;
						getActivityAlbum(mActivityId, mPageNum, pageCount,true);
					}
				}
				break;
			case 4030:// 相册选择返回数据
				if (RESULT_OK == resultCode) {
					mIsEdit = true;
					ArrayList<String> result = data.getStringArrayListExtra("picker_result");
					if(result != null){
						// This local list shadows the photos field; it only collects the new rows
						// before they are inserted.
						ArrayList<PartyPhotoDao> photos = new ArrayList<PartyPhotoDao>();
						for (int i = 0; i< result.size(); i++) {
							File file = new File(result.get(i));
							PartyPhotoDao dao = new PartyPhotoDao();
							// Each picked path becomes a row holding the activity id, the file
							// name, status 1 and the full path; hasPhotoToUpload then rereads the
							// rows and starts the queue.
							dao.clonePartyPhotoDao(dao , mActivityId, file.getName(), 1, result.get(i));
							photos.add(dao);
						}
						mPartyPhotoImpl.insert(photos);
						hasPhotoToUpload();
					}
				}
				break;
			case 4032:// 退出上传小窗口
				mIsEdit = true;
				// Syncs the badge with the count still pending; with nothing left, the badge and
				// upload button are hidden.
				if(mPhotoListSize - mPhotoListPosition != 0){
					mBvUploading.setBadgeCount(mPhotoListSize - mPhotoListPosition);
					mBvUploading.setVisibility(View.VISIBLE);
				}else{
					mBvUploading.setVisibility(View.GONE);
					unableUploading();
				}
				// One-shot reload requested by an album-full response during queued uploading.
				if(isRefresh){
					mPageNum = 0;
					getActivityAlbum(mActivityId, mPageNum, pageCount,true);
					isRefresh = false;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Rebuilds the queue from every stored row for this activity, resets the position and uploads
	 * the first item; upLoadPhotoSome then continues through the rest. With no rows, nothing is
	 * sent and the badge is left alone.
	 */
	private void hasPhotoToUpload(){
		photos.clear();
		if(mPartyPhotoImpl.getPhotosByActivityId(mActivityId) != null){
			photos.addAll(mPartyPhotoImpl.getPhotosByActivityId(mActivityId));
			mPhotoListSize = photos.size();
			mPhotoListPosition = 0 ;
			if( mPhotoListSize != 0){
				enableUploading();
				mBvUploading.setBadgeCount(mPhotoListSize);
				mBvUploading.setVisibility(View.VISIBLE);
				upLoadPhotoSome(photos.get(mPhotoListPosition).getImgPath());
			}
		}
	}
	
	/**
	 * Same as hasPhotoToUpload, but only takes rows flagged for re-upload through the
	 * receiver_reupload_list broadcast.
	 */
	private void hasPhotoToReupload(){
		photos.clear();
		
		if(mPartyPhotoImpl.getPhotosByActivityIdAndIsReupload(mActivityId,true) != null){
			photos.addAll(mPartyPhotoImpl.getPhotosByActivityIdAndIsReupload(mActivityId , true));
			mPhotoListSize = photos.size();
			mPhotoListPosition = 0 ;
			if( mPhotoListSize != 0){
				enableUploading();
				mBvUploading.setBadgeCount(mPhotoListSize);
				mBvUploading.setVisibility(View.VISIBLE);
				upLoadPhotoSome(photos.get(mPhotoListPosition).getImgPath());
			}
		}
	}

	/**
	 * Compresses the file at mPicQuality, encodes it to a string and posts it with the session
	 * token. Each success chains the next upload: with 3 queued, success at position 0 deletes its
	 * row, broadcasts status 3, moves to 1, sets the badge to 2 and uploads photos[1]. After
	 * photos[2], the position equals the size, so the queue ends and page 0 is reloaded.
	 */
	private void upLoadPhotoSome(String path) {

		String photo =StringUtil.bitmaptoString(mResizer.compress(new File(path), mPicQuality),mPicQuality);
		JSONObject json = RequestJson.getUploadActivityPhotoJson(mActivityId,photo);
		HttpManager.sendPost("https://api.example/v1_1_0/api/Activity/UploadActivityPhoto",getConfig().getToken(), json.toString(),
				new CommonCallback<String>() {

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						// A network error stops the chain with the position unchanged, so the
						// current item is neither deleted nor advanced.
						dismissProgressDialog();
						complain(R.string.toast_no_connect);
					}

					@Override
					public void onCancelled(CancelledException cex) {

					}

					@Override
					public void onFinished() {

					}

					@Override
					public void onSuccess(String result) {
						dismissProgressDialog();
						Gson gson = new GsonBuilder().serializeNulls().create();
						Type type = new TypeToken<BaseResult<UpdateUserInfoResult>>() {}.getType();
						BaseResult<Boolean> baseResult = gson.fromJson(result,type);
						if(baseResult != null){
							switch (Integer.valueOf(baseResult.getCode())) {
							case 1:// 成功
								mIsEdit = true;
								// A success with an empty queue falls back to any rows flagged for
								// re-upload.
								if(photos.size() != 0 ){
									mPartyPhotoImpl.deletePhotoById(photos.get(mPhotoListPosition).getId());// 删除数据库已经上传成功的资源
									setBroadcast(mPhotoListPosition,3);
									mPhotoListPosition = mPhotoListPosition + 1;
									if(mPhotoListSize != mPhotoListPosition){
										mBvUploading.setBadgeCount(mPhotoListSize - mPhotoListPosition);
										mBvUploading.setVisibility(View.VISIBLE);
										upLoadPhotoSome(photos.get(mPhotoListPosition).getImgPath());
									}else{
										unableUploading();
										mBvUploading.setVisibility(View.GONE);
										mPageNum = 0;
										getActivityAlbum(mActivityId, mPageNum, pageCount,true);// 上传完成服务器数据最刷新
									}
								}else{
									hasPhotoToReupload();
								}
								
								break;
							case 2:// 资源已满
								
								// The full-album response is handled only when getTopActivity
								// reports this activity on top; it marks the item status 2, defers
								// the reload to isRefresh and sends nothing further.
								if (getTopActivity(getApplication())
										.equals("com.fensano.zainar.activity.partygroup.PartyAlbumActivity")) {
									isRefresh = true;
									setBroadcast(mPhotoListPosition,2);
									complain(getString(R.string.toast_ablum_full_error));
								}
								break;
							case 3:// 验证失败
								// An authentication failure clears stored data and returns to
								// login with the back stack cleared.
								cleanData();
								toActivityClearAll(LoginActivity.class, null);
								break;
							default:
								complain(getString(R.string.toast_unknown_error));
								break;
							}
						}else{
							complain(getString(R.string.toast_unknown_error));
						}
					}
				});
	}
	
	/**
	 * Uploads one file through the same endpoint, also stripping newlines from the encoded string;
	 * success reloads page 0, and a full album (code 2) is dropped without a message.
	 */
	private void upLoadPhotoSingle(String path) {

		String photo =StringUtil.bitmaptoString(mResizer.compress(new File(path), mPicQuality),mPicQuality).replace("\n", "");
		JSONObject json = RequestJson.getUploadActivityPhotoJson(mActivityId,photo);
		HttpManager.sendPost("https://api.example/v1_1_0/api/Activity/UploadActivityPhoto",getConfig().getToken(), json.toString(),
				new CommonCallback<String>() {

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						dismissProgressDialog();
						complain(R.string.toast_no_connect);
					}

					@Override
					public void onCancelled(CancelledException cex) {

					}

					@Override
					public void onFinished() {

					}

					@Override
					public void onSuccess(String result) {
						dismissProgressDialog();
						Gson gson = new GsonBuilder().serializeNulls().create();
						Type type = new TypeToken<BaseResult<UpdateUserInfoResult>>() {}.getType();
						BaseResult<Boolean> baseResult = gson.fromJson(result,type);
						if(baseResult != null){
							switch (Integer.valueOf(baseResult.getCode())) {
							case 1:// 成功
								mIsEdit = true;
								mPageNum = 0;
								getActivityAlbum(mActivityId, mPageNum, pageCount,true);// 上传完成服务器数据最刷新
								break;
							case 2://照片数量已满

								break;
							case 3:
								cleanData();
								toActivityClearAll(LoginActivity.class,
										null);
								break;
							default:
								complain(getString(R.string.toast_unknown_error));
								break;
							}
						}else{
							complain(getString(R.string.toast_unknown_error));
						}
					}
				});
	}

	/**
	 * Writes the status into the queue item and broadcasts the whole queue so the upload window
	 * can redraw; position must be a valid index in photos.
	 */
	private void setBroadcast(int position,int status) {
		photos.get(position).setStatus(status);
		Intent intent = new Intent("receiver_upload_photo");
		intent.putExtra("image_urls", photos);
		sendBroadcast(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Removes the receiver registered in onStart and empties the queue.
		dismissProgressDialog();
		unregisterReceiver(mReceiver);
		photos.clear();
		super.onDestroy();
		LogHelper.e("PartyAlbumActivity", "销毁");
	}
	
	/**
	 * Registers the four actions that mReceiver handles before calling super.onStart.
	 */
	@Override
	public void onStart() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("receiver_delete_photo");
		filter.addAction("receiver_shwo_photo");
		filter.addAction("receiver_disupload_list");// 处理不能删的资源
		filter.addAction("receiver_reupload_list");// 重新上传数据库标志
		
		registerReceiver(mReceiver, filter);
		super.onStart();
	}

	/**
	 * Posts the activity id and the chosen ids through Volley. Code 1 leaves delete mode and
	 * reloads page 0; code 2 leaves delete mode and only clears the marks locally. Every response
	 * path dismisses the progress dialog and stops the swipe indicator.
	 */
	private void deleteActivityPhoto(int activityId, List<Integer> photoIds) {
		showProgressDialog(getString(R.string.dialog_tips),
				getString(R.string.dialog_loading));
		String url = "https://api.example/v1_1_0/api/Activity/DeleteActivityPhoto";
		DeletePartyPhoto deletePartyPhoto = new DeletePartyPhoto();
		deletePartyPhoto.setActivityId(activityId);
		deletePartyPhoto.setPhotoIds(photoIds);
		Type logType = new TypeToken<BaseResult<Boolean>>() {
		}.getType();
		ZAINARRequest<BaseResult<Boolean>> request = new ZAINARRequest<BaseResult<Boolean>>(
				this, Method.POST, url, StringUtil.setObject(deletePartyPhoto),
				logType, false, new Listener<BaseResult<Boolean>>() {

					@Override
					public void onResponse(BaseResult<Boolean> response) {
						response.getData();
						response.getMessage();
						String code = response.getCode();
						if ("1".equals(code)) {
							isShowDelete = false;
							mPageNum = 0;
							getActivityAlbum(mActivityId, mPageNum, pageCount,true);// 重新显示所有数据
						}else if ("2".equals(code)) {
							isShowDelete = false;
							updateData(false);
						}else if ("3".equals(code)) {
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}

						dismissProgressDialog();
						mSRlayout.setRefreshing(false);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						mSRlayout.setRefreshing(false);
						volleyError(error);
					}
				});

		VolleyUtil.addRequest(request, this);
	}

	/**
	 * Volley variant of the single upload, encoding copressImage output at quality 100 with
	 * newlines stripped; code 2 shows the server's own message.
	 */
	private void uploadePhoto(String path) {
		String photo =StringUtil.bitmaptoString(copressImage(path), 100).replace("\n", "");
		showProgressDialog(getString(R.string.dialog_tips),
				getString(R.string.dialog_loading));
		String url = "https://api.example/v1_1_0/api/Activity/UploadActivityPhoto";
		JSONObject json = RequestJson.getUploadActivityPhotoJson(mActivityId,photo);
		Type logType = new TypeToken<BaseResult<Boolean>>() {
		}.getType();
		ZAINARRequest<BaseResult<Boolean>> request = new ZAINARRequest<BaseResult<Boolean>>(
				this, Method.POST, url, json.toString(), logType, false,
				new Listener<BaseResult<Boolean>>() {

					@Override
					public void onResponse(BaseResult<Boolean> response) {
						response.getData();
						String message = response.getMessage();
						String code = response.getCode();
						if ("1".equals(code)) {
							mPageNum = 0;
							getActivityAlbum(mActivityId, mPageNum, pageCount,true);
						}else if ("2".equals(code)) {
							complain(message);
						}else if ("3".equals(code)) {
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}

						dismissProgressDialog();
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						volleyError(error);
					}
				});

		VolleyUtil.addRequest(request, this);
	}

	/**
	 * When external storage is mounted, builds a timestamped .JPEG path under FileUtil.TEMP_IMAGE,
	 * creating the folder if needed, and asks the camera to write there with request 4002. If
	 * storage is not mounted and photoFile is still null, no camera is started.
	 */
	private void photo() {
		try {

			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			String sdcardState = Environment.getExternalStorageState();
			String sdcardPathDir = FileUtil.TEMP_IMAGE;
			if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
				File fileDir = new File(sdcardPathDir);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				path = sdcardPathDir + System.currentTimeMillis() + ".JPEG";
				photoFile = new File(path);
			}
			if (photoFile != null) {
				Uri uri = Uri.fromFile(photoFile);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(openCameraIntent, 4002);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The mActivityId parameter shadows the field, so the request uses the argument while the
	 * callback checks the field mPageNum at response time.
	 */
	private void getActivityAlbum(int mActivityId, int pageNum, int pageCount,final boolean isShowProgress) {
		if (isShowProgress) {
			showProgressBar(mTvTitle, mProgressBar);
		}
		
		String url = "https://api.example/v1_1_0/api/Activity/GetActivityAlbum";
		JSONObject json = RequestJson.getActivityAlbumJson(mActivityId,pageNum, pageCount);
		Type logType = new TypeToken<BaseResult<List<PartyPhoto>>>() {
		}.getType();
		ZAINARRequest<BaseResult<List<PartyPhoto>>> request = new ZAINARRequest<BaseResult<List<PartyPhoto>>>(
				this, Method.POST, url, json.toString(), logType, false,
				new Listener<BaseResult<List<PartyPhoto>>>() {

					@Override
					public void onResponse(BaseResult<List<PartyPhoto>> response) {

						List<PartyPhoto> data = response.getData();
						response.getMessage();
						String code = response.getCode();
						if ("1".equals(code)) {// 成功
							// On success with data, page 0 clears the list first, an empty result
							// shows the placeholder, and the delete mode is reapplied to the new
							// items.
							if (data != null) {
								if (mPageNum == 0) {// 刷新
									mPartyPhotoList.clear();
								}
								mPartyPhotoList.addAll(data);
								if (mPartyPhotoList.size() == 0) {
									showEmptyView();
								} else {
									dismissEmptyView();
								}
								if (isShowDelete) {// 删除模式下显示删除标记
									updateData(true);
								} else {
									updateData(false);
								}
								mAdapter.notifyDataSetChanged();
							}
						} else if ("2".equals(code)) {// 无数据

						} else if ("3".equals(code)) {
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
						// The title progress bar is hidden only if this call showed it, but the
						// swipe indicator is always stopped.
						if (isShowProgress) {
							dismissProgressBar(mTvTitle, mProgressBar);
						}
						
						mSRlayout.setRefreshing(false);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (isShowProgress) {
							dismissProgressBar(mTvTitle, mProgressBar);
						}
						mSRlayout.setRefreshing(false);
						volleyError(error);
					}
				});

		VolleyUtil.addRequest(request, this);
	}

	/**
	 * Binds the title widgets and badge, creates the queue, and may start queued uploads before
	 * the list views are set up.
	 */
	private void initView() {
		if (hasRight)
			enableTitleMenu();

		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mProgressBar = ((ProgressBar) findViewById(R.id.progress_title));
		mTvTitle.setText(R.string.title_party_photo);
		mIbtnMenu = (ImageButton) findViewById(R.id.ibtn_title_menu);
		mIbtnMenu.setOnClickListener(this);
		mIbtnUploading = (ImageButton) findViewById(R.id.ibtn_title_uploading);
		mIbtnUploading.setOnClickListener(this);
		mBvUploading = new BadgeView(this);
		mBvUploading.setTargetView(mIbtnUploading);
		mBvUploading.setVisibility(View.GONE);
		mBtnConfirm = (Button) findViewById(R.id.btn_title_confirm);
		mBtnConfirm.setText(R.string.text_delete);
		mBtnConfirm.setOnClickListener(this);
		mEmptyView = findViewById(R.id.ll_empty);
		mTvEmpty = (TextView) findViewById(R.id.tv_no_data);
		mTvEmpty.setOnClickListener(this);

		// Must exist before hasPhotoToUpload, which clears it and fills it.
		photos = new ArrayList<PartyPhotoDao>();

		if (hasRight)
			hasPhotoToUpload();

		mSRlayout = (SwipeRefreshLayout) findViewById(R.id.sr_layout);
		mRView = (RecyclerView) findViewById(R.id.r_view);
		// Two vertical staggered columns with 6 units of spacing between items.
		mRView.setLayoutManager(new StaggeredGridLayoutManager(2,
				StaggeredGridLayoutManager.VERTICAL));
		SpacesItemDecoration decoration = new SpacesItemDecoration(6);
		mRView.addItemDecoration(decoration);

		mSRlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				mPageNum = 0;
				getActivityAlbum(mActivityId, mPageNum, pageCount,false);
			}
		});

		// Starts with the list visible; the placeholder appears only after a load returns an empty
		// list.
		dismissEmptyView();
	}

	private void showEmptyView() {
		mSRlayout.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
	}

	private void dismissEmptyView() {
		if (mSRlayout.getVisibility() == View.GONE) {
			mSRlayout.setVisibility(View.VISIBLE);
		}
		mEmptyView.setVisibility(View.GONE);
	}

	/**
	 * A null Uri gives null. With no scheme or a file scheme, the Uri path is returned; with a
	 * content scheme, the DATA column of the first row is read. Any other scheme, or a missing row
	 * or column, gives null, and the cursor is always closed once it is non-null.
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		if (null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}


	/**
	 * Delete and show actions index mPartyPhotoList, while disupload and reupload actions index
	 * the photos queue.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("receiver_delete_photo")) {
				int position = intent.getIntExtra("position", 0);
				// Flips the selection mark of the tapped photo; the confirm button later reads
				// these marks.
				mPartyPhotoList.get(position).setDelete(!mPartyPhotoList.get(position).isDelete());// 取反
				mAdapter.notifyDataSetChanged();
			} else if (action
					.equals("receiver_disupload_list")) {// 从上传列表删除

				int position = intent.getIntExtra("position", 0);
				switch (photos.get(position).getStatus()) {
				case 0:
					complain("正在上传中，无法删除");
					break;
				case 1:// 未上传或失败
				case 2:// 资源已满
				case 3:// 上传成功 ，在列表上删除
					// Keeps the position pointer on the same pending item: removing index 1 while
					// mPhotoListPosition is 3 moves it to 2. The size also drops, so the badge
					// count stays right.
					photos.remove(position);
					mPhotoListSize = mPhotoListSize -1;
					if (position < mPhotoListPosition) mPhotoListPosition = mPhotoListPosition - 1;
					break;
				default:
					break;
				}
			} else if (action.equals("receiver_shwo_photo")) {

				int position = intent.getIntExtra("position", 0);
				// Opens the detail view with the whole list and the tapped index; request 4023
				// reports back whether a photo was deleted.
				Intent intent2 = new Intent(PartyAlbumActivity.this,
						ImageDetailActivity.class);
				intent2.putExtra("activity_id", mActivityId);
				intent2.putExtra("image_index", position);
				intent2.putExtra("image_urls", (Serializable) mPartyPhotoList);
				startActivityForResult(intent2, 4023);

			} else if (action.equals("receiver_reupload_list")) {// 重新上传数据库标志
				// Puts the queue item back to status 1 and flags its row as reuploaded, so
				// hasPhotoToReupload will pick it up; an SQL failure is only logged.
				int position = intent.getIntExtra("position", 0);
				int photo_id = intent.getIntExtra("photo_id", 0);
				photos.get(position).setStatus(1);
				
				PartyPhotoDao dao = mPartyPhotoImpl.getPhotoById(photo_id);
				dao.setReuploaded(true);
				try {
					mPartyPhotoImpl.createOrUpdate(dao);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

		}

	};

	/**
	 * Stores this activity id as the old activity id in the saved configuration before leaving.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Configure configure = getConfig();
		configure.setOldActivityId(mActivityId);
		saveConfig(configure);
		
		finish();
	}
	
	/**
	 * Every exit returns RESULT_OK, with KEY_PARTY_ALBUM carrying mIsEdit.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra(KEY_PARTY_ALBUM, mIsEdit);
		setResult(RESULT_OK, intent);
		super.finish();
	}
	
	/**
	 * Builds a new popup each time. The first option opens the source chooser; the second enters
	 * delete mode only when photos exist, hiding the menu, upload button and badge and showing the
	 * confirm button.
	 */
	private void setOptions() {
		mPopupWindow = new TwoOptionsMenuPopupWindow(this,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
						switch (v.getId()) {
						case R.id.tv_first_option:// 上传
							doUpdatePhoto();
							break;
						case R.id.tv_second_option:// 删除
							if (mPartyPhotoList.size() != 0) {
								unableTitleMenu();
								enableConfirm();
								unableUploading();
								mBvUploading.setVisibility(View.GONE);
								isShowDelete = true;
								updateData(true);
							}else{
								complain(getString(R.string.hint_no_photo));
							}
							
							break;
						default:
							break;
						}
					}

				}, getString(R.string.title_upload_photo),
				getString(R.string.title_del_photo),
				R.drawable.ic_photo_setting_uploade,
				R.drawable.ic_photo_setting_delete);
		mPopupWindow.showAsDropDown(mIbtnMenu, 0, 10);
	}
	
	/**
	 * Shows the camera/album/cancel chooser docked at the bottom centre of the album layout.
	 */
	private void doUpdatePhoto() {
		mPopWinSelectPhoto = new SelectPopupWindow(PartyAlbumActivity.this,
				PhotoOnClick, getString(R.string.text_camera),
				getString(R.string.text_album), getString(R.string.text_cancel));
		mPopWinSelectPhoto
				.showAtLocation((View) findViewById(R.id.llyt_album),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * The camera option goes to photo(); the album option opens the picker without its camera tile
	 * and with select_mode 1, and the result arrives as request 4030.
	 */
	private View.OnClickListener PhotoOnClick = new OnClickListener() {

		public void onClick(View v) {
			mPopWinSelectPhoto.dismiss();
			switch (v.getId()) {
			case R.id.tv_first_option:// 拍照
				photo();
				break;
			case R.id.tv_second_option:// 相册

				Intent intent = new Intent(PartyAlbumActivity.this,
						PhotoPickerActivity.class);
				intent.putExtra("is_show_camera", false);
				intent.putExtra("select_mode", 1);
				startActivityForResult(intent, 4030);

				break;
			default:
				break;
			}
		}
	};

}
