package com.elnoren.reader.pdz.core;

import android.content.Context;
import android.util.DisplayMetrics;

/** The reader's display: pages are drawn at the screen size times the zoom scale. */
public class ReaderEngine {
    private static final ReaderEngine INSTANCE = new ReaderEngine();
    private int width;
    private int height;
    private float scale = 1f;

    public static ReaderEngine getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getScale() {
        return scale;
    }

    /** Set by the reader's zoom. */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void release() {
        width = 0;
        height = 0;
        scale = 1f;
    }
}
