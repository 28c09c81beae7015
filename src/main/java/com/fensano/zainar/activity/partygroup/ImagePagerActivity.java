/*
 * Shows a party's photos full-screen in a swipeable pager and lets the user save the current photo
 * to the device or delete it from the party. The photo list and start index come from the
 * launching intent, or from the saved state after recreation. The adapter holds the same list
 * object as the activity, so a successful delete only has to remove the entry and notify the
 * adapter. The current page index drives the title counter, the upload-info line and which photo
 * the menu acts on. Whether any delete succeeded is returned to the caller when the screen
 * finishes.
 */
package com.fensano.zainar.activity.partygroup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.fragment.ImageDetailFragment;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.DeletePartyPhoto;
import com.fensano.zainar.net.pojo.PartyPhoto;
import com.fensano.zainar.util.FileUtil;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.HackyViewPager;
import com.fensano.zainar.widget.TwoOptionsMenuPopupWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends BaseActivity {

    /**
     * Index of the page shown; kept in step by onPageSelected and used by the title, the info
     * line, save and delete.
     */
    private int mPagerPosition;
    private HackyViewPager mVpPhotos;
    private ImagePagerAdapter mAdapter;
    private TextView mTvPhotoInfo;
    /**
     * Shared by reference with mAdapter.list, so removals here change what the pager shows.
     */
    private ArrayList<PartyPhoto> mPartyPhotos;
    /**
     * Becomes true after the first successful delete and is never reset; it is returned in the
     * result and survives recreation.
     */
    private boolean isDelete = false;
    private ImageButton mIbtnMenu;
    private TwoOptionsMenuPopupWindow mPopupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_photo);
        if (savedInstanceState != null) {
            isDelete = savedInstanceState.getBoolean("state_is_delete");
            mPartyPhotos = (ArrayList<PartyPhoto>) savedInstanceState.getSerializable("state_photos");
            mPagerPosition = savedInstanceState.getInt("state_position");
        }
        // A saved page position takes precedence over the "image_index" extra, and a saved photo
        // list over the "image_urls" extra.
        initView();

        // Runs after initView has attached the adapter, so the restored or requested index has
        // pages to land on.
        mVpPhotos.setCurrentItem(mPagerPosition);
    }


    @Override
    public void onClick(View arg0) {
        // The base handler runs first; only the title "more" button is handled here.
        super.onClick(arg0);
        switch (arg0.getId()) {
            case R.id.ibtn_title_more:
                setOptions();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Sets the result before super.finish so the caller always gets the is_delete flag,
        // whether the screen closes by back press, the empty-list path after a delete, or any
        // other finish call.
        setDeleteBack();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setDeleteBack() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_delete", isDelete);
        intent.putExtras(bundle);
        // Result code 4023 is used even when nothing was deleted; the caller must read is_delete
        // to tell.
        setResult(4023, intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save current page
        outState.putInt("state_position", mVpPhotos.getCurrentItem());
        // The whole list is saved, so photos already deleted stay gone after rotation instead of
        // being reloaded from the intent.
        outState.putSerializable("state_photos", mPartyPhotos);
        outState.putBoolean("state_is_delete", isDelete);

    }

    /**
     * Expects a non-empty photo list with the page index in range; the info line reads
     * mPartyPhotos.get(mPagerPosition) directly.
     */
    private void initView() {
        enableTitleMore();
        Intent intent = getIntent();
        if (intent != null) {
            // Stored in the inherited activity id and later sent with delete requests; 0 if the
            // extra is missing.
            mActivityId = intent.getIntExtra("activity_id",0);
            if (mPartyPhotos == null) {
                mPagerPosition = intent.getIntExtra("image_index", 0);
                mPartyPhotos = (ArrayList<PartyPhoto>) intent.getSerializableExtra("image_urls");
            }
        }
        mVpPhotos = (HackyViewPager) findViewById(R.id.vp_photos);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mPartyPhotos);
        mVpPhotos.setAdapter(mAdapter);

        mTvPhotoInfo = (TextView) findViewById(R.id.tv_photo_info);
        mTvPhotoInfo.setText(StringUtil.getTimeFormatForImage(mPartyPhotos.get(mPagerPosition).getUploadTime()) + mPartyPhotos.get(mPagerPosition).getUploaderTip());
        // The counter is one-based: for example index 2 of a 5-photo list gives 3 and 5 to the
        // format string.
        String indicator = getString(R.string.viewpager_indicator, mPagerPosition + 1,
                mVpPhotos.getAdapter().getCount());
        setTitle(indicator);

        mVpPhotos.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Updated before the title and info text so both, and later menu actions, refer to
                // the newly selected photo.
                mPagerPosition = position;
                String indicator = getString(R.string.viewpager_indicator, position + 1,
                        mVpPhotos.getAdapter().getCount());
                setTitle(indicator);
                mTvPhotoInfo.setText(StringUtil.getTimeFormatForImage(mPartyPhotos.get(mPagerPosition).getUploadTime()) + mPartyPhotos.get(mPagerPosition).getUploaderTip());
            }
        });

        mIbtnMenu = (ImageButton) findViewById(R.id.ibtn_title_more);
        mIbtnMenu.setOnClickListener(this);
    }


    /**
     * Sends one POST that deletes the given photo ids from the activity; the progress dialog shown
     * here is closed in both the success and error listeners.
     */
    private void deleteActivityPhoto(int activityId, List<Integer> photoIds) {
        showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
        String url = "https://api.example/v1_1_0/api/Activity/DeleteActivityPhoto";
        DeletePartyPhoto partyPhoto = new DeletePartyPhoto();
        partyPhoto.setActivityId(activityId);
        partyPhoto.setPhotoIds(photoIds);
        Type type = new TypeToken<BaseResult<Boolean>>() {
        }.getType();
        ZAINARRequest<BaseResult<Boolean>> versionRequest = new ZAINARRequest<BaseResult<Boolean>>(this, Method.POST, url, StringUtil.setObject(partyPhoto), type,
                false,
                new Response.Listener<BaseResult<Boolean>>() {

                    @Override
                    public void onResponse(BaseResult<Boolean> response) {
                        Boolean data = response.getData();
                        String message = response.getMessage();
                        String code = response.getCode();
                        // Code "1" means success, "2" carries a server message to show, and "3"
                        // sends the user back to login with the task cleared.
                        if ("1".equals(code)) {
                            isDelete = true;
                            // Removes the current entry; mPagerPosition is not changed, so the
                            // next photo moves into the same slot, e.g. deleting index 1 of 3
                            // leaves the former index 2 shown at index 1.
                            mPartyPhotos.remove(mPagerPosition);
                            if (mPartyPhotos.size() != 0) {
                                // Because getItemPosition returns POSITION_NONE, this rebuilds
                                // every page fragment instead of keeping ones bound to removed
                                // photos.
                                mAdapter.notifyDataSetChanged();
                                String indicator = getString(R.string.viewpager_indicator, mPagerPosition + 1,
                                        mVpPhotos.getAdapter().getCount());
                                setTitle(indicator);
                            } else {
                                // Deleting the last photo closes the screen, and finish reports
                                // is_delete true.
                                finish();
                            }
                        } else if ("2".equals(code)) {
                            complain(message);
                        } else if ("3".equals(code)) {
                            toActivityClearAll(LoginActivity.class, null);
                        } else {
                            complain(getString(R.string.toast_unknown_error));
                        }
                        dismissProgressDialog();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                volleyError(error);
            }
        });
        VolleyUtil.addRequest(versionRequest, this);
    }

    /**
     * Fetches the full bitmap; max width and height of 0 mean Volley does not scale it down, and
     * RGB_565 decoding uses half the memory of ARGB_8888.
     */
    private void imageDownload(final String url) {
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                saveImg(bitmap);
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                volleyError(error);
            }
        });

        VolleyUtil.addRequest(request, this);
    }

    /**
     * Inserts the bitmap into the media store via FileUtil and treats a null URI or an empty path
     * as failure.
     */
    private void saveImg(Bitmap bm) {
        Uri imgUri = FileUtil.addImageAsApplication(getContentResolver(), bm);
        if (imgUri != null && !imgUri.getPath().equals("") && imgUri.getPath() != "") {
            Toast.makeText(ImagePagerActivity.this, getString(R.string.toast_save_success), Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(ImagePagerActivity.this, getString(R.string.toast_save_fail), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void setOptions() {
        mPopupWindow = new TwoOptionsMenuPopupWindow(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is closed before either action so it does not stay over the progress
                // dialog.
                mPopupWindow.dismiss();
                switch (v.getId()) {
                    case R.id.tv_first_option:
                        // Saves the HD version, built from the API base URL plus the photo's
                        // relative HD path, while the pager shows the normal URL.
                        imageDownload("https://api.example/v1_1_0/" + mPartyPhotos.get(mPagerPosition).getUrl_HD());
                        break;
                    case R.id.tv_second_option:
                        List<Integer> photoIds = new ArrayList<Integer>();
                        // Only the currently shown photo is deleted, though the request accepts a
                        // list of ids.
                        photoIds.add(mPartyPhotos.get(mPagerPosition).getPhotoId());
                        deleteActivityPhoto(mActivityId, photoIds);
                        break;
                    default:
                        break;
                }
            }
        }, getString(R.string.text_save_pic),getString(R.string.text_del_pic),0,0);
        // Drops the menu below the title button, offset 10 pixels down.
        mPopupWindow.showAsDropDown(mIbtnMenu, 0, 10);
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<PartyPhoto> list;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<PartyPhoto> fileList) {
            super(fm);
            this.list = fileList;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages instead of throwing.
            return list == null ? 0 : list.size();
        }

        @Override
        public Fragment getItem(int position) {
            String url = list.get(position).getUrl();
            return ImageDetailFragment.newInstance(url);
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every existing page as changed so notifyDataSetChanged rebuilds all pages from
            // the current list.
            return POSITION_NONE;
        }
    }
}
