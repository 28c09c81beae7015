package com.fensano.zainar.imagefetcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 按屏幕大小缩小读取图片，并按质量压缩
 */
public class ImageResizer {

    private int mReqWidth;
    private int mReqHeight;

    public ImageResizer(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mReqWidth = metrics.widthPixels;
        mReqHeight = metrics.heightPixels;
    }

    /**
     * 读取不超过屏幕大小的图片，再以quality压缩为JPEG；文件无法读取时为null
     */
    public Bitmap compress(File file, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = calculateInSampleSize(options, mReqWidth, mReqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] data = out.toByteArray();
        Bitmap compressed = BitmapFactory.decodeByteArray(data, 0, data.length);
        return compressed == null ? bitmap : compressed;
    }

    /**
     * 2的幂的采样率，使宽高都不小于要求的大小
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
