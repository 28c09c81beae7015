/*
 * Full-screen gallery that pages through a list of party photos passed in the launching intent,
 * starting at a given index. The inner pager adapter builds each page as a zoomable drawee view.
 * Each page loads a thumbnail first and then the HD (or plain) image through Fresco. The activity
 * and adapter share a position-keyed map of live page views and the last primary photo view, and
 * an "n/total" counter is updated as pages change. A long press opens a popup whose save choice
 * looks up the current photo in Fresco's bitmap memory cache and writes it to the gallery. A tap
 * on the photo or around it closes the activity.
 */
package com.fensano.zainar.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.fensano.zainar.R;
import com.fensano.zainar.imagefetcher.CameraHelper;
import com.fensano.zainar.net.pojo.PartyPhoto;
import com.fensano.zainar.widget.ImageViewPager;
import com.fensano.zainar.widget.SelectPopupWindow;
import com.fensano.zainar.widget.photoview.OnPhotoTapListener;
import com.fensano.zainar.widget.photoview.OnViewTapListener;
import com.fensano.zainar.widget.photoview.PhotoDraweeView;

import java.util.ArrayList;

public class ImageDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ImageViewPager mPager;
    private ViewPagerAdapter mAdaper;
    /**
     * Page views by adapter position, filled in instantiateItem and emptied in destroyItem, so it
     * holds only the pages the pager currently keeps alive.
     */
    private SparseArray<View> mViewMap = new SparseArray<View>();
    private int mPosition = 0;
    /**
     * Null when the intent carries no list; the adapter then reports zero pages and no counter
     * text is ever set.
     */
    private ArrayList<PartyPhoto> mPartyPhotos;
    private TextView mTvPager;
    private View mRootView;
    private SelectPopupWindow mPopWinSelectOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        mRootView = findViewById(R.id.ly);
        mPager = (ImageViewPager) findViewById(R.id.view_pager);
        mPager.setOnPageChangeListener(this);
        mTvPager = (TextView) findViewById(R.id.tv_pager);
        // Zero-based start index, 0 when the extra is absent.
        mPosition = getIntent().getIntExtra("image_index", 0);
        mPartyPhotos = (ArrayList<PartyPhoto>) getIntent().getSerializableExtra("image_urls");
        mAdaper = new ViewPagerAdapter(mPartyPhotos);
        mPager.setAdapter(mAdaper);
        // A non-zero index changes the current item and so reaches onPageSelected, which writes
        // the counter; index 0 is already current, which is why the block below writes the counter
        // itself.
        mPager.setCurrentItem(mPosition, true);
        // Example: 4 photos opened at index 0 show "1/4" from here, while index 2 shows "3/4" via
        // onPageSelected; a single photo gets no counter text at all.
        if (mPartyPhotos != null && mPartyPhotos.size() > 1 && mPosition == 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(mPosition + 1).append('/').append(mPartyPhotos.size());
            mTvPager.setText(sb.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mViewMap.clear();
        System.gc();
        mPager.setOnPageChangeListener(null);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based, so the third of five pages shows "3/5".
        if (mPartyPhotos != null && mPartyPhotos.size() > 1) {
            StringBuilder sb = new StringBuilder();
            sb.append(position + 1).append('/').append(mPartyPhotos.size());
            mTvPager.setText(sb.toString());
        }
    }


    /**
     * Photo view of the page most recently made primary; setPrimaryItem compares against it to
     * reset zoom only when a different page takes over.
     */
    private PhotoDraweeView mPhoto;

    private class ViewPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater = LayoutInflater.from(ImageDetailActivity.this);
        private ArrayList<PartyPhoto> mList;

        public ViewPagerAdapter(ArrayList<PartyPhoto> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            // A null list gives an empty pager instead of failing on size().
            return mList != null ? mList.size() : 0;
        }


        @Override
        public Object instantiateItem(ViewGroup collection, final int position) {
            View view = inflater.inflate(R.layout.item_image_detail, collection, false);

            final PhotoDraweeView sv = (PhotoDraweeView) view.findViewById(R.id.iv_thum);
            // The tag carries the photo view so setPrimaryItem can reach it from the page object
            // the pager hands back.
            view.setTag(sv);
            collection.addView(view, 0);
            mViewMap.put(position, view);
            // Prefers the HD URL and falls back to the plain one; savePhoto repeats the same
            // choice so both use the same request URI.
            String oriUrl = mList.get(position).getUrl_HD();
            if(TextUtils.isEmpty(oriUrl)) {
                oriUrl = mList.get(position).getUrl();
            }
            // The thumbnail path gets the server prefix even when it is empty, unlike the main URL
            // below.
            String thumbUrl = "https://app.example/v1_1_0/" + mList.get(position).getUrl_Thumbnail();

            // With both HD and plain URLs empty, the page gets no controller and no listeners, so
            // it stays blank and taps on it do not close the screen.
            if (!TextUtils.isEmpty(oriUrl)) {
                oriUrl = "https://app.example/v1_1_0/" + oriUrl;
                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                Uri loUri = Uri.parse(thumbUrl);
                Uri hiUri = Uri.parse(oriUrl);
                // The thumbnail is the low-res request, shown until the full image from the main
                // request arrives.
                builder.setLowResImageRequest(ImageRequest.fromUri(loUri));
                builder.setImageRequest(ImageRequest.fromUri(hiUri));
                // Passing the view's current controller lets Fresco reuse it instead of building a
                // new one.
                builder.setOldController(sv.getController());
                builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(
                            String id,
                            ImageInfo imageInfo,
                            Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                        if (imageInfo == null) {
                            return;
                        }
                        // Hands the loaded image's width and height to the photo view for its
                        // scaling; a null info leaves it unchanged.
                        sv.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);

                    }

                });
                sv.setController(builder.build());

                sv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        setOptions();
                        // Returning true marks the long press as handled.
                        return true;
                    }
                });

                sv.setOnPhotoTapListener(new OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        // Tapping on the photo and tapping outside it both end the activity.
                        ImageDetailActivity.this.finish();
                    }
                });
                sv.setOnViewTapListener(new OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        ImageDetailActivity.this.finish();
                    }
                });
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Looks the page up by position in the shared map rather than using the passed object;
            // with no entry nothing is removed.
            View v = mViewMap.get(position);
            if (v != null) {
                mViewMap.remove(position);
                collection.removeView(v);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity is
            // enough.
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this repeatedly for the current page, so mPhoto only changes and the
            // reset below only fires when the primary page differs.
            super.setPrimaryItem(container, position, object);

            if (object != null && object instanceof View) {
                try {
                    View convertView = (View) object;
                    // Swaps the page view for the photo view stored in its tag; a page without
                    // that tag fails the cast and is caught below.
                    convertView = (View) convertView.getTag();
                    // reset the zoom of the previously shown photo
                    if (mPhoto != null && mPhoto != convertView) {
                        mPhoto.setScale(mPhoto.getMinimumScale(), true);
                    }
                    mPhoto = (PhotoDraweeView) convertView;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setOptions() {
        // Built on first long press and reused afterwards; this activity receives its option
        // clicks in onClick.
        if (mPopWinSelectOption == null) {
            mPopWinSelectOption =
                    new SelectPopupWindow(ImageDetailActivity.this, this,
                            getString(R.string.text_save), null, getString(R.string.text_cancel));
            mPopWinSelectOption.setOneOption();
        }
        // Anchored to the root layout at the bottom, horizontally centred.
        mPopWinSelectOption.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void savePhoto() {
        // Saves whichever page is showing now, not the page that was long-pressed.
        int position = mPager.getCurrentItem();
        if (mPartyPhotos != null) {
            // Same HD-then-plain fallback and server prefix as instantiateItem, so the URI matches
            // the request that loaded the full image.
            String url = mPartyPhotos.get(position).getUrl_HD();
            if(TextUtils.isEmpty(url)) {
                url = mPartyPhotos.get(position).getUrl();
            }
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse("https://app.example/v1_1_0/" + url);
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                // Only the in-memory bitmap cache is consulted; no network load is started here.
                DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchImageFromBitmapCache(ImageRequest.fromUri(uri), null);
                try {
                    dataSource.subscribe(new BaseBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(@Nullable final Bitmap bitmap) {
                            // A null bitmap shows the failure toast, while a bitmap whose gallery
                            // save returns an empty path shows no toast.
                            if (bitmap != null) {
                                String path = CameraHelper.saveToGallery(getApplicationContext(), bitmap);
                                if (!TextUtils.isEmpty(path)) {
                                    complain(R.string.toast_save_success);
                                }
                                return;
                            }
                            complain(R.string.toast_save_fail);

                        }

                        @Override
                        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        }
                    }, CallerThreadExecutor.getInstance());
                } finally {
                    try {
                        // Runs even if subscribing throws: closes the data source and releases the
                        // image reference it produced.
                        dataSource.close();
                        CloseableReference.closeSafely(dataSource.getResult());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Both ids come from the popup views: the first option saves, the third only closes the
        // popup.
        if (view.getId() == R.id.tv_first_option) {
            mPopWinSelectOption.dismiss();
            savePhoto();
        } else if (view.getId() == R.id.tv_third_option) {
            mPopWinSelectOption.dismiss();
        }
    }
}
