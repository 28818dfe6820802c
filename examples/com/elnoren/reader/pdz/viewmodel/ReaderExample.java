/*
 * Builds a small PDF with PDFBox and reads it through BookViewModel, BookMarkViewModel and
 * BookNoteViewModel. It opens, pages, zooms and recycles pages, reads the catalog, and adds
 * bookmarks and notes, plus a failed open of a text file. Each view model reports through
 * LiveData, and await runs the main looper until a value arrives. Bookmarks and notes are written
 * by one view model and read back by a fresh one on the same BookSource.
 */
package com.elnoren.reader.pdz.viewmodel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.reader.pdz.bean.BookNote;
import com.elnoren.reader.pdz.bean.BookPageInfo;
import com.elnoren.reader.pdz.core.BookMark;
import com.elnoren.reader.pdz.core.BookSource;
import com.elnoren.reader.pdz.core.ReaderEngine;
import com.elnoren.reader.pdz.data.Resource;
import com.elnoren.reader.pdz.note.model.PageNote;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Opens a three-page PDF through the reader's view models and prints what each delivered. */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample {

    /** The first value live delivers after action, once the background work is done. */
    private static <T> T await(LiveData<T> live, Runnable action) throws InterruptedException {
        List<T> got = new ArrayList<>();
        // LiveData hands a new observer its current value at once, so clearing got after
        // registering drops that stale value and only what action produces counts.
        live.observeForever(got::add);
        got.clear();
        action.run();
        // There is no time limit: the loop ends only when a value is delivered, and the observer
        // is never removed.
        while (got.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return got.get(got.size() - 1);
    }

    private static String describe(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int dark = 0;
        // Samples every fourth pixel in both directions and counts those whose red channel is
        // below 128. For a 200 by 300 bitmap that is 50 × 75 = 3750 samples, and 750 dark ones
        // give 20%.
        for (int y = 0; y < h; y += 4) {
            for (int x = 0; x < w; x += 4) {
                dark += Color.red(bitmap.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        return w + "x" + h + " bitmap, " + (100 * dark / ((w / 4) * (h / 4))) + "% dark";
    }

    private static File makeBook(File file) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            PDDocumentOutline outline = new PDDocumentOutline();
            for (int i = 1; i <= 3; i++) {
                // Each page is A6, and the bar is filled in the default colour, 60, 120 and 180
                // points wide on pages 1 to 3.
                PDPage page = new PDPage(PDRectangle.A6);
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.addRect(20, 20, 60 * i, 100); // page i: a bar i units wide
                    content.fill();
                }
                PDOutlineItem item = new PDOutlineItem();
                item.setTitle("Chapter " + i);
                // Each outline entry points at its page, and the catalog step reads these entries
                // back.
                item.setDestination(page);
                outline.addLast(item);
            }
            doc.getDocumentCatalog().setDocumentOutline(outline);
            doc.save(file);
        }
        return file;
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = makeBook(File.createTempFile("book", ".pdf"));
        BookSource source = new BookSource(app, "example-book", file.getPath());

        // 1. Open the book and page through it, as the reading screen does.
        BookViewModel reader = new BookViewModel(app, source);
        // In both opens, initPageLoader is called before loadBookInfo.
        Resource opened = await(reader.getLoadLiveData(), () -> {
            reader.initPageLoader();
            reader.loadBookInfo();
        });
        System.out.println("open: success " + opened.isSuccess() + ", " + reader.getPageCount() + " pages");
        for (int i = 0; i < 3; i++) {
            final int index = i;
            BookPageInfo page = reader.getPageList().get(i).getData();
            // Only the page LiveData's next value is awaited; the bitmap is then read from the
            // page info itself.
            Resource<BookPageInfo> shown = await(reader.getPageLiveData(), () -> reader.loadPage(page, index));
            System.out.println("page " + shown.getData().getPageNo() + ": " + describe(page.getBitmap()));
        }
        reader.preloadPage(0);
        // The engine scale and updatePageBitmap's argument are both 1.5.
        ReaderEngine.getInstance().setScale(1.5f);
        Integer updated = await(reader.getPageIndexLiveData(), () -> reader.updatePageBitmap(0, 1.5f));
        System.out.println("zoom 1.5: page index " + updated + " now "
                + describe(reader.getPageList().get(0).getData().getBitmap()));
        // For each of the three indexes, the loop prints whether its page is still loaded after
        // the call.
        reader.recyclePages(0, 0);
        for (int i = 0; i < 3; i++) {
            System.out.println("after recyclePages(0, 0): page index " + i + " loaded "
                    + reader.getPageList().get(i).getData().isLoadSuccess());
        }

        File text = File.createTempFile("notes", ".pdf");
        // The file name ends in .pdf but the file holds plain text, and the printed error message
        // comes from opening it.
        Files.writeString(text.toPath(), "plain text");
        BookViewModel broken = new BookViewModel(app, new BookSource(app, "not-a-pdf", text.getPath()));
        Resource failed = await(broken.getLoadLiveData(), () -> {
            broken.initPageLoader();
            broken.loadBookInfo();
        });
        System.out.println("open a text file: error " + failed.isError() + ", " + failed.getMessage());

        // 2. The catalog.
        Resource catalog = await(reader.getCatalogLiveData(), reader::loadCatalog);
        // The catalog data arrives untyped and is cast item by item to MuPDFCore.OutlineItem.
        for (Object o : (List<?>) catalog.getData()) {
            MuPDFCore.OutlineItem item = (MuPDFCore.OutlineItem) o;
            System.out.println("catalog: " + item.title + " -> page index " + item.page);
        }

        // 3. Bookmarks on pages 3 and 1, read back by a new view model.
        BookMarkViewModel marks = new BookMarkViewModel(app, source);
        // preloadPage sets the page that createCurrentMark records: index 2 is page 3, and index 0
        // below is page 1.
        reader.preloadPage(2);
        marks.addMark(marks.createCurrentMark());
        reader.preloadPage(0);
        marks.addMark(marks.createCurrentMark());
        // A fresh view model on the same source reads the marks back, so they must have been
        // stored outside the first one.
        BookMarkViewModel marksLater = new BookMarkViewModel(app, source);
        for (BookMark mark : await(marksLater.getMarkLiveData(), marksLater::loadMarks)) {
            System.out.println("mark: type " + mark.getPageType() + " page " + mark.getPageNo());
        }

        // 4. Notes on page 2, read back by a new view model.
        BookNoteViewModel notes = new BookNoteViewModel(app, source);
        reader.preloadPage(1);
        BookPageInfo current = source.getCurrentPageInfo();
        LiveData<Boolean> first = notes.addNote(new PageNote(current.getPageType(), current.pageNo, "Key idea"));
        // addNote has already started its work, so await is given an empty action.
        System.out.println("addNote, new page entry: " + await(first, () -> { }));
        LiveData<Boolean> second = notes.addNote(new PageNote(current.getPageType(), current.pageNo, "See also"));
        System.out.println("addNote, new page entry: " + await(second, () -> { }));
        BookNoteViewModel notesLater = new BookNoteViewModel(app, source);
        for (BookNote note : await(notesLater.getNoteLiveData(), notesLater::loadNotes)) {
            System.out.println("noted page: type " + note.getPageType() + " page " + note.getPageNo());
        }
        reader.recyclePage(1);
        Resource<BookPageInfo> page2 = reader.getPageList().get(1);
        // loadPageNotes fills page2's noteList, which the loop below prints.
        await(notesLater.loadPageNotes(page2), () -> { });
        for (PageNote note : page2.getData().noteList) {
            System.out.println("page 2 note: " + note.text);
        }

        // The view models are cleared in reverse order of creation.
        notesLater.onCleared();
        marksLater.onCleared();
        reader.onCleared();
    }
}
