package com.elnoren.reader.pdz.data.repository;

import android.arch.lifecycle.LiveData;

import com.elnoren.reader.pdz.bean.BookPageInfo;
import com.elnoren.reader.pdz.data.Resource;

/** Draws a book's pages into bitmaps of the set size, off the main thread. */
public interface PageRenderer {

    void setSize(int width, int height);

    /** Delivers a new BookPageInfo of the same page, holding the bitmap, once drawn. */
    LiveData<Resource<BookPageInfo>> renderPage(BookPageInfo page);

    void destroy();
}
