/*
 * Tests the reader view models against a real three-page PDF that PDFBox writes into a temporary
 * folder. open builds a BookViewModel and waits on its load LiveData, and load renders one page.
 * await observes a LiveData, runs an action and pumps the main looper until a value arrives. The
 * tests cover rendering at the engine size times the scale, recycling and re-rendering pages, and
 * failure on a non-PDF file. They also cover the outline catalog and the bookmarks and notes that
 * a fresh view model reads back for the same book.
 */
package com.elnoren.reader.pdz.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.graphics.Color;
import android.os.Looper;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.reader.pdz.bean.BookNote;
import com.elnoren.reader.pdz.bean.BookPageInfo;
import com.elnoren.reader.pdz.core.BookMark;
import com.elnoren.reader.pdz.core.BookSource;
import com.elnoren.reader.pdz.core.ReaderEngine;
import com.elnoren.reader.pdz.data.Resource;
import com.elnoren.reader.pdz.data.repository.MuPdfPageRenderer;
import com.elnoren.reader.pdz.note.model.PageNote;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderViewModelsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private BookViewModel reader;

    @After
    public void tearDown() {
        if (reader != null) {
            // onCleared goes to whichever reader the test left in the field; pageRules empties the
            // field after its failed open, so only its second reader is cleared here.
            reader.onCleared();
        }
    }

    /** Delivers the first value live gets after action, waiting for background work. */
    static <T> T await(LiveData<T> live, Runnable action) throws InterruptedException {
        List<T> got = new ArrayList<>();
        Observer<T> observer = got::add;
        live.observeForever(observer);
        // observeForever can hand over an already held value at once, and clearing afterwards
        // keeps only the values that follow the action.
        got.clear();
        action.run();
        // Waits at most about five seconds (1000 passes of 5 ms), running main-thread work on each
        // pass.
        for (int i = 0; i < 1000 && got.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        live.removeObserver(observer);
        // The latest value is returned; if none came, get(-1) throws IndexOutOfBoundsException and
        // the test fails.
        return got.get(got.size() - 1);
    }

    static <T> T await(LiveData<T> live) throws InterruptedException {
        // With no action, this waits for the next value of a LiveData whose work was started by
        // the call that returned it.
        return await(live, () -> { });
    }

    /** A book of three black pages of 200 x 300 points, each with an outline entry. */
    private BookSource book() throws Exception {
        File file = tmp.newFile();
        try (PDDocument doc = new PDDocument()) {
            PDDocumentOutline outline = new PDDocumentOutline();
            for (int i = 1; i <= 3; i++) {
                PDPage page = new PDPage(new PDRectangle(200, 300));
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    // The rectangle covers the whole page and is filled in PDFBox's default black,
                    // which the pixel check below relies on.
                    content.addRect(0, 0, 200, 300);
                    content.fill();
                }
                PDOutlineItem item = new PDOutlineItem();
                item.setTitle("Chapter " + i);
                // Each outline entry points at its own page, so the catalog lists pages 0, 1 and
                // 2.
                item.setDestination(page);
                outline.addLast(item);
            }
            doc.getDocumentCatalog().setDocumentOutline(outline);
            doc.save(file);
        }
        return new BookSource(app, "book-1", file.getPath());
    }

    private Resource open(BookSource source) throws InterruptedException {
        reader = new BookViewModel(app, source);
        return await(reader.getLoadLiveData(), () -> {
            // The page loader is set up before the book info is loaded.
            reader.initPageLoader();
            reader.loadBookInfo();
        });
    }

    private Resource<BookPageInfo> load(int index) throws InterruptedException {
        // The page's info from the page list is handed to loadPage together with its index.
        return await(reader.getPageLiveData(),
                () -> reader.loadPage(reader.getPageList().get(index).getData(), index));
    }

    @Test
    public void opensABookAndRendersItsPagesAtTheEngineSizeTimesTheScale() throws Exception {
        BookSource source = book();
        assertTrue(open(source).isSuccess());
        assertEquals(3, reader.getPageCount());
        ReaderEngine engine = ReaderEngine.getInstance();
        engine.setScale(1.5f);
        BookPageInfo second = reader.getPageList().get(1).getData();
        assertTrue(load(1).isSuccess());
        // Loading fills the existing BookPageInfo in place instead of putting a new object in the
        // list.
        assertSame(second, reader.getPageList().get(1).getData());
        // The bitmap size is the engine size times the scale, cut to an int by the cast.
        int width = (int) (engine.getWidth() * 1.5f);
        assertEquals(width, second.getBitmap().getWidth());
        assertEquals((int) (engine.getHeight() * 1.5f), second.getBitmap().getHeight());
        // Row 100 of the middle column lies inside the black-filled page.
        assertEquals(Color.BLACK, second.getBitmap().getPixel(width / 2, 100));

        // preloadPage makes page 1 the source's current page; the re-render below is kept only for
        // the current page.
        reader.preloadPage(1);
        assertEquals(1, source.getCurrentPageIndex());
        assertSame(second, source.getCurrentPageInfo());
        assertEquals(1, reader.indexOfPage(second));
        engine.setScale(2f);
        // Re-rendering the current page at scale 2 posts its index, 1, and leaves a bitmap twice
        // the engine width.
        assertEquals(1, (int) await(reader.getPageIndexLiveData(), () -> reader.updatePageBitmap(1, 2f)));
        assertEquals(engine.getWidth() * 2, second.getBitmap().getWidth());

        reader.recyclePage(1);
        // Recycling marks the page as no longer loaded.
        assertFalse(second.isLoadSuccess());
    }

    @Test
    public void pageRules() throws Exception {
        File text = tmp.newFile();
        // Plain text is not a PDF, so opening it must end in an error that carries a message.
        Files.writeString(text.toPath(), "not a pdf");
        Resource failed = open(new BookSource(app, "text", text.getPath()));
        assertTrue(failed.isError());
        assertTrue(failed.getMessage().length() > 0);
        reader = null;

        open(book());
        for (int i = 0; i < 3; i++) {
            load(i);
        }
        // With all three pages loaded, this keeps pages 0 and 1 and recycles page 2.
        reader.recyclePages(0, 0);
        List<Resource<BookPageInfo>> pages = reader.getPageList();
        assertTrue(pages.get(0).getData().isLoadSuccess());
        assertTrue(pages.get(1).getData().isLoadSuccess());
        assertFalse(pages.get(2).getData().isLoadSuccess());
        // page 2 is not current: its new render is dropped
        assertEquals(-1, (int) await(reader.getPageIndexLiveData(), () -> reader.updatePageBitmap(2, 1f)));
        assertFalse(pages.get(2).getData().isLoadSuccess());
    }

    @Test
    public void catalogsDeliverTheOutline() throws Exception {
        BookSource source = book();
        open(source);
        Resource catalog = await(reader.getCatalogLiveData(), reader::loadCatalog);
        List<MuPDFCore.OutlineItem> items = (List<MuPDFCore.OutlineItem>) catalog.getData();
        assertEquals(3, items.size());
        assertEquals("Chapter 3", items.get(2).title);
        // Outline page numbers are 0-based here: the third chapter is on page 2.
        assertEquals(2, items.get(2).page);

        // The MuPDF core is taken from the reader's page loader, so the catalog view model reads
        // the document that is already open.
        MuPDFCore core = ((MuPdfPageRenderer) reader.pageLoader.getRenderer()).getCore();
        Resource again = await(new BookCatalogViewModel(app, source).loadCatalog(core));
        assertEquals(3, ((List<?>) again.getData()).size());
    }

    @Test
    public void bookmarksAreKeptSortedAndReadBackByANewViewModel() throws Exception {
        BookSource source = book();
        open(source);
        BookMarkViewModel marks = new BookMarkViewModel(app, source);
        // preloadPage sets the reading position that createCurrentMark captures; page index 2
        // gives pageNo 3.
        reader.preloadPage(2);
        BookMark third = marks.createCurrentMark();
        marks.addMark(third);
        reader.preloadPage(0);
        marks.addMark(marks.createCurrentMark());
        // Marks are kept sorted by page, so the mark added second comes first.
        assertEquals(1, marks.getMarks().get(0).pageNo);

        BookMarkViewModel next = new BookMarkViewModel(app, source);
        // A new view model starts from what was stored and finds both marks in page order, each
        // with a time set.
        List<BookMark> loaded = await(next.getMarkLiveData(), next::loadMarks);
        assertEquals(2, loaded.size());
        assertEquals(1, loaded.get(0).pageNo);
        assertEquals(3, loaded.get(1).pageNo);
        assertTrue(loaded.get(1).getTime() > 0);
        // indexOfMark finds the mark made by the other view model in this view model's list.
        assertEquals(1, next.indexOfMark(third));
        next.removeMarkAt(0);
        next.removeMark(third);
        // Removing one mark by position and the other by value leaves nothing stored for the book.
        assertTrue(await(next.getMarkLiveData(), next::loadMarks).isEmpty());
    }

    @Test
    public void markOrderAndCurrentMarkBranches() throws Exception {
        BookSource source = book();
        open(source);
        BookMarkViewModel marks = new BookMarkViewModel(app, source);
        // In view mode 1 with an extra page set, the mark takes its type and number from the extra
        // page, here 2 and 5.
        source.setViewMode(1);
        source.setExtraPage(2, 5);
        BookMark extra = marks.createCurrentMark();
        assertEquals(2, extra.pageType);
        assertEquals(5, extra.pageNo);
        source.setExtraPage(0, 0);
        assertEquals(0, marks.createCurrentMark().pageNo); // no reading position yet
        reader.preloadPage(1);
        BookMark current = marks.createCurrentMark();
        // Page index 1 becomes pageNo 2, marked as a content page.
        assertEquals(2, current.pageNo);
        assertEquals(BookPageInfo.TYPE_CONTENT, current.pageType);

        marks.addMark(extra);
        marks.addMark(current);
        // The content mark goes ahead of the extra-page mark even though it was added later.
        assertSame(current, marks.getMarks().get(0));
    }

    @Test
    public void notesAreAddedPerPageAndReadBack() throws Exception {
        BookSource source = book();
        open(source);
        BookNoteViewModel notes = new BookNoteViewModel(app, source);
        // The note is added against the current page; the answer is true when the page's entry is
        // newly created.
        reader.preloadPage(2);
        assertTrue(await(notes.addNote(new PageNote(1, 3, "c"))));
        reader.preloadPage(0);
        assertTrue(await(notes.addNote(new PageNote(1, 1, "a"))));
        // Notes are kept in page order, so page 1 comes first even though it was added second.
        assertEquals(1, notes.getNotes().get(0).getPageNo());

        BookNoteViewModel next = new BookNoteViewModel(app, source);
        List<BookNote> loaded = await(next.getNoteLiveData(), next::loadNotes);
        assertEquals(3, loaded.get(1).getPageNo());
        reader.recyclePage(0);
        Resource<BookPageInfo> first = reader.getPageList().get(0);
        // loadPageNotes fills the noteList of the recycled page 0 from what is stored.
        assertTrue(await(next.loadPageNotes(first)));
        assertEquals("a", first.getData().noteList.get(0).text);

        // Removing the page-3 entry answers its position in the list, 1.
        assertEquals(1, (int) await(next.removeNoteItem(loaded.get(1))));
        // A view model whose list has no entry for the page yet answers -1.
        assertEquals(-1, (int) await(new BookNoteViewModel(app, source).removeNoteItem(loaded.get(0))));
        // discardNoteRecord removes the remaining note from storage, so a fresh view model loads
        // none.
        next.discardNoteRecord(first.getData().noteList.get(0));
        BookNoteViewModel last = new BookNoteViewModel(app, source);
        assertTrue(await(last.getNoteLiveData(), last::loadNotes).isEmpty());
    }

    @Test
    public void aPageEntryStaysUntilItsLastNoteIsDeleted() throws Exception {
        BookSource source = book();
        open(source);
        BookNoteViewModel notes = new BookNoteViewModel(app, source);
        reader.preloadPage(0);
        PageNote a = new PageNote(1, 1, "a");
        PageNote b = new PageNote(1, 1, "b");
        assertTrue(await(notes.addNote(a)));
        assertFalse(await(notes.addNote(b))); // the page has its entry already
        assertEquals(1, notes.getNotes().size());
        // With b still on the page, deleting a answers false and the page entry stays.
        assertFalse(await(notes.deleteNote(a)));
        assertEquals(1, notes.getNotes().size());
        assertTrue(await(notes.deleteNote(b)));
        assertTrue(notes.getNotes().isEmpty());
    }
}
