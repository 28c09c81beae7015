/*
 * Public mutable fields; code starts as the string "2" until assigned.
 */
package com.fensano.zainar.net.pojo;

public class Result {

    public String code = "2";
    /**
     * 实际返回数据，具体的类型由调用接口时规定.
     */
    public String data;

    /**
     * 接口调用错误时，错误的提示.
     */
    public String message;
}
