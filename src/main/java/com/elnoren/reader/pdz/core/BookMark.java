package com.elnoren.reader.pdz.core;

/** A bookmark on a page of the book ssid. */
public class BookMark {
    public String ssid;
    public int pageType;
    public int pageNo;
    private long time;

    public int getPageType() {
        return pageType;
    }

    public int getPageNo() {
        return pageNo;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
