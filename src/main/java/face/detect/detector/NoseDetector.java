package face.detect.detector;

import android.content.Context;

import face.detect.DetectConfig;

import org.opencv.core.Mat;

/**
 * Serves both head turns: the collector reads the nose as landmark 0.
 */
public class NoseDetector extends Detector {

    public NoseDetector(Context context, int rawId, DetectConfig config) {
        super(context, rawId, config);
    }

    @Override
    public DetectionOutput detect(Mat mat) {
        return detectFeature(mat, config.getNoseScaleFactor(), config.getNoseNeighbors(), config.getNoseMinScale());
    }
}
