package face.detect.detector;

import org.opencv.core.Rect;

/**
 * What one detector found, in frame coordinates. Confidence is how many were found (0: none).
 */
public class DetectionOutput {

    private final boolean success;
    private final Rect[] rects;

    DetectionOutput(boolean success, Rect[] rects) {
        this.success = success;
        this.rects = rects;
    }

    /**
     * False when the cascade is not loaded or there was no area to search.
     */
    public boolean isSuccess() {
        return success;
    }

    public Rect[] getRects() {
        return rects;
    }

    public int getConfidence() {
        return rects.length;
    }
}
