/*
 * Public album counters for capacity, available space and photo count, read and written directly.
 */
package com.fensano.zainar.net.pojo;

public class AlbumCapacity{
    public int Capacity;
    public int Available;
    public int PhotoCnt;
}
