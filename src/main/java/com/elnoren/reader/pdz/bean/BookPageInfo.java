package com.elnoren.reader.pdz.bean;

import android.graphics.Bitmap;

import com.elnoren.reader.pdz.note.model.PageNote;

import java.util.List;

/** A page of a book: its type and number, its rendered bitmap, and its notes (null until loaded). */
public class BookPageInfo {
    /** The type of a book's content pages, which all pages of a PDF are. */
    public static final int TYPE_CONTENT = 1;
    public int pageNo;
    public List<PageNote> noteList;
    private final int pageType;
    private Bitmap bitmap;

    public BookPageInfo(int pageType, int pageNo) {
        this.pageType = pageType;
        this.pageNo = pageNo;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageType() {
        return pageType;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Whether the page holds a live rendered bitmap. */
    public boolean isLoadSuccess() {
        return bitmap != null && !bitmap.isRecycled();
    }

    public void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void recyclePageNote() {
        noteList = null;
    }

    /** False drops the loaded notes, so that they are loaded again. */
    public void setLoadNoteSuccess(boolean loaded) {
        if (!loaded) {
            noteList = null;
        }
    }
}
