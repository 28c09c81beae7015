package com.fensano.zainar.net.pojo;

/**
 * 分类列表结果。GetCategoriesService 只把它交给监听者，不读任何字段
 */
public class CategoryResult {
}
