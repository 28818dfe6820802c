/*
 * Stand-in for MuPDF's document core (MuPDF is a renderer that no registry serves). It hands on to
 * PDFBox: opens a PDF file, counts its pages, draws a page into a bitmap of the bitmap's size (the
 * page fitted and centred on white) and reads the outline. One caller at a time uses the document.
 */
package com.artifex.mupdf;

import android.graphics.Bitmap;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MuPDFCore {

    /** An outline entry: its depth (0 at the top), its title and its page index (-1 if none). */
    public static class OutlineItem {
        public final int level;
        public final String title;
        public final int page;

        OutlineItem(int level, String title, int page) {
            this.level = level;
            this.title = title;
            this.page = page;
        }
    }

    private final PDDocument document;
    private final PDFRenderer renderer;

    public MuPDFCore(String path) throws IOException {
        document = Loader.loadPDF(new File(path));
        renderer = new PDFRenderer(document);
    }

    public synchronized int countPages() {
        return document.getNumberOfPages();
    }

    /** Draws the page at index (from 0) into the whole of bitmap. */
    public synchronized void drawPage(Bitmap bitmap, int index) throws IOException {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        PDRectangle box = document.getPage(index).getCropBox();
        BufferedImage page = renderer.renderImage(index,
                Math.min(w / box.getWidth(), h / box.getHeight()));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.drawImage(page, (w - page.getWidth()) / 2, (h - page.getHeight()) / 2, null);
        g.dispose();
        bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
    }

    /** The outline's entries in reading order, each followed by its children. */
    public synchronized List<OutlineItem> getOutline() throws IOException {
        List<OutlineItem> items = new ArrayList<>();
        PDDocumentOutline outline = document.getDocumentCatalog().getDocumentOutline();
        if (outline != null) {
            addItems(outline.children(), 0, items);
        }
        return items;
    }

    private void addItems(Iterable<PDOutlineItem> children, int level, List<OutlineItem> items)
            throws IOException {
        for (PDOutlineItem item : children) {
            PDPage page = item.findDestinationPage(document);
            items.add(new OutlineItem(level, item.getTitle(),
                    page == null ? -1 : document.getPages().indexOf(page)));
            addItems(item.children(), level + 1, items);
        }
    }

    public synchronized void onDestroy() {
        try {
            document.close();
        } catch (IOException ignored) {
            // nothing is left to release
        }
    }
}
