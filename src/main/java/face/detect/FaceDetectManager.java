/*
 * Owns the Haar-cascade detectors and turns one grayscale frame into a DetectResult. loadDetectors
 * builds all five detectors once on a background thread. Callers must wait for isLoaded before
 * calling detect, because detect uses the detectors without checks. detect first finds frontal
 * faces and runs the action's feature detector inside each one. When no frontal face is found and
 * the action is a head turn in mirror mode, it falls back to the profile cascade.
 */
package face.detect;

import android.content.Context;

import face.detect.detector.DetectionOutput;
import face.detect.detector.Detector;
import face.detect.detector.EyeDetector;
import face.detect.detector.FrontalFaceDetector;
import face.detect.detector.MouthDetector;
import face.detect.detector.NoseDetector;
import face.detect.detector.ProfileFaceDetector;
import face.detect.util.RectUtils;

import com.elnoren.facedetection.FaceDetectionActivity;
import com.elnoren.facedetection.R;
import com.elnoren.facedetection.opencv.FaceDetectAction;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.opencv.core.Mat;
import org.opencv.core.Rect;

public class FaceDetectManager {

	private Context context;
	private DetectConfig config;

	private TaskRunner executor;

	private Rect roi;
	private volatile boolean loaded;

	private FrontalFaceDetector frontalDetector;
	private ProfileFaceDetector profileDetector;
    private EyeDetector eyeDetector;
    private NoseDetector noseDetector;
    private MouthDetector mouthDetector;

    public FaceDetectManager(Context context, DetectConfig config) {
		this.context = context.getApplicationContext();
        this.config = config;
        // With a SynchronousQueue and one thread at most, a task submitted while another is still
        // running is rejected, so loadDetectors must not be called again until the load finishes.
        this.executor = new TaskRunner(new ThreadPoolExecutor(0, 1, // 0 线程池保留线程数， 1 最大线程数
				30, TimeUnit.SECONDS,  // 30 超时时间， SECONDS 单位
                new SynchronousQueue<Runnable>()));
    }

	/**
	 * 异步加载
	 */
	public void loadDetectors() {
	    executor.execute(new Runnable() {
            @Override
            public void run() {
                // The volatile flag is checked twice around a lock on the activity class. Loads
                // from separate manager instances therefore do not run at the same time.
                if (!loaded) {
                    synchronized (FaceDetectionActivity.class) {
                        if (!loaded) {
                            frontalDetector = new FrontalFaceDetector(context, R.raw.haarcascade_frontalface_alt2, config);
                            profileDetector = new ProfileFaceDetector(context, R.raw.haarcascade_profileface, config);
                            eyeDetector = new EyeDetector(context, R.raw.haarcascade_eye, config);
                            noseDetector = new NoseDetector(context, R.raw.haarcascade_mcs_nose, config);
                            mouthDetector = new MouthDetector(context, R.raw.haarcascade_mcs_mouth, config);
                        }
                        // The flag is set after the detectors are assigned, so a thread that reads
                        // it as true also sees them.
                        loaded = true;
                    }
                }
            }
        });
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setRoi(Rect roi) {
		this.roi = roi;
	}

	public DetectConfig getConfig() {
		return config;
	}

	/**
	 * Both head-turn actions share the nose detector, which is told the action before use.
	 */
	private Detector getDetector(FaceDetectAction action) {
		switch (action) {
			case Face: return frontalDetector;
			case Eye: return eyeDetector;
			case Mouth: return mouthDetector;
			case LeftHead:
            case RightHead:
				noseDetector.setAction(action);
				return noseDetector;
		}

		return null;
	}

	public boolean usesProfileDetector(FaceDetectAction action) {
		if (config.isMirror()) {
			return action == FaceDetectAction.LeftHead || action == FaceDetectAction.RightHead;
		}
		return false;
	}

	/**
	 * Synchronized so that the shared roi and detectors serve one frame at a time. The Mat is
	 * released before return on every path, so callers must not use it afterwards. If frontal
	 * detection reports failure, the result keeps zero counts and null arrays.
	 */
	public synchronized DetectResult detect(FaceDetectAction action, Mat mat, float fraction) {
		DetectResult result = new DetectResult();
		result.setAction(action);

		Rect[] faceRects;

		DetectionOutput output = frontalDetector.detect(mat);

		if (output.isSuccess()) {
			faceRects = output.getRects();
			if (faceRects != null && faceRects.length > 0) {
				result.setFaceCount(faceRects.length);
				DetectResult.DetectedFace[] faces = new DetectResult.DetectedFace[faceRects.length];
				for (int i = 0; i < faceRects.length; ++i) {
					// 检测五官
					DetectResult.DetectedFace face = detectFaceRegion(action, mat, faceRects[i], fraction);
					// Bounds are converted with the same fraction as the landmarks, so both share
					// one coordinate space.
					face.setBounds(RectUtils.toRectF(faceRects[i], fraction));
					faces[i] = face;
				}
				result.setFaces(faces);
			}
			// 如果正面人脸检测失败
			else {
				if (usesProfileDetector(action)) {
					profileDetector.setAction(action);
					faceRects = profileDetector.detect(mat).getRects();
					if (faceRects != null && faceRects.length > 0) {
						result.setProfileCount(faceRects.length);
						DetectResult.DetectedFace[] faces = new DetectResult.DetectedFace[faceRects.length];
						for (int i = 0; i < faceRects.length; ++i) {
							DetectResult.DetectedFace face = new DetectResult.DetectedFace();
							face.setBounds(RectUtils.toRectF(faceRects[i], fraction));
							faces[i] = face;
						}
						result.setProfileFaces(faces);
					}
				}
			}
		}

        mat.release();

		return result;
	}

	/**
	 * Points the action's detector at this face rectangle and the current ROI. A failed run leaves
	 * confidence at 0 and landmarks null.
	 */
	private DetectResult.DetectedFace detectFaceRegion(FaceDetectAction action,
													   Mat mat,
													   Rect faceRect, float fraction) {
        DetectResult.DetectedFace face = new DetectResult.DetectedFace();

        Detector detector = getDetector(action);
        if (detector != null) {
			detector.setRect(faceRect);

			detector.setRoi(roi);

            DetectionOutput output = detector.detect(mat);
			if (output.isSuccess()) {
				face.setConfidence(output.getConfidence());
				face.setLandmarks(RectUtils.toRectF(output.getRects(), fraction));
			}
        }

		return face;
	}

	/**
	 * Stops the loader pool; detectors already built stay assigned.
	 */
	public void release() {
        executor.shutdown();
	}

}
