package com.fensano.zainar.util;

import android.content.Context;

import com.fensano.zainar.net.VolleyUtil;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

public class InitLoaderUtil {

    /**
     * 初始化全局的ImageLoader；图片地址经VolleyUtil.serverUrl下载，以便换成设置的服务器
     */
    public static void initImageLoader(Context context) {
        Context appContext = context.getApplicationContext();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .imageDownloader(new ServerImageDownloader(appContext))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        ImageLoader.getInstance().init(config);
    }

    private static class ServerImageDownloader extends BaseImageDownloader {

        ServerImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
            return super.getStreamFromNetwork(VolleyUtil.serverUrl(imageUri), extra);
        }
    }
}
