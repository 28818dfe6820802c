/*
 * setPages must come before init, which clears that list and adds one cached entry per page,
 * numbered from 1 as BookPageInfo.TYPE_CONTENT. A successful init also creates the renderer that
 * later draws those pages.
 */
package com.elnoren.reader.pdz.data.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.reader.pdz.bean.BookPageInfo;
import com.elnoren.reader.pdz.core.BookSource;
import com.elnoren.reader.pdz.data.Resource;

import java.util.List;

/** Opens the book's file and lists its pages in the shared page list, one cached entry each. */
public class PageLoader {
    private final MutableLiveData<Resource> bookInfo = new MutableLiveData<>();
    private List<Resource<BookPageInfo>> pages;
    /**
     * This stays null until init succeeds.
     */
    private PageRenderer renderer;

    public PageLoader(BookSource source) {
    }

    public PageLoader setPages(List<Resource<BookPageInfo>> pages) {
        this.pages = pages;
        return this;
    }

    /** Delivers the book source once opened, or an error with the reason. */
    public void init(BookSource source) {
        try {
            // If the constructor throws, the page list and renderer stay as they were and only the
            // error is posted.
            MuPDFCore core = new MuPDFCore(source.getPath());
            pages.clear();
            for (int no = 1; no <= core.countPages(); no++) {
                pages.add(Resource.cached(new BookPageInfo(BookPageInfo.TYPE_CONTENT, no)));
            }
            renderer = new MuPdfPageRenderer(core);
            bookInfo.postValue(Resource.success(source));
        } catch (Exception e) {
            bookInfo.postValue(Resource.error(String.valueOf(e.getMessage()), source));
        }
    }

    public LiveData<Resource> getBookInfo() {
        return bookInfo;
    }

    public PageRenderer getRenderer() {
        return renderer;
    }

    public int getPageCount() {
        // This counts the shared list, so it follows changes others make to it, and it throws if
        // setPages was never called.
        return pages.size();
    }
}
