package face.detect.detector;

import android.content.Context;

import face.detect.DetectConfig;

import org.opencv.core.Mat;
import org.opencv.core.Rect;

/**
 * Searches the whole frame with DetectConfig's scaleFactor and minNeighbors, for faces at least
 * faceMinScale of the frame's shorter side.
 */
public class FrontalFaceDetector extends Detector {

    public FrontalFaceDetector(Context context, int rawId, DetectConfig config) {
        super(context, rawId, config);
    }

    @Override
    public DetectionOutput detect(Mat mat) {
        return detect(mat, new Rect(0, 0, mat.cols(), mat.rows()), config.getScaleFactor(), config.getMinNeighbors(),
                config.getFaceMinScale() * Math.min(mat.cols(), mat.rows()));
    }
}
