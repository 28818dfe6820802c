/*
 * Each request makes a fresh BookPageInfo, then a single-thread executor draws it from PageCache
 * or the core. Because draws and the core's closing run in order on that one thread, no two draws
 * overlap and the close comes after every draw queued before it.
 */
package com.elnoren.reader.pdz.data.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.graphics.Bitmap;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.reader.pdz.bean.BookPageInfo;
import com.elnoren.reader.pdz.data.PageCache;
import com.elnoren.reader.pdz.data.Resource;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Draws pages with the book's MuPDF core, one at a time on its own thread. */
public class MuPdfPageRenderer implements PageRenderer {
    private final MuPDFCore core;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile boolean destroyed;
    private int width;
    private int height;

    public MuPdfPageRenderer(MuPDFCore core) {
        this.core = core;
    }

    public MuPDFCore getCore() {
        return core;
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public LiveData<Resource<BookPageInfo>> renderPage(BookPageInfo page) {
        MutableLiveData<Resource<BookPageInfo>> result = new MutableLiveData<>();
        BookPageInfo drawn = new BookPageInfo(page.getPageType(), page.getPageNo());
        // The size is captured now, so a setSize call after this request does not change a page
        // already queued.
        int w = width;
        int h = height;
        if (destroyed) {
            result.postValue(Resource.pending(drawn));
        } else {
            executor.execute(() -> result.postValue(render(drawn, w, h)));
        }
        return result;
    }

    private Resource<BookPageInfo> render(BookPageInfo page, int w, int h) {
        if (destroyed) {
            return Resource.pending(page); // the book was closed before this page's turn
        }
        // The key holds core, page and size, so the same page at another size is drawn anew. For
        // example, page 3 at 1080x1920 gives a key ending in "/1/3/1080x1920".
        String key = core + "/" + page.getPageType() + "/" + page.getPageNo() + "/" + w + "x" + h;
        try {
            Bitmap bitmap = PageCache.getInstance().get(key);
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                // Page numbers start at 1 while the core counts from 0.
                core.drawPage(bitmap, page.getPageNo() - 1);
                // The cache stores its own copy, so the bitmap handed to the page is the page's
                // own to recycle.
                PageCache.getInstance().put(key, bitmap);
            }
            page.setBitmap(bitmap);
            return Resource.success(page);
        } catch (Exception e) {
            return Resource.error(String.valueOf(e.getMessage()), page);
        }
    }

    /** Pages already asked for come back pending; the core is closed after them. */
    @Override
    public void destroy() {
        destroyed = true;
        // The close is queued behind every render already requested. Setting destroyed first makes
        // those renders return pending instead of drawing.
        executor.execute(core::onDestroy);
        executor.shutdown();
    }
}
