/*
 * Carries one frame's outcome from FaceDetectManager.detect to FaceCollector: the action asked
 * for, the frontal and profile face counts, and per-face data. Frontal faces get bounds plus the
 * feature detector's confidence and landmark rectangles; profile faces get bounds only.
 */
package face.detect;

import android.graphics.RectF;

import com.elnoren.facedetection.opencv.FaceDetectAction;

public class DetectResult {

    private FaceDetectAction action;

    /**
     * Counts are set only when rectangles were found; otherwise they stay 0 and the matching
     * arrays stay null, so readers must null-check the arrays.
     */
    private int faceCount;
    private int profileCount;

    private DetectedFace[] faces;
    private DetectedFace[] profileFaces;

    public void setProfileCount(int profileCount) {
        this.profileCount = profileCount;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    public void setProfileFaces(DetectedFace[] profileFaces) {
        this.profileFaces = profileFaces;
    }

    public void setFaces(DetectedFace[] faces) {
        this.faces = faces;
    }

    public void setAction(FaceDetectAction action) {
        this.action = action;
    }

    public FaceDetectAction getAction() {
        return action;
    }

    public DetectedFace[] getFaces() {
        return faces;
    }

    public int getProfileCount() {
        return profileCount;
    }

    public DetectedFace[] getProfileFaces() {
        return profileFaces;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public static class DetectedFace {

        /**
         * FaceCollector treats any value of 1 or more as the feature being present; it stays 0
         * when the feature detector fails.
         */
        private int confidence;
        private RectF bounds;
        /**
         * For head turns, FaceCollector reads element 0 as the nose rectangle.
         */
        private RectF[] landmarks;

        public RectF getBounds() {
            return bounds;
        }

        public int getConfidence() {
            return confidence;
        }

        public RectF[] getLandmarks() {
            return landmarks;
        }

        public void setBounds(RectF bounds) {
            this.bounds = bounds;
        }

        public void setLandmarks(RectF[] landmarks) {
            this.landmarks = landmarks;
        }

        public void setConfidence(int confidence) {
            this.confidence = confidence;
        }
    }
}
