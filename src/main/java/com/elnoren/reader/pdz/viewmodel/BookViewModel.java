/*
 * Drives page loading and bitmap memory for the reader screen. The constructor initializes the
 * ReaderEngine singleton and hands the pages list to a new PageLoader. loadPage and
 * updatePageBitmap render through the loader's PageRenderer at the engine's width and height times
 * its scale, then write results back into pages. recyclePages and recyclePage free bitmaps so that
 * only a window around the visible page keeps them. Each load method adds a one-shot source to a
 * MediatorLiveData, and onCleared destroys the renderer, clears PageCache and releases the engine.
 */
package com.elnoren.reader.pdz.viewmodel;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.reader.pdz.core.BookSource;
import com.elnoren.reader.pdz.core.ReaderEngine;
import com.elnoren.reader.pdz.core.Storage;
import com.elnoren.reader.pdz.data.PageCache;
import com.elnoren.reader.pdz.data.Resource;
import com.elnoren.reader.pdz.data.repository.CatalogRepository;
import com.elnoren.reader.pdz.data.repository.MuPdfPageRenderer;
import com.elnoren.reader.pdz.data.repository.PageLoader;
import com.elnoren.reader.pdz.data.repository.PageRenderer;
import com.elnoren.reader.pdz.note.NoteHelper;

import com.elnoren.library.log.CLog;
import com.elnoren.reader.pdz.bean.BookPageInfo;

import java.util.ArrayList;
import java.util.List;

public class BookViewModel extends BaseBookViewModel {
    public static final String TAG = BookViewModel.class.getSimpleName();
    /**
     * loadResult and catalogResult carry untyped Resources from the page loader and from the
     * catalog repository.
     */
    public MediatorLiveData<Resource> loadResult = new MediatorLiveData<>();
    public MediatorLiveData<Resource> catalogResult = new MediatorLiveData<>();
    public MediatorLiveData<Resource<BookPageInfo>> pageResult = new MediatorLiveData<>();
    public MediatorLiveData<Integer> pageIndexResult = new MediatorLiveData<>();
    /**
     * One Resource per page slot, addressed by the index that loadPage, recyclePages and
     * recyclePage take; a slot whose bitmap is freed is replaced with a cached Resource for the
     * same page.
     */
    public List<Resource<BookPageInfo>> pages;

    public CatalogRepository catalogRepository;
    public PageLoader pageLoader;
    public NoteHelper noteHelper;
    public Storage storage;

    public BookViewModel(@NonNull Application application, BookSource bookDataSource) {
        super(application, bookDataSource);
        // The engine singleton is initialized here and released in onCleared.
        ReaderEngine.getInstance().init(application);
        pages = new ArrayList<>();
        pageLoader = new PageLoader(bookDataSource)
                .setPages(pages);
        noteHelper = new NoteHelper();
        storage = new Storage(application);
    }

    /**
     * Lists the indices whose page still reports a successful load, showing what recyclePages left
     * in memory.
     */
    private void logUnrecycledPages(){
        StringBuilder sb=new StringBuilder(0);
        for(int i=0;i<this.pages.size();i++){
            if(this.pages.get(i).getData().isLoadSuccess()){
                sb.append(i).append(" ");
            }
        }
        CLog.log(TAG,"not recycle position:"+sb.toString());
    }

    public LiveData<Integer> getPageIndexLiveData() {
        return pageIndexResult;
    }

    public BookSource getBookSource() {
        return bookDataSource;
    }

    public NoteHelper getNoteHelper() {
        return noteHelper;
    }

    public Storage getStorage() {
        return storage;
    }

    public void loadBookInfo() {
        final LiveData<Resource> source = pageLoader.getBookInfo();
        loadResult.addSource(source, new Observer<Resource>() {
            @Override
            public void onChanged(@Nullable Resource resource) {
                // One-shot: removing the source on first emission lets loadBookInfo add it again
                // later.
                loadResult.removeSource(source);
                loadResult.postValue(resource);
            }
        });
    }

    public void loadCatalog() {
        // The repository is created on the first call and reused. Only a MuPDF renderer supplies a
        // core, so with any other renderer forCore is not called.
        if (catalogRepository == null) {
            catalogRepository = new CatalogRepository(bookDataSource);
            PageRenderer renderer = pageLoader.getRenderer();
            if (renderer instanceof MuPdfPageRenderer) { //MuPdf renderer hands its core to the catalog
                catalogRepository.forCore(((MuPdfPageRenderer) renderer).getCore());
            }
        }
        final LiveData<Resource> source = catalogRepository.getLiveData();
        catalogResult.addSource(source, new Observer<Resource>() {
            @Override
            public void onChanged(@Nullable Resource resource) {
                // One-shot, as in loadBookInfo; each loadCatalog call re-adds the repository's
                // LiveData.
                catalogResult.removeSource(source);
                catalogResult.postValue(resource);
            }
        });
    }

    /**
     * Frees the bitmap and page notes of every slot but keeps each Resource's status, unlike
     * recyclePages, which also marks freed slots cached.
     */
    public void recycleAllPages(){
        for(Resource<BookPageInfo> resource:pages){
            BookPageInfo pageInfo=resource.getData();
            pageInfo.recycleBitmap();
            pageInfo.recyclePageNote();
        }
    }

    public void initPageLoader(){
        pageLoader.init(bookDataSource);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // A null renderer is skipped; PageCache and ReaderEngine are singletons, so clearing and
        // releasing them here affects every holder of those instances.
        PageRenderer renderer = pageLoader.getRenderer();
        if (renderer != null) {
            renderer.destroy();
        }
        PageCache.getInstance().clear();
        ReaderEngine.getInstance().release();
    }

    public void loadPage(final BookPageInfo pageLoad, final int pageIndex) {
        PageRenderer renderer = pageLoader.getRenderer();
        // Render size is the engine's size times its scale, cast down to int; for example, 1080 x
        // 1920 at scale 1.5 gives 1620 x 2880.
        renderer.setSize(
                (int)(ReaderEngine.getInstance().getWidth()*ReaderEngine.getInstance().getScale()),
                (int)(ReaderEngine.getInstance().getHeight()*ReaderEngine.getInstance().getScale()));
        final LiveData<Resource<BookPageInfo>> source = renderer.renderPage(pageLoad);
        pageResult.addSource(source, new Observer<Resource<BookPageInfo>>() {
            @Override
            public void onChanged(@Nullable Resource<BookPageInfo> resource) {
                pageResult.removeSource(source);
                // A pending render marks the slot cached with the requested page and emits nothing
                // to pageResult.
                if (resource.isPending()) {
                    pages.set(pageIndex, Resource.cached(pageLoad));
                    return;
                }
                if (resource.isSuccess()) {
                    //put loaded page info to pages list
                    BookPageInfo pageInfo = resource.getData();
                    //make sure that is the page you need
                    if (pageLoad.getPageNo() == pageInfo.getPageNo()
                            && pageLoad.getPageType() == pageInfo.getPageType()) {
                        //copy the bitmap and mark the page as loaded
                        pageLoad.setBitmap(pageInfo.getBitmap());
                        // The requested pageLoad object, now holding the bitmap, is stored, so the
                        // slot keeps the same BookPageInfo instance.
                        resource = Resource.success(pageLoad);
                        pages.set(pageIndex, resource);
                    }
                } else if (resource.isError()) {
                    pages.set(pageIndex, resource);
                }
                // Emitted for success and error alike; a successful render of a different page
                // leaves pages untouched but is still passed on.
                pageResult.setValue(resource);
            }
        });
    }


    /**
     * If the page at position still holds a bitmap, recycles all loaded pages
     * outside the range around current.
     *
     * @param position the page whose bitmap is checked
     * @param current  the visible page kept with its neighbours
     */
    public void recyclePages(int position,int current) {
        CLog.log(TAG,"will recycle position:"+position);
        Resource<BookPageInfo> resource = pages.get(position);
        Bitmap bitmap = resource.getData().getBitmap();
        // Nothing is recycled when the page at position has no live bitmap.
        if (bitmap != null && !bitmap.isRecycled()){
            // Keeps a window from current-1 to current+1, clipped to the list. With 5 pages,
            // current 0 keeps 0..1, current 2 keeps 1..3 and current 4 keeps 3..4.
            int start=current-1;
            if(start<0){
                start=current;
            }
            int end=current;
            if(current!=(this.pages.size()-1)){
                end=current+1;
            }
            CLog.log(TAG,"not recycle visible:"+start+"--"+end);
            long startT=System.currentTimeMillis();
            for(int i=0;i<this.pages.size();i++){
                if(i>=start&&i<=end){
                    continue;
                }
                BookPageInfo bookPageInfo=this.pages.get(i).getData();
                // Only successfully loaded pages outside the window are freed, and each is then
                // marked cached.
                if(bookPageInfo.isLoadSuccess()){
                    bookPageInfo.recycleBitmap();
                    bookPageInfo.recyclePageNote();
                    this.pages.set(i,Resource.cached(bookPageInfo));
                    CLog.log(TAG,"recycle position:"+i+" type:"+bookPageInfo.getPageType()+" page:"+bookPageInfo.getPageNo());
                }
            }
            long endTime=System.currentTimeMillis();
            CLog.log(TAG,"recycle time:"+(endTime-startT));
            logUnrecycledPages();
        }
    }

    public LiveData<Resource> getLoadLiveData() {
        return loadResult;
    }

    public List<Resource<BookPageInfo>> getPageList() {
        return pages;
    }

    public LiveData<Resource<BookPageInfo>> getPageLiveData() {
        return pageResult;
    }

    /**
     * Re-renders the page at position at the engine's current size and scale. It emits position
     * when the new bitmap was applied, or -1 otherwise.
     */
    public void updatePageBitmap(final int position, final float scale) {
        PageRenderer renderer = pageLoader.getRenderer();
        renderer.setSize(
                (int)(ReaderEngine.getInstance().getWidth()*ReaderEngine.getInstance().getScale()),
                (int)(ReaderEngine.getInstance().getHeight()*ReaderEngine.getInstance().getScale()));
        final Resource<BookPageInfo> resource = pages.get(position);
        final LiveData<Resource<BookPageInfo>> source = renderer.renderPage(resource.getData());
        pageIndexResult.addSource(source, new Observer<Resource<BookPageInfo>>() {
            @Override
            public void onChanged(@Nullable Resource<BookPageInfo> result) {
                pageIndexResult.removeSource(source);
                if (result.isSuccess()) {
                    int current = bookDataSource.getCurrentPageIndex();
                    BookPageInfo origin = resource.getData();
                    BookPageInfo page = result.getData();
                    // The new bitmap is applied only if the page is still current, the engine
                    // scale still equals the scale passed in, and the rendered page is the same
                    // page; otherwise the new bitmap is recycled at once so it is not kept.
                    if (current == position && scale == ReaderEngine.getInstance().getScale()
                            && origin.getPageNo() == page.getPageNo()
                            && origin.getPageType() == page.getPageType()) {
                        origin.setBitmap(page.getBitmap());
                        pageIndexResult.setValue(position);
                        return;
                    }
                    //recycle cause page is out of date
                    result.getData().recycleBitmap();
                }
                // -1 also covers failed and pending renders.
                pageIndexResult.setValue(-1);
            }
        });
    }

    public void recyclePage(int position) {
        if (position < 0 || position >= pages.size()) {
            return;
        }
        Resource<BookPageInfo> resource = pages.get(position);
        // Slots that are still loading are skipped.
        if (resource.isLoading()) {
            return;
        }
        BookPageInfo page = resource.getData();
        if (page.isLoadSuccess()) {
            page.recycleBitmap();
        }
        // The note flag is cleared whether or not a bitmap was freed, and the slot is then marked
        // cached.
        page.setLoadNoteSuccess(false);
        pages.set(position, Resource.cached(page));
    }

    /**
     * Makes the page at position the current page of the book source.
     *
     * @param position index in the page list
     */
    public void preloadPage(int position) {
        if (position < 0 || position >= pages.size()) {
            return;
        }
        // Index and page are both set from the same slot, so the book source's current index and
        // current page agree.
        bookDataSource.setCurrentIndex(position);
        bookDataSource.setCurrentPage(pages.get(position).getData());
    }

    public int getPageCount() {
        return pageLoader.getPageCount();
    }

    /**
     * Matches by page number and type and skips null slots; indexOfPageByTypeAndNo does the same
     * lookup from raw values.
     */
    public int indexOfPage(BookPageInfo pageInfo) {
        int index = -1;
        for (int i = 0; i < pages.size(); i++) {
            Resource<BookPageInfo> resource = pages.get(i);
            if (resource == null || resource.getData() == null) {
                continue;
            }
            if (resource.getData().getPageNo() == pageInfo.getPageNo()
                    && resource.getData().getPageType() == pageInfo.getPageType()) {
                index = i;
                break;
            }
        }
        return index;
    }

    public int indexOfPageByTypeAndNo(int type, int no) {
        int index = -1;
        for (int i = 0; i < pages.size(); i++) {
            Resource<BookPageInfo> resource = pages.get(i);
            if (resource == null || resource.getData() == null) {
                continue;
            }
            if (resource.getData().getPageNo() == no && resource.getData().getPageType() == type) {
                index = i;
                break;
            }
        }
        return index;
    }

    public LiveData<Resource> getCatalogLiveData() {
        return catalogResult;
    }
}
