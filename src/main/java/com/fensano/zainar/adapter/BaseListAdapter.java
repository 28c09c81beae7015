/*
 * Generic base for list adapters that hold a typed list and one row layout, leaving getView to
 * subclasses. It adds shared helpers: inflating the row layout, styling a text view by group scene
 * code, showing or hiding a count badge, and optional Universal Image Loader setup with four
 * display presets. Long-click and child-click callbacks are stored here for subclasses to call
 * from their rows.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter implements ListAdapter {

    public Context mContext;
    private List<T> mList;
    private int mLayout;
    /**
     * -1 means unset; setStartFrom treats it as a one-time sentinel.
     */
    protected int startFrom = -1;
    private OnItemLongClick mOnLongClick;
    public OnChildClickListener onChildClick;

    /**
     * Null until initImageUtil runs; subclasses must call it before using imageLoader or any of
     * the option fields.
     */
    protected ImageLoader imageLoader;
    public DisplayImageOptions groupOptions, userOptions, photoOptions, posterOptions;

    public BaseListAdapter(Context context, List<String> nicknames, List<Integer> nicknameStartIndex, List<T> list, int layout) {
        mContext = context;
        mList = list;
        mLayout = layout;
    }

    /**
     * The list is stored by reference, so callers change it directly and then notify the adapter.
     */
    public BaseListAdapter(Context context, List<T> list, int layout) {
        mContext = context;
        mList = list;
        mLayout = layout;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem has no such guard and works only for positions
        // below getCount.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * Inflates the layout for this adapter.
     */
    public View inflateLayout() {
        // Inflating with a null root drops the layout params of the layout's root; subclasses call
        // this for each new row.
        LayoutInflater inf = LayoutInflater.from(mContext);
        return inf.inflate(mLayout, null);
    }

    /**
     * Only the first value sticks: setStartFrom(5) followed by setStartFrom(8) leaves 5. Passing
     * -1 leaves it unset for a later call.
     */
    public void setStartFrom(int from) {
        if (startFrom == -1) {
            startFrom = from;
        }
    }

    public OnItemLongClick getmOnLongClick() {
        return mOnLongClick;
    }

    public void setmOnLongClick(OnItemLongClick mOnLongClick) {
        this.mOnLongClick = mOnLongClick;
    }

    public OnChildClickListener getOnChildClick() {
        return onChildClick;
    }

    public void setOnChildClick(OnChildClickListener onBlackClick) {
        this.onChildClick = onBlackClick;
    }

    //初始化图片加载器及各类显示选项
    protected void initImageUtil() {
        // Configures the shared loader: decoded images capped at 480x800 in memory, three worker
        // threads at one below normal priority, one cached size per image, and a frequency-limited
        // memory cache of 2 * 1024 * 1024 = 2,097,152 bytes.
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration cf = new ImageLoaderConfiguration.Builder(mContext).memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 1).denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)).defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        imageLoader.init(cf);

        // The four presets differ only in the placeholder shown for empty or failed URIs; all
        // cache in memory and on disk, decode as RGB_565 (2 bytes per pixel instead of 4 for
        // ARGB_8888), and scale exactly to the target size.
        groupOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_group_photo_big)
                .showImageOnFail(R.drawable.ic_group_photo_big)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

        userOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_user_photo_small)
                .showImageOnFail(R.drawable.ic_user_photo_small)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

        posterOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_poster_photo)
                .showImageOnFail(R.drawable.ic_poster_photo)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        photoOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_party_photo_deafult)
                .showImageOnFail(R.drawable.ic_party_photo_deafult)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
    }

    //按场景选择图标
    public void setGroupType(int groupType, TextView tv) {
        // Codes 1 to 5 map to the call, check, party, meeting and family labels with a drawable
        // badge; any other code leaves the text view untouched, including stale text from a
        // recycled row.
        switch (groupType) {
            case 1://呼
                tv.setText(mContext.getString(R.string.text_group_scenes_call));
                tv.setBackgroundResource(R.drawable.ic_call_orange);
                break;
            case 2://查
                tv.setText(mContext.getString(R.string.text_group_scenes_check));
                tv.setBackgroundResource(R.drawable.ic_check_red);
                break;
            case 3://派
                tv.setText(mContext.getString(R.string.text_group_scenes_party));
                tv.setBackgroundResource(R.drawable.ic_party_blue);
                break;
            case 4://议
                tv.setText(mContext.getString(R.string.text_group_scenes_metting));
                tv.setBackgroundResource(R.drawable.ic_metting_green);
                break;
            case 5://家
                tv.setText(mContext.getString(R.string.text_group_scenes_family));
                tv.setBackgroundResource(R.drawable.ic_family_blue);
                break;
        }
    }

    //按场景选择背景颜色
    public void setGroupTypeWithColor(int groupType, TextView tv) {
        // Uses the same code-to-label map as setGroupType, but the background is a plain color
        // resource instead of a drawable.
        switch (groupType) {
            case 1://呼
                tv.setText(mContext.getString(R.string.text_group_scenes_call));
                tv.setBackgroundResource(R.color.text_call_orange);
                break;
            case 2://查
                tv.setText(mContext.getString(R.string.text_group_scenes_check));
                tv.setBackgroundResource(R.color.text_check_red);
                break;
            case 3://派
                tv.setText(mContext.getString(R.string.text_group_scenes_party));
                tv.setBackgroundResource(R.color.text_party_blue);
                break;
            case 4://议
                tv.setText(mContext.getString(R.string.text_group_scenes_metting));
                tv.setBackgroundResource(R.color.text_meeting_green);
                break;
            case 5://家
                tv.setText(mContext.getString(R.string.text_group_scenes_family));
                tv.setBackgroundResource(R.color.text_family_blue);
                break;
        }
    }

    public void showUnacceptNum(String num, TextView mTv) {
        // Only the exact string "0" hides the badge; null, "" or "00" show it, and null or ""
        // shows as an empty badge.
        if ("0".equals(num)) {
            mTv.setVisibility(View.GONE);
        } else {
            mTv.setVisibility(View.VISIBLE);
            mTv.setText(num);
        }
    }


    // 长按事件统一响应
    public interface OnItemLongClick {
        /**
         * These overloads let a row report as much as it has, from a group guid alone up to guid,
         * nick name, photo, section id and position; implementers must provide all four.
         */
        void onLongClick(String groupGuid, String nickName, String photo, String sectionId, int position);

        void onLongClick(String groupGuid, String nickName, String photo, String sectionId);

        void onLongClick(String groupGuid, String nickName, String introduction);

        void onLongClick(String groupGuid);
    }

    /**
     * Row-level actions passed to the host: delete with the item as a Serializable, a status
     * change by id, or opening a detail view by id.
     */
    public interface OnChildClickListener {
        void onDeleteItem(Serializable serializable);

        void onUpdateStatus(int id, int status);

        void goDetail(int id);//浏览
    }
}
