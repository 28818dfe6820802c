/*
 * Holds the tuning values for face detection: a scale factor, minimum scale and neighbor count for
 * each of eye, nose, mouth and face, a shared scale factor and minimum-neighbor count, a mirror
 * flag, a collect-mode flag and the number of actions a session must pass. FaceDetectManager
 * passes the whole object to each detector it builds and reads the mirror flag itself, while
 * FaceCollector reads the required count. Every setter returns this, so a config can be built as
 * one chained expression.
 */
package face.detect;

public class DetectConfig {

	private boolean collectMode;
	/**
	 * When true, usesProfileDetector answers true for LeftHead and RightHead. That turns on the
	 * profile-cascade fallback in detect and the frontal-then-profile history check in
	 * FaceCollector.
	 */
	private boolean mirror;
	/**
	 * FaceCollector keeps this many actions from its shuffled list and starts collecting when its
	 * step counter reaches this value; with the default 2, two passed actions are needed.
	 */
	private int requiredCount = 2;

	/**
	 * Per-feature settings default to 0.2 and 5. They reach the detectors only through the config
	 * object passed to their constructors.
	 */
	private float eyeScaleFactor = 0.2f;
	private float eyeMinScale = 0.2f;
	private int eyeNeighbors = 5;

    private float noseScaleFactor = 0.2f;
    private float noseMinScale = 0.2f;
    private int noseNeighbors = 5;

	private float mouthScaleFactor = 0.2f;
	private float mouthMinScale = 0.2f;
	private int mouthNeighbors = 5;

	private float faceScaleFactor = 0.2f;
	private float faceMinScale = 0.2f;
	private int faceNeighbors = 5;

	/**
	 * Shared settings exposed by getScaleFactor and getMinNeighbors, defaulting to 1.1 and 2.
	 */
	private double scaleFactor = 1.1f;
	private int minNeighbors = 2;

	/**
	 * Example of chaining: new DetectConfig().setMirror(true).setRequiredCount(2) yields one
	 * configured instance.
	 */
	public DetectConfig setCollectMode(boolean collectMode) {
		this.collectMode = collectMode;
        return this;
	}

	public DetectConfig setFaceMinScale(float faceMinScale) {
		this.faceMinScale = faceMinScale;
        return this;
	}

	public DetectConfig setEyeScaleFactor(float eyeScaleFactor) {
		this.eyeScaleFactor = eyeScaleFactor;
        return this;
	}

	public DetectConfig setMinNeighbors(int minNeighbors) {
		this.minNeighbors = minNeighbors;
        return this;
	}

	public DetectConfig setScaleFactor(double scaleFactor) {
		this.scaleFactor = scaleFactor;
        return this;
	}

	public DetectConfig setEyeNeighbors(int eyeNeighbors) {
		this.eyeNeighbors = eyeNeighbors;
        return this;
	}

	public DetectConfig setNoseNeighbors(int noseNeighbors) {
		this.noseNeighbors = noseNeighbors;
        return this;
	}

	public DetectConfig setMouthNeighbors(int mouthNeighbors) {
		this.mouthNeighbors = mouthNeighbors;
        return this;
	}

	public DetectConfig setNoseMinScale(float noseMinScale) {
		this.noseMinScale = noseMinScale;
        return this;
	}

	public DetectConfig setNoseScaleFactor(float noseScaleFactor) {
		this.noseScaleFactor = noseScaleFactor;
        return this;
	}

	public DetectConfig setEyeMinScale(float eyeMinScale) {
		this.eyeMinScale = eyeMinScale;
        return this;
	}

	public DetectConfig setFaceScaleFactor(float faceScaleFactor) {
		this.faceScaleFactor = faceScaleFactor;
        return this;
	}

	public DetectConfig setFaceNeighbors(int faceNeighbors) {
		this.faceNeighbors = faceNeighbors;
        return this;
	}

	public DetectConfig setMouthMinScale(float mouthMinScale) {
		this.mouthMinScale = mouthMinScale;
        return this;
	}

	public DetectConfig setMouthScaleFactor(float mouthScaleFactor) {
		this.mouthScaleFactor = mouthScaleFactor;
        return this;
	}

	public boolean isCollectMode() {
		return collectMode;
	}

	public float getFaceMinScale() {
		return faceMinScale;
	}

	public double getScaleFactor() {
		return scaleFactor;
	}

	public int getMinNeighbors() {
		return minNeighbors;
	}

	public float getEyeScaleFactor() {
		return eyeScaleFactor;
	}

	public int getEyeNeighbors() {
		return eyeNeighbors;
	}

	public int getNoseNeighbors() {
		return noseNeighbors;
	}

	public int getMouthNeighbors() {
		return mouthNeighbors;
	}

	public float getNoseMinScale() {
		return noseMinScale;
	}

	public float getNoseScaleFactor() {
		return noseScaleFactor;
	}

	public float getEyeMinScale() {
		return eyeMinScale;
	}

	public float getFaceScaleFactor() {
		return faceScaleFactor;
	}

	public int getFaceNeighbors() {
		return faceNeighbors;
	}

	public float getMouthMinScale() {
		return mouthMinScale;
	}

	public float getMouthScaleFactor() {
		return mouthScaleFactor;
	}

	public DetectConfig setMirror(boolean mirror) {
		this.mirror = mirror;
        return this;
	}

	public boolean isMirror() {
		return mirror;
	}

	public DetectConfig setRequiredCount(int requiredCount) {
		this.requiredCount = requiredCount;
        return this;
	}

	public int getRequiredCount() {
		return requiredCount;
	}
}
