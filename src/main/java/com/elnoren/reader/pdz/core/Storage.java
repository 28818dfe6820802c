/*
 * Creates and opens the reader's SQLite file at version 1 and writes reading positions. The
 * repositories reach this same database through BookSource.getStorage().
 */
package com.elnoren.reader.pdz.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The reader's database: bookmarks, page notes and each book's reading position, by ssid. */
public class Storage extends SQLiteOpenHelper {

    public Storage(Context context) {
        super(context, "reader.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // mark has no key, so the same page can be marked twice. note's AUTOINCREMENT _id gives
        // insertion order. reading's ssid key keeps one row per book.
        db.execSQL("CREATE TABLE mark (ssid TEXT, page_type INTEGER, page_no INTEGER, time INTEGER)");
        db.execSQL("CREATE TABLE note (_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT,"
                + " page_type INTEGER, page_no INTEGER, content TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE reading (ssid TEXT PRIMARY KEY, page_type INTEGER, page_no INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveReadingPosition(String ssid, int pageType, int pageNo) {
        // INSERT OR REPLACE swaps the book's earlier row for the new one, so only the latest
        // position stays.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO reading VALUES (?, ?, ?)",
                new Object[]{ssid, pageType, pageNo});
    }
}
