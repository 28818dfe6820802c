/*
 * Shared base for the reader's view models: it passes the application to AndroidViewModel and
 * keeps the BookSource that each subclass hands to its repositories.
 */
package com.elnoren.reader.pdz.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

import com.elnoren.reader.pdz.core.BookSource;

public class BaseBookViewModel extends AndroidViewModel {
    public BookSource bookDataSource;

    public BaseBookViewModel(@NonNull Application application, BookSource bookDataSource) {
        super(application);
        this.bookDataSource = bookDataSource;
    }
}
