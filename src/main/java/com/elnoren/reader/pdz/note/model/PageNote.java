package com.elnoren.reader.pdz.note.model;

/** A note written on a page (its type and number): its text, and its row id once saved. */
public class PageNote {
    public long id;
    public final int pageType;
    public final int pageNo;
    public final String text;

    public PageNote(int pageType, int pageNo, String text) {
        this.pageType = pageType;
        this.pageNo = pageNo;
        this.text = text;
    }
}
