package com.fensano.zainar.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public class FileUtil {

    /**
     * 裁剪图片的存放目录
     */
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/Zainar/Photo/";

    /**
     * 拍照图片的临时目录
     */
    public static String TEMP_IMAGE = Environment.getExternalStorageDirectory() + "/Zainar/Temp/";

    public static boolean isFileExist(String fileName) {
        return new File(SDPATH + fileName).exists();
    }

    public static File createSDDir(String dirName) throws IOException {
        File dir = new File(SDPATH + dirName);
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create " + dir);
        }
        return dir;
    }

    /**
     * 把图片以JPEG存入系统相册，返回其Uri，失败时为null
     */
    public static Uri addImageAsApplication(ContentResolver resolver, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            OutputStream out = resolver.openOutputStream(uri);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            return uri;
        } catch (Exception e) {
            LogHelper.e("FileUtil", "save image failed", e);
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return null;
        }
    }

    /**
     * 应用的缓存目录：内部与外部缓存、拍照与裁剪图片目录
     */
    private static File[] getCacheDirs(Context context) {
        return new File[] {context.getCacheDir(), context.getExternalCacheDir(), new File(TEMP_IMAGE),
                new File(SDPATH)};
    }

    /**
     * 缓存大小，如"1.50MB"
     */
    public static String getCacheSize(Context context) {
        long size = 0;
        for (File dir : getCacheDirs(context)) {
            size += getSize(dir);
        }
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        }
        return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024.0));
    }

    /**
     * 清空缓存目录里的文件，目录本身保留
     */
    public static void clearAll(Context context) {
        for (File dir : getCacheDirs(context)) {
            File[] files = dir == null ? null : dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    delete(file);
                }
            }
        }
    }

    private static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getSize(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }
}
