package com.elnoren.reader.pdz.data;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Rendered pages, kept up to an eighth of the heap so that a page shown again is not drawn again.
 * It holds and hands out copies, so a caller may recycle what it got.
 */
public class PageCache {
    private static final PageCache INSTANCE = new PageCache();
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, Bitmap old, Bitmap now) {
                    old.recycle();
                }
            };

    public static PageCache getInstance() {
        return INSTANCE;
    }

    public synchronized Bitmap get(String key) {
        Bitmap bitmap = cache.get(key);
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public synchronized void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }

    public synchronized void clear() {
        cache.evictAll();
    }
}
