/*
 * Exposes a book's catalog as LiveData, binding the repository to the given MuPDFCore on each load
 * and destroying it when the view model is cleared.
 */
package com.elnoren.reader.pdz.viewmodel;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.reader.pdz.core.BookSource;
import com.elnoren.reader.pdz.data.Resource;
import com.elnoren.reader.pdz.data.repository.CatalogRepository;

import com.artifex.mupdf.MuPDFCore;

public class BookCatalogViewModel extends BaseBookViewModel {

    /**
     * Field initializers run after the super constructor, so bookDataSource is already set when
     * the repository is built.
     */
    public CatalogRepository catalogRepository = new CatalogRepository(bookDataSource);

    public BookCatalogViewModel(@NonNull Application application, BookSource bookDataSource) {
        super(application, bookDataSource);
    }

    public LiveData<Resource> loadCatalog(MuPDFCore core){
       return catalogRepository.forCore(core).getLiveData();
    }

    @Override
    public void onCleared() {
        super.onCleared();
        catalogRepository.destroy();
    }
}
