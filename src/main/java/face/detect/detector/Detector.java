package face.detect.detector;

import android.content.Context;

import com.elnoren.facedetection.opencv.FaceDetectAction;

import face.detect.DetectConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.objdetect.CascadeClassifier;

/**
 * A Haar cascade, read from a raw resource, run on grayscale frames. The face detectors search the
 * whole frame; the feature detectors search the face rectangle set by setRect, within the roi when
 * one is set.
 */
public abstract class Detector {

    protected final DetectConfig config;
    protected FaceDetectAction action;
    private final CascadeClassifier classifier;
    private Rect rect;
    private Rect roi;

    /**
     * CascadeClassifier reads only files, so the raw cascade is copied to the app's files first.
     */
    public Detector(Context context, int rawId, DetectConfig config) {
        this.config = config;
        File file = new File(context.getDir("cascade", Context.MODE_PRIVATE), rawId + ".xml");
        try (InputStream in = context.getResources().openRawResource(rawId);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        classifier = new CascadeClassifier(file.getAbsolutePath());
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void setRoi(Rect roi) {
        this.roi = roi;
    }

    public void setAction(FaceDetectAction action) {
        this.action = action;
    }

    public abstract DetectionOutput detect(Mat mat);

    /**
     * Searches area of mat and answers in mat's coordinates. scaleFactor is OpenCV's (above 1).
     */
    protected DetectionOutput detect(Mat mat, Rect area, double scaleFactor, int neighbors, double minSize) {
        if (classifier.empty() || area.width <= 0 || area.height <= 0) {
            return new DetectionOutput(false, new Rect[0]);
        }
        MatOfRect found = new MatOfRect();
        Mat region = mat.submat(area);
        classifier.detectMultiScale(region, found, scaleFactor, neighbors, 0, new Size(minSize, minSize), new Size());
        region.release();
        Rect[] rects = found.toArray();
        for (Rect r : rects) {
            r.x += area.x;
            r.y += area.y;
        }
        return new DetectionOutput(true, rects);
    }

    /**
     * The feature search: inside the face rectangle (and roi), with the feature's scale factor
     * (0.2 means steps of 1.2) and its smallest size as a share of the face's width.
     */
    protected DetectionOutput detectFeature(Mat mat, float scaleFactor, int neighbors, float minScale) {
        Rect area = rect;
        if (roi != null) {
            int x = Math.max(rect.x, roi.x), y = Math.max(rect.y, roi.y);
            area = new Rect(x, y, Math.min(rect.x + rect.width, roi.x + roi.width) - x,
                    Math.min(rect.y + rect.height, roi.y + roi.height) - y);
        }
        return detect(mat, area, 1 + scaleFactor, neighbors, minScale * rect.width);
    }
}
