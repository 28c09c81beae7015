package com.fensano.zainar.imagefetcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.fensano.zainar.util.FileUtil;
import com.fensano.zainar.util.LogHelper;

import java.io.File;

/**
 * 拍照、裁剪（系统相机与裁剪界面，结果回到调用者的onActivityResult）及保存到相册
 */
public class CameraHelper {

    private static final String TAG = "CameraHelper";

    private static File newImageFile(Context context, String prefix) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    /**
     * 打开相机拍照，照片写入返回的文件；没有相机应用时返回null
     */
    public static File takePhoto(Activity activity, int requestCode) {
        File file = newImageFile(activity, "photo_");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogHelper.e(TAG, "no camera app", e);
            return null;
        }
        return file;
    }

    /**
     * 按宽高比aspect（宽/高）裁剪图片，返回裁剪结果将写入的路径；没有裁剪应用时返回null
     */
    public static String startCrop(Activity activity, int requestCode, Uri uri, float aspect) {
        File output = newImageFile(activity, "crop_");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", Math.round(aspect * 100));
        intent.putExtra("aspectY", 100);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", Math.round(640 / aspect));
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogHelper.e(TAG, "no crop app", e);
            return null;
        }
        return output.getAbsolutePath();
    }

    /**
     * 保存到系统相册，返回图片的Uri字符串，失败时为空串
     */
    public static String saveToGallery(Context context, Bitmap bitmap) {
        Uri uri = FileUtil.addImageAsApplication(context.getContentResolver(), bitmap);
        return uri == null ? "" : uri.toString();
    }
}
