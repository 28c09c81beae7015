/*
 * Row view for a paging history list showing a user's photo, nickname, response state and response
 * time. The constructors inflate the layout into this view, and the two-argument one also sets up
 * the shared ImageLoader and two display option sets that callers can read. Callers fill the row
 * through setters, which leave fields unchanged when given blank input.
 */
package com.fensano.zainar.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.util.StringUtil;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * @ClassName: PagingHistoryUser
 * @Description: 呼叫用户列表项
 */
public class PagingHistoryUser extends LinearLayout {


    public ImageView mIvPhoto;
    public TextView mTvNickName;
    public TextView mTvResponseTime;
    public TextView mTvIsResponse;
    public RelativeLayout mRlUser;
    private Context mContext;
    protected ImageLoader imageLoader;
    /**
     * Display options for group and user photos; they differ only in the placeholder shown for an
     * empty URI or a failed load.
     */
    public DisplayImageOptions groupOptions, userOptions;


    public PagingHistoryUser(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Only this constructor calls initImageUtil, so imageLoader and both option sets are set
        // only when the view is built from XML attributes.
        initImageUtil();
        initView();
    }

    public PagingHistoryUser(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.listitem_paging_history_member, this);
        mRlUser = (RelativeLayout) findViewById(R.id.rl_user);
        mIvPhoto = (ImageView) findViewById(R.id.iv_user_photo);
        mTvNickName = (TextView) findViewById(R.id.tv_user_nickname);
        mTvIsResponse = (TextView) findViewById(R.id.tv_is_response);
        mTvResponseTime = (TextView) findViewById(R.id.tv_user_response_time);

    }

    public void setResponseTime(String time) {
        // A blank time leaves the previous text in place, so a reused row can still show an
        // earlier user's time.
        if (StringUtil.isNotBlank(time)) {
            time = StringUtil.getTimeFormatText(time);
            mTvResponseTime.setText(time);
        }
    }

    public void setNickname(String nickname) {
        // A blank nickname leaves the previous text unchanged, just like setResponseTime.
        if (StringUtil.isNotBlank(nickname)) {
            mTvNickName.setText(nickname);
        }
    }

    public void setIsResponse(int isResponse) {
        // Only 0 counts as "not responded" with a grey background; any other value, negatives
        // included, counts as responded with a white background.
        if (isResponse == 0 ) {
            mTvIsResponse.setText("未响应");
            mRlUser.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_grey));
        } else {
            mTvIsResponse.setText("已响应");
            mRlUser.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_white));
        }
    }

    protected void initImageUtil() {
        // ImageLoader is a process-wide singleton, and each call configures it again with the
        // settings below.
        imageLoader = ImageLoader.getInstance(); // Get singleton instance
        // Decoded images kept in memory are capped at 480 by 800 pixels. Loading uses three
        // threads at priority NORM_PRIORITY - 1, which is 4. The memory cache holds 2 * 1024 *
        // 1024 = 2,097,152 bytes and evicts the least-used images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .memoryCacheExtraOptions(480, 800) // width, height 即内存中缓存的每张图片的最大长宽
                .threadPoolSize(3) // 线程池内加载的数
                .threadPriority(Thread.NORM_PRIORITY - 1)
                        // 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片。
                .denyCacheImageMultipleSizesInMemory()
                        // 自定义内存缓存实现
                .memoryCache(
                        new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .defaultDisplayImageOptions(
                        DisplayImageOptions.createSimple()).build();
        imageLoader.init(config);

        // RGB_565 uses 2 bytes per pixel and has no alpha, which halves memory use compared with
        // ARGB_8888. EXACTLY_STRETCHED scales the image to the target size exactly.
        groupOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_group_photo_big)
                .showImageOnFail(R.drawable.ic_group_photo_big)
                .cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();

        userOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_user_photo_small)
                .showImageOnFail(R.drawable.ic_user_photo_small)
                .cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

}
