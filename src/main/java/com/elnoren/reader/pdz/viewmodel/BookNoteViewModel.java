/*
 * Keeps the list of noted pages for the book and the notes of single pages in step with
 * NoteRepository. notes holds BookNote entries keyed by page type and number, sorted with
 * noteOrder, and loadNotes publishes it through noteResult. The page-level methods take the
 * current BookPageInfo from the book source, update its noteList, and add or drop that page's
 * entry in notes. Each write method returns a new MediatorLiveData that reports the outcome once
 * the repository's LiveData emits while the result is observed.
 */
package com.elnoren.reader.pdz.viewmodel;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.reader.pdz.core.BookSource;
import com.elnoren.reader.pdz.data.Resource;
import com.elnoren.reader.pdz.data.repository.NoteRepository;
import com.elnoren.reader.pdz.note.model.PageNote;

import com.elnoren.library.log.CLog;
import com.elnoren.reader.pdz.bean.BookNote;
import com.elnoren.reader.pdz.bean.BookPageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookNoteViewModel extends BaseBookViewModel {
    public MediatorLiveData<List<BookNote>> noteResult = new MediatorLiveData<>();
    /**
     * Orders by page type, then by page number; equal type and number compare as 0.
     */
    public Comparator<BookNote> noteOrder = new Comparator<BookNote>() {
        @Override
        public int compare(BookNote o1, BookNote o2) {
            int typeLeft = o1.getPageType();
            int typeRight = o2.getPageType();
            if (typeLeft > typeRight) return 1;
            else if (typeLeft < typeRight) return -1;
            int pageLeft = o1.getPageNo();
            int pageRight = o2.getPageNo();
            if (pageLeft > pageRight) return 1;
            else if (pageLeft < pageRight) return -1;
            else return 0;
        }
    };
    public NoteRepository noteRepository = new NoteRepository(bookDataSource);
    public List<BookNote> notes = new ArrayList<>();
    public static final String TAG = BookNoteViewModel.class.getSimpleName();

    public BookNoteViewModel(@NonNull Application application, BookSource bookDataSource) {
        super(application, bookDataSource);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        noteRepository.destroy();
    }

    /**
     * Fetches a page's notes at most once per noteList. The returned LiveData never emits when the
     * resource or its data is null, or when the page already has a noteList. On success it stores
     * the list on the page and emits true; on error it logs and emits false.
     */
    public LiveData<Boolean> loadPageNotes(final Resource<BookPageInfo> resource) {
        MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        if (resource == null || resource.getData() == null) {
            return result;
        }
        final BookPageInfo pageInfo = resource.getData();
        if (pageInfo.noteList != null) {
            return result;
        }

        final LiveData<Resource<List<PageNote>>> source = noteRepository.loadPageNotes(pageInfo);
        // With a null source the returned LiveData also never emits.
        if (source != null) {
            result.addSource(source, new Observer<Resource<List<PageNote>>>() {
                @Override
                public void onChanged(@Nullable Resource<List<PageNote>> listResource) {
                    if (listResource.isSuccess()) {
                        List<PageNote> notes = listResource.getData();
                        pageInfo.noteList = notes;
                        result.setValue(true);
                        CLog.log(TAG, "get page:+" + pageInfo.getPageNo() + "+ note " + notes.size());
                    } else if (listResource.isError()) {
                        CLog.log(TAG, listResource.getMessage());
                        result.setValue(false);
                    }
                }
            });
        }
        return result;
    }

    public LiveData<Boolean> deleteNote(final PageNote note) {
        MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        LiveData<Boolean> source = noteRepository.deleteNote(note);
        result.addSource(source, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // A null or false answer from the repository is reported as false.
                if (aBoolean == null || !aBoolean) {
                    result.setValue(false);
                    return;
                }
                // Emits true only when the note is removed from the current page's noteList and
                // that list is then empty; only then is the page's entry dropped from notes. For
                // example, deleting one of two notes on a page emits false and keeps the entry.
                BookPageInfo pageInfo = bookDataSource.getCurrentPageInfo();
                if (pageInfo == null || pageInfo.noteList == null ||
                        !pageInfo.noteList.remove(note) || !pageInfo.noteList.isEmpty()) {
                    result.setValue(false);
                    return;
                }
                int index = indexOfNote(pageInfo.getPageNo(), pageInfo.getPageType());
                if (index >= 0 && index < notes.size()) {
                    notes.remove(index);
                }
                result.setValue(true);
            }
        });
        return result;
    }

    public void loadNotes() {
        final LiveData<Resource<List<BookNote>>> source = noteRepository.loadNotes();
        noteResult.addSource(source, new Observer<Resource<List<BookNote>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<BookNote>> listResource) {
                // One-shot observer, as in loadMarks: detaching lets a later loadNotes add the
                // same source again.
                noteResult.removeSource(source);
                if (listResource != null && listResource.isSuccess()) {
                    notes.clear();
                    notes.addAll(listResource.getData());
                    Collections.sort(notes, noteOrder);
                }
                // Posted even after a failed load, so observers receive the current list.
                noteResult.postValue(notes);
            }
        });
    }

    public LiveData<List<BookNote>> getNoteLiveData() {
        return noteResult;
    }

    public void discardNoteRecord(PageNote note) {
        noteRepository.discardNote(note);
    }

    /**
     * Once the repository saves, the note is appended to the current page's noteList, which is
     * created if absent. The method emits true only when the page had no entry in notes and a new
     * BookNote was sorted in. Saving onto a page that already has an entry emits false, even
     * though the note was stored and appended.
     */
    public LiveData<Boolean> addNote(final PageNote note) {
        final MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        LiveData<Boolean> source = noteRepository.saveNote(note);
        result.addSource(source, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean == null || !aBoolean) {
                    result.setValue(false);
                    return;
                }
                BookPageInfo pageInfo = bookDataSource.getCurrentPageInfo();
                if (pageInfo == null) {
                    result.setValue(false);
                    return;
                }
                if (pageInfo.noteList == null) {
                    pageInfo.noteList = new ArrayList<>();
                }
                pageInfo.noteList.add(note);
                int index = indexOfNote(pageInfo.getPageNo(), pageInfo.getPageType());
                if (index == -1) {
                    //a page which not noted yet.add it to data list,and update ui
                    BookNote bookNote = new BookNote();
                    // The new entry copies the page's number and type, so indexOfNote finds it for
                    // the next note on this page.
                    bookNote.setPageNo(pageInfo.pageNo);
                    bookNote.setPageType(pageInfo.getPageType());
                    bookNote.setSsid(bookDataSource.getSsid());
                    bookNote.setTime(System.currentTimeMillis());
                    notes.add(bookNote);
                    Collections.sort(notes, noteOrder);
                    result.setValue(true);
                    return;
                }
                result.setValue(false);
            }
        });
        return result;
    }

    public LiveData<Integer> removeNoteItem(final BookNote note) {
        // Reports the index the entry had in notes, so a caller can drop that row from its own
        // view of the list.
        MediatorLiveData<Integer> result = new MediatorLiveData<>();
        LiveData<Boolean> tempSource = noteRepository.removeNote(note);
        // The map function runs only while result is observed. It emits the removed entry's index,
        // or -1 when the repository reports failure or the page has no entry in notes.
        LiveData<Integer> source = Transformations.map(tempSource, new Function<Boolean, Integer>() {
            @Override
            public Integer apply(Boolean input) {
                if (input) {
                    int index = indexOfNote(note.getPageNo(), note.getPageType());
                    if (index >= 0) notes.remove(index);
                    return index;
                }
                return -1;
            }
        });
        // Observing result is what drives the map above; while result has no active observer,
        // notes is not changed.
        result.addSource(source, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                result.setValue(integer);
            }
        });
        return result;
    }

    /**
     * Linear search over notes; returns the first index whose page number and type both match, or
     * -1.
     */
    public int indexOfNote(int pageNo, int pageType) {
        int index = -1;
        for (int i = 0; i < notes.size(); i++) {
            BookNote note = notes.get(i);
            if (note.getPageNo() == pageNo && note.getPageType() == pageType) {
                index = i;
                break;
            }
        }
        return index;
    }

    public List<BookNote> getNotes() {
        return notes;
    }
}
