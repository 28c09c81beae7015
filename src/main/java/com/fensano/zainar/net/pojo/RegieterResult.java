package com.fensano.zainar.net.pojo;

/**
 * 注册结果。调用者只看它是否为空（随后以同一账号登录），故不含字段
 */
public class RegieterResult {
}
