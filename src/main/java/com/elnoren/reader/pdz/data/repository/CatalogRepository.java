package com.elnoren.reader.pdz.data.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.reader.pdz.core.BookSource;
import com.elnoren.reader.pdz.data.Resource;

/** The catalog: the outline of the book's core, a list of MuPDFCore.OutlineItem. */
public class CatalogRepository {
    private final MutableLiveData<Resource> liveData = new MutableLiveData<>();
    private MuPDFCore core;

    public CatalogRepository(BookSource source) {
    }

    public CatalogRepository forCore(MuPDFCore core) {
        this.core = core;
        return this;
    }

    /** Reads the outline again and delivers it, or an error when no core is bound. */
    public LiveData<Resource> getLiveData() {
        try {
            if (core == null) {
                throw new IllegalStateException("no catalog for this book");
            }
            liveData.postValue(Resource.success(core.getOutline()));
        } catch (Exception e) {
            liveData.postValue(Resource.error(String.valueOf(e.getMessage()), null));
        }
        return liveData;
    }

    public void destroy() {
        core = null;
    }
}
