package com.fensano.zainar.constant;

import android.net.Uri;

/**
 * 各界面共用的状态：拍照输出的 Uri、裁剪输出的文件路径、名片数角标
 */
public class Constant {

	public static Uri photoUri;

	public static String photoPath;

	public static int setting_count;
}
