package com.elnoren.reader.pdz.bean;

/** A page of the book ssid that has notes, with the time of its latest note. */
public class BookNote {
    private int pageNo;
    private int pageType;
    private String ssid;
    private long time;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
