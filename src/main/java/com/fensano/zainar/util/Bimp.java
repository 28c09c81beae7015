package com.fensano.zainar.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册多选时共享的已选图片路径
 */
public class Bimp {

    public static List<String> drr = new ArrayList<String>();
}
