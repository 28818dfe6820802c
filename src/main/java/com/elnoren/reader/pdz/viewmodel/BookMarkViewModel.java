/*
 * Holds the sorted bookmark list for the open book and keeps it in step with BookMarkRepository.
 * loadMarks fills marks from the repository and publishes that same list through markResult.
 * addMark and removeMarkAt change both marks and the repository, while removeMark only calls the
 * repository. createCurrentMark builds a mark for the reading position from the book source's
 * extra page or from the stored extras.
 */
package com.elnoren.reader.pdz.viewmodel;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.reader.pdz.core.BookMark;
import com.elnoren.reader.pdz.core.BookSource;
import com.elnoren.reader.pdz.data.Resource;
import com.elnoren.reader.pdz.data.repository.BookMarkRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BookMarkViewModel extends BaseBookViewModel {
    public MediatorLiveData<List<BookMark>> markResult = new MediatorLiveData<>();
    /**
     * Orders by page type, then by page number within a type; for example, type 1 page 9 sorts
     * before type 2 page 3.
     */
    public Comparator<BookMark> markOrder = new Comparator<BookMark>() {
        @Override
        public int compare(BookMark o1, BookMark o2) {
            if (o1.getPageType() == o2.getPageType()) {
                return o1.getPageNo() - o2.getPageNo();
            }
            return o1.getPageType() - o2.getPageType();
        }
    };
    public BookMarkRepository markRepository = new BookMarkRepository(bookDataSource);

    /**
     * Shared list that markResult publishes, so callers of getMarks and markResult observers see
     * later changes made here.
     */
    public List<BookMark> marks = new ArrayList<>();

    public BookMarkViewModel(@NonNull Application application, BookSource bookDataSource) {
        super(application, bookDataSource);
    }

    public void loadMarks() {
        final LiveData<Resource<List<BookMark>>> source = markRepository.loadMarks();
        markResult.addSource(source, new Observer<Resource<List<BookMark>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<BookMark>> listResource) {
                // Detaches after the first emission, so a later loadMarks call can add the
                // repository's LiveData again; MediatorLiveData rejects adding one source a second
                // time with a different observer.
                markResult.removeSource(source);
                if (listResource != null && listResource.isSuccess()) {
                    List<BookMark> data = listResource.getData();
                    marks.clear();
                    marks.addAll(data);
                    Collections.sort(marks, markOrder);
                }
                // Posted even when the result is null or failed, so observers still get the
                // current list, which is empty before the first successful load.
                markResult.postValue(marks);
            }
        });
    }

    @Override
    public void onCleared() {
        super.onCleared();
        markRepository.destroy();
    }

    public void addMark(BookMark mark) {
        // The time is stamped before saving so the stored record carries it, and the list is
        // re-sorted so it stays in markOrder.
        mark.setTime(System.currentTimeMillis());
        marks.add(mark);
        Collections.sort(marks, markOrder);
        markRepository.saveMark(mark);
    }

    public int indexOfMark(BookMark mark) {
        // Matches on ssid, page type and page number but ignores time; returns the first match or
        // -1.
        int index = -1;
        for (int i = 0; i < marks.size(); i++) {
            BookMark item = marks.get(i);
            if (item.ssid.equals(mark.ssid)
                    && item.pageType == mark.pageType
                    && item.pageNo == mark.pageNo) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void removeMark(BookMark mark){
        markRepository.removeMark(mark);
    }

    //create a mark for the current reading position.
    public BookMark createCurrentMark() {
        String ssid = bookDataSource.getSsid();
        BookMark bookMark = new BookMark();
        bookMark.ssid = ssid;
        //1. in view mode 1, prefer the extra page if it is set
        if (bookDataSource.getViewMode() == 1) {
            // Both type and number must be positive; a zero or negative value falls through to the
            // stored extras.
            int pageType = bookDataSource.getExtraPage().getExtraPageType();
            int pageNo = bookDataSource.getExtraPage().getExtraPageNo();
            if (pageType > 0 && pageNo > 0) {
                bookMark.pageType = pageType;
                bookMark.pageNo = pageNo;
                return bookMark;
            }
        }
        //2. otherwise read the position from the stored extras
        try {
            Map<String, Object> extra = markRepository.readMarkExtra(ssid);
            if (extra.containsKey("pageType")) {
                // The cast unboxes an Integer. A missing key leaves the field at its default, and
                // any failure while reading or casting is caught, so a partly filled mark is still
                // returned.
                bookMark.pageType = (int) extra.get("pageType");
            }
            if (extra.containsKey("pageNo")) {
                bookMark.pageNo = (int) extra.get("pageNo");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookMark;
    }

    public LiveData<List<BookMark>> getMarkLiveData() {
        return markResult;
    }

    public void removeMarkAt(int pos) {
        // Out-of-range positions are ignored. The item is read from the list for the repository
        // delete before it is removed.
        if (pos >= 0 && pos < marks.size()) {
            markRepository.deleteMark(marks.get(pos));
            marks.remove(pos);
        }
    }

    public List<BookMark> getMarks() {
        return marks;
    }
}
