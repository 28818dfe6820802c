/*
 * Reads and writes the mark and reading tables of the database that BookSource's Storage holds,
 * running each query on the caller's thread. Each call posts its result to a new LiveData, so an
 * observer receives it only after the call returns.
 */
package com.elnoren.reader.pdz.data.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.reader.pdz.core.BookMark;
import com.elnoren.reader.pdz.core.BookSource;
import com.elnoren.reader.pdz.data.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The book's bookmarks and its reading position, in the reader's database (Storage). */
public class BookMarkRepository {
    private final BookSource source;

    public BookMarkRepository(BookSource source) {
        this.source = source;
    }

    /**
     * SQLiteOpenHelper keeps the opened database, so each call here returns the same one while it
     * stays open.
     */
    private SQLiteDatabase db() {
        return source.getStorage().getWritableDatabase();
    }

    public LiveData<Resource<List<BookMark>>> loadMarks() {
        List<BookMark> marks = new ArrayList<>();
        // No rows gives a success with an empty list, not an error. Each mark gets the source's
        // ssid because the query filters on it.
        try (Cursor c = db().rawQuery("SELECT page_type, page_no, time FROM mark WHERE ssid = ?",
                new String[]{source.getSsid()})) {
            while (c.moveToNext()) {
                BookMark mark = new BookMark();
                mark.ssid = source.getSsid();
                mark.pageType = c.getInt(0);
                mark.pageNo = c.getInt(1);
                mark.setTime(c.getLong(2));
                marks.add(mark);
            }
        }
        MutableLiveData<Resource<List<BookMark>>> result = new MutableLiveData<>();
        result.postValue(Resource.success(marks));
        return result;
    }

    public void saveMark(BookMark mark) {
        // Nothing checks for an existing mark, so saving a page twice stores two rows.
        db().execSQL("INSERT INTO mark VALUES (?, ?, ?, ?)",
                new Object[]{mark.ssid, mark.pageType, mark.pageNo, mark.getTime()});
    }

    public void deleteMark(BookMark mark) {
        // The match is on the page only and ignores time, so every duplicate row of that page is
        // deleted at once.
        db().execSQL("DELETE FROM mark WHERE ssid = ? AND page_type = ? AND page_no = ?",
                new Object[]{mark.ssid, mark.pageType, mark.pageNo});
    }

    public void removeMark(BookMark mark) {
        deleteMark(mark);
    }

    /** The stored reading position: "pageType" and "pageNo", or nothing before the first. */
    public Map<String, Object> readMarkExtra(String ssid) {
        Map<String, Object> extra = new HashMap<>();
        // This queries the ssid passed in, not the source's. The values are boxed Integers, so a
        // caller must cast them back.
        try (Cursor c = db().rawQuery("SELECT page_type, page_no FROM reading WHERE ssid = ?",
                new String[]{ssid})) {
            if (c.moveToFirst()) {
                extra.put("pageType", c.getInt(0));
                extra.put("pageNo", c.getInt(1));
            }
        }
        return extra;
    }

    /** Closes the reader's database; its next use opens it again. */
    public void destroy() {
        // Storage is shared with NoteRepository and BookSource, so this also closes the database
        // they use.
        source.getStorage().close();
    }
}
