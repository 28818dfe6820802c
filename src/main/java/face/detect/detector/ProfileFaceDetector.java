package face.detect.detector;

import android.content.Context;

import com.elnoren.facedetection.opencv.FaceDetectAction;

import face.detect.DetectConfig;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Rect;

/**
 * Searches like the frontal detector. The profile cascade sees faces turned left in the frame;
 * for RightHead it searches the mirrored frame and mirrors the answers back.
 */
public class ProfileFaceDetector extends FrontalFaceDetector {

    public ProfileFaceDetector(Context context, int rawId, DetectConfig config) {
        super(context, rawId, config);
    }

    @Override
    public DetectionOutput detect(Mat mat) {
        if (action != FaceDetectAction.RightHead) {
            return super.detect(mat);
        }
        Mat mirrored = new Mat();
        Core.flip(mat, mirrored, 1);
        DetectionOutput output = super.detect(mirrored);
        mirrored.release();
        for (Rect r : output.getRects()) {
            r.x = mat.cols() - r.x - r.width;
        }
        return output;
    }
}
