package com.elnoren.reader.pdz.core;

import android.content.Context;

import com.elnoren.reader.pdz.bean.BookPageInfo;

/** The book being read: its id (ssid) and file, how it is shown, and where the reader is. */
public class BookSource {
    private final String ssid;
    private final String path;
    private final Storage storage;
    private final ExtraPage extraPage = new ExtraPage();
    private int viewMode;
    private BookPageInfo currentPage;
    private int currentIndex;

    /** The page that view mode 1 shows besides the page list; 0 while none is set. */
    public static class ExtraPage {
        private int pageType;
        private int pageNo;

        public int getExtraPageType() {
            return pageType;
        }

        public int getExtraPageNo() {
            return pageNo;
        }
    }

    public BookSource(Context context, String ssid, String path) {
        this.ssid = ssid;
        this.path = path;
        storage = new Storage(context);
    }

    public String getSsid() {
        return ssid;
    }

    public String getPath() {
        return path;
    }

    public Storage getStorage() {
        return storage;
    }

    public int getViewMode() {
        return viewMode;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public ExtraPage getExtraPage() {
        return extraPage;
    }

    public void setExtraPage(int pageType, int pageNo) {
        extraPage.pageType = pageType;
        extraPage.pageNo = pageNo;
    }

    public BookPageInfo getCurrentPageInfo() {
        return currentPage;
    }

    /** Makes page current and stores it as the book's reading position. */
    public void setCurrentPage(BookPageInfo page) {
        currentPage = page;
        storage.saveReadingPosition(ssid, page.getPageType(), page.getPageNo());
    }

    public int getCurrentPageIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
}
