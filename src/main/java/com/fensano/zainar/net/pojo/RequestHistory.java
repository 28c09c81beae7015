/*
 * Declares no fields or methods, so instances carry no state of their own.
 */
package com.fensano.zainar.net.pojo;

public class RequestHistory {
}
