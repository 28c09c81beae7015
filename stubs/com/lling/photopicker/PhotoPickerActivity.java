// Stand-in for the com.lling photopicker library, which is not served here: a screen listing the
// device's images (MediaStore.Images, newest first) in a grid built in code. A tap chooses or
// unchooses an image, up to MAX_NUM with select_mode MODE_MULTI and one otherwise; the confirm
// button returns RESULT_OK with the chosen file paths in the string list extra KEY_RESULT.
package com.lling.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {
	/** boolean extra: whether to offer the camera as the first tile; this stand-in has no camera tile. */
	public static final String EXTRA_SHOW_CAMERA = "is_show_camera";
	public static final String EXTRA_SELECT_MODE = "select_mode";
	public static final int MODE_MULTI = 1;
	public static final int MAX_NUM = 9;
	public static final String KEY_RESULT = "picker_result";

	private final ArrayList<String> mPaths = new ArrayList<String>();
	private final ArrayList<String> mSelected = new ArrayList<String>();
	private int mMax;
	private Button mBtnConfirm;
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMax = getIntent().getIntExtra(EXTRA_SELECT_MODE, 0) == MODE_MULTI ? MAX_NUM : 1;
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mPaths.add(cursor.getString(0));
			}
			cursor.close();
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mBtnConfirm = new Button(this);
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putStringArrayListExtra(KEY_RESULT, mSelected));
				finish();
			}
		});
		root.addView(mBtnConfirm, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mPaths.size();
			}

			@Override
			public Object getItem(int position) {
				return mPaths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView view = (ImageView) convertView;
				if (view == null) {
					view = new ImageView(PhotoPickerActivity.this);
					view.setScaleType(ImageView.ScaleType.CENTER_CROP);
					view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
				}
				String path = mPaths.get(position);
				if (ImageLoader.getInstance().isInited()) {
					ImageLoader.getInstance().displayImage("file://" + path, view);
				} else {
					// A grid cell needs far fewer pixels than a photo has.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 8;
					view.setImageBitmap(BitmapFactory.decodeFile(path, options));
				}
				// A chosen image is tinted.
				if (mSelected.contains(path)) {
					view.setColorFilter(0x8033B5E5);
				} else {
					view.clearColorFilter();
				}
				return view;
			}
		};
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mPaths.get(position);
				if (!mSelected.remove(path)) {
					if (mSelected.size() >= mMax) {
						Toast.makeText(PhotoPickerActivity.this, "最多选择" + mMax + "张", Toast.LENGTH_SHORT).show();
						return;
					}
					mSelected.add(path);
				}
				mAdapter.notifyDataSetChanged();
				showCount();
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);
		showCount();
	}

	private void showCount() {
		mBtnConfirm.setText("完成(" + mSelected.size() + "/" + mMax + ")");
	}
}
