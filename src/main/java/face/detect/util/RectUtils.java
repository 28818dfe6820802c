/*
 * OpenCV's Rect holds integer x, y, width and height, while RectF holds float edges.
 */
package face.detect.util;

import android.graphics.RectF;

import org.opencv.core.Rect;

/**
 * Converts between OpenCV's frame rectangles and Android's RectF, multiplying by scale.
 */
public class RectUtils {

    public static Rect toRect(RectF rect, float scale) {
        // Left, top, width and height are rounded separately: RectF(1.4, 0, 2.6, 1) at scale 1
        // gives Rect(1, 0, 1, 1).
        return new Rect(Math.round(rect.left * scale), Math.round(rect.top * scale),
                Math.round(rect.width() * scale), Math.round(rect.height() * scale));
    }

    public static RectF toRectF(Rect rect, float scale) {
        // Rect(10, 20, 30, 40) at scale 0.5 gives RectF(5, 10, 20, 30).
        return new RectF(rect.x * scale, rect.y * scale, (rect.x + rect.width) * scale, (rect.y + rect.height) * scale);
    }

    public static RectF[] toRectF(Rect[] rects, float scale) {
        RectF[] result = new RectF[rects.length];
        for (int i = 0; i < rects.length; ++i) {
            result[i] = toRectF(rects[i], scale);
        }
        return result;
    }
}
