/*
 * Reads and writes the note table on the caller's thread and wraps each answer in a new LiveData
 * through deliver. Page notes are read per page and noted pages per book, and each deletion
 * reports whether any row went.
 */
package com.elnoren.reader.pdz.data.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.elnoren.reader.pdz.bean.BookNote;
import com.elnoren.reader.pdz.bean.BookPageInfo;
import com.elnoren.reader.pdz.core.BookSource;
import com.elnoren.reader.pdz.data.Resource;
import com.elnoren.reader.pdz.note.model.PageNote;

import java.util.ArrayList;
import java.util.List;

/** The book's page notes, in the reader's database (Storage). */
public class NoteRepository {
    private final BookSource source;

    public NoteRepository(BookSource source) {
        this.source = source;
    }

    private SQLiteDatabase db() {
        return source.getStorage().getWritableDatabase();
    }

    /**
     * postValue hands the value over on the main thread later, so observers see it after the call
     * returns.
     */
    private static <T> LiveData<T> deliver(T value) {
        MutableLiveData<T> result = new MutableLiveData<>();
        result.postValue(value);
        return result;
    }

    private int update(String sql, String... args) {
        SQLiteStatement statement = db().compileStatement(sql);
        // Every argument is bound as text. SQLite turns text that looks like a number into a
        // number when it is compared with an INTEGER column, so the numeric fields still match.
        statement.bindAllArgsAsStrings(args);
        // Returns the count of rows changed, which the delete methods turn into true when it is
        // above 0.
        return statement.executeUpdateDelete();
    }

    public LiveData<Resource<List<PageNote>>> loadPageNotes(BookPageInfo page) {
        List<PageNote> notes = new ArrayList<>();
        // Ordering by the AUTOINCREMENT _id lists the page's notes in the order they were saved. A
        // page without notes yields a success with an empty list.
        try (Cursor c = db().rawQuery("SELECT _id, content FROM note WHERE ssid = ? AND page_type = ?"
                        + " AND page_no = ? ORDER BY _id", new String[]{source.getSsid(),
                String.valueOf(page.getPageType()), String.valueOf(page.getPageNo())})) {
            while (c.moveToNext()) {
                PageNote note = new PageNote(page.getPageType(), page.getPageNo(), c.getString(1));
                note.id = c.getLong(0);
                notes.add(note);
            }
        }
        return deliver(Resource.success(notes));
    }

    /** One entry per noted page, stamped with the time of its latest note. */
    public LiveData<Resource<List<BookNote>>> loadNotes() {
        List<BookNote> notes = new ArrayList<>();
        // For example, page 5 with notes at times 100 and 200 gives one entry for page 5 at time
        // 200.
        try (Cursor c = db().rawQuery("SELECT page_type, page_no, MAX(time) FROM note WHERE ssid = ?"
                + " GROUP BY page_type, page_no", new String[]{source.getSsid()})) {
            while (c.moveToNext()) {
                BookNote note = new BookNote();
                note.setPageType(c.getInt(0));
                note.setPageNo(c.getInt(1));
                note.setSsid(source.getSsid());
                note.setTime(c.getLong(2));
                notes.add(note);
            }
        }
        return deliver(Resource.success(notes));
    }

    public LiveData<Boolean> saveNote(PageNote note) {
        SQLiteStatement statement = db().compileStatement("INSERT INTO note"
                + " (ssid, page_type, page_no, content, time) VALUES (?, ?, ?, ?, ?)");
        statement.bindAllArgsAsStrings(new String[]{source.getSsid(), String.valueOf(note.pageType),
                String.valueOf(note.pageNo), note.text, String.valueOf(System.currentTimeMillis())});
        // executeInsert returns the new row id, or -1 on failure. The id is stored either way, so
        // a failed note holds -1.
        note.id = statement.executeInsert();
        return deliver(note.id != -1);
    }

    public LiveData<Boolean> deleteNote(PageNote note) {
        return deliver(update("DELETE FROM note WHERE _id = ?", String.valueOf(note.id)) > 0);
    }

    public void discardNote(PageNote note) {
        // Runs the same delete and drops the result.
        deleteNote(note);
    }

    /** Deletes all notes of the entry's page. */
    public LiveData<Boolean> removeNote(BookNote note) {
        return deliver(update("DELETE FROM note WHERE ssid = ? AND page_type = ? AND page_no = ?",
                source.getSsid(), String.valueOf(note.getPageType()),
                String.valueOf(note.getPageNo())) > 0);
    }

    /** Closes the reader's database; its next use opens it again. */
    public void destroy() {
        source.getStorage().close();
    }
}
