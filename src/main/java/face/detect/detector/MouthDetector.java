/*
 * Looks for a mouth only inside the face rectangle, and inside the roi if one is set, with
 * DetectConfig's mouth scale factor, neighbor count and smallest size.
 */
package face.detect.detector;

import android.content.Context;

import face.detect.DetectConfig;

import org.opencv.core.Mat;

public class MouthDetector extends Detector {

    public MouthDetector(Context context, int rawId, DetectConfig config) {
        super(context, rawId, config);
    }

    @Override
    public DetectionOutput detect(Mat mat) {
        return detectFeature(mat, config.getMouthScaleFactor(), config.getMouthNeighbors(), config.getMouthMinScale());
    }
}
