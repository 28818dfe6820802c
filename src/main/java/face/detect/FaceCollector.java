/*
 * Guides the user through a short sequence of face actions while recording video. A background
 * loop grabs a preview frame about every 150 ms, converts it to grayscale, asks FaceDetectManager
 * to detect for the current action, and judges the result by appending bits to a per-action
 * history string and matching it with a regex. Each passed action advances a shared step counter.
 * Progress, prompts and raw results are posted to the callback on the main thread, and once the
 * step reaches the required count the recording's path is handed over. startInternal starts
 * recording, resets state and launches the loop; stopInternal shuts the loop's executor and stops
 * the recorder.
 */
package face.detect;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.elnoren.facedetection.R;
import com.elnoren.facedetection.opencv.FaceDetectAction;
import com.elnoren.facedetection.widget.CameraView;

import face.detect.callback.FaceCollectCallback;
import face.detect.util.RectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class FaceCollector {

    private TaskRunner taskRunner;
    private CameraView cameraView;
    private FaceCollectCallback callback;

    private FaceDetectManager detectManager;
    private VideoRecorder videoRecorder;
    private Context context;

    /**
     * Read by the frame loop each pass. It is volatile so that setPaused from another thread is
     * seen and ends the loop.
     */
    private volatile boolean paused;
    /**
     * Bounds the face must lie fully inside; its horizontal centre is also the reference for
     * head-turn checks. The frame loop uses it without a null check, so it must be set before the
     * loop runs.
     */
    private RectF faceRegion;
    private List<FaceDetectAction> actions = new ArrayList<>();

    private boolean started;

    /**
     * Index into actions of the action being tested. currentAction returns null once it reaches
     * the list size.
     */
    private AtomicInteger step = new AtomicInteger(0);
    /**
     * Holds one character per judged frame, 1 when the feature was seen or the turn passed its
     * threshold and 0 otherwise. Both histories are cleared on every step and on start.
     */
    private String actionHistory = "";
    private String profileHistory = "";

    /**
     * Loops while paused is false and its thread is not interrupted, so setPaused(true) or
     * stopInternal ends it. It spins without sleeping until the detectors are loaded and 150 ms
     * have passed since the last capture.
     */
    private Runnable frameLoop = new Runnable() {
        long lastCaptureTime;

        @Override
        public void run() {
            while (!paused && !Thread.currentThread().isInterrupted()) {
                if (!detectManager.isLoaded()) continue;

                // At most one frame per 150 ms is processed; otherwise the loop busy-waits.
                if (System.currentTimeMillis() - lastCaptureTime < 150) continue;
                lastCaptureTime = System.currentTimeMillis();
                // getBitmap copies the TextureView's current frame, which may be null before the
                // surface is ready. The bitmap is recycled right after its pixels are copied into
                // the Mat.
                Bitmap bitmap = cameraView.getTextureView().getBitmap();
                if (bitmap == null) continue;

                int width = bitmap.getWidth(), height = bitmap.getHeight();
                Mat mat = new Mat(width, height, CvType.CV_8UC1);
                Utils.bitmapToMat(bitmap, mat);

                bitmap.recycle();
                // The cascades work on one-channel gray. The Mat is then released here or inside
                // detect.
                Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2GRAY);

                // When every action has been passed, run returns and the loop ends; only
                // startInternal submits it again.
                if (currentAction() == null) {
                    mat.release();
                    return;
                }
                // The face region, converted with fraction 1f, becomes the region of interest
                // handed to the feature detector.
                detectManager.setRoi(RectUtils.toRect(faceRegion, 1f));
                DetectResult result = detectManager.detect(currentAction(), mat, 1f);
                // checkProfileTurn returns false at once unless this is a head turn in mirror
                // mode, in which case the frontal checks still run.
                if (checkProfileTurn(result) || checkFaceResult(result)) {
                    advanceStep();
                }

                // Every processed frame's result is posted, whether or not a step was passed.
                notifyResult(result);
            }
        }
    };

    public FaceCollector(CameraView cameraView, FaceDetectManager detectManager) {
        this.cameraView = cameraView;
        this.context = cameraView.getContext().getApplicationContext();
        this.detectManager = detectManager;
        this.videoRecorder = new VideoRecorder(cameraView);
        this.taskRunner = new TaskRunner();
        shuffleActions();

    }

    /**
     * Clearing both histories first makes the next action build its pattern from scratch. Example:
     * with requiredCount 2, the second pass gives s = 2, posts progress 2 and then the collecting
     * callback.
     */
    private synchronized void advanceStep() {
        actionHistory = "";
        profileHistory = "";
        if (!paused) {
            step.getAndIncrement();
            int s = step.get();
            notifyProgress(s);
            if (s >= detectManager.getConfig().getRequiredCount()) {
                notifyCollecting();
            }
        }
    }

    /**
     * The path passed on is the file opened by the most recent startRecording.
     */
    private void notifyCollecting() {
        if (callback != null) {
            taskRunner.postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onMessage(context.getResources().getString(R.string.face_collecting));
                    callback.onCollecting(videoRecorder.getOutputPath());
                }
            });
        }
    }

    /**
     * Rebuilds the action list, shuffles it and keeps the first requiredCount entries as the
     * sequence the user must perform.
     */
    private void shuffleActions() {
        actions.clear();
        actions.add(FaceDetectAction.Eye);

        Collections.shuffle(actions);
        actions = actions.subList(0, detectManager.getConfig().getRequiredCount());
    }

    /**
     * Runs startInternal on a new thread and posts true when it returns. Observers see true even
     * if recording failed, because startRecording swallows its errors.
     */
    public LiveData<Boolean> startAsync() {
        final MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        (new Thread(new Runnable() {
            @Override
            public void run() {
                startInternal();
                liveData.postValue(true);
            }
        })).start();

        return liveData;
    }

    /**
     * The executor and recorder are only touched when started. shutdownNow interrupts the frame
     * loop, which checks its interrupt flag on each pass.
     */
    public synchronized void stopInternal() {
        if (started) {
            taskRunner.shutdownExecutor();
            videoRecorder.stopRecording();
        }

        started = false;
    }

    public LiveData<Boolean> stopAsync() {
        final MutableLiveData<Boolean> liveData = new MutableLiveData<>();

        (new Thread(new Runnable() {
            @Override
            public void run() {
                stopInternal();
                liveData.postValue(true);
            }
        })).start();

        return liveData;
    }

    public void setFaceRegion(RectF faceRegion) {
        this.faceRegion = faceRegion;
    }

    /**
     * Synchronized with startInternal so that actions, which shuffleActions replaces, and step are
     * read together.
     */
    public synchronized FaceDetectAction currentAction() {
        int s = step.get();
        if (s < actions.size()) {
            return actions.get(s);
        } else {
            return null;
        }
    }

    /**
     * If already running, the old executor is shut down first; because it is then no longer
     * active, a fresh TaskRunner is built before the loop is submitted. onProgress(0) is called
     * directly on the calling thread, not posted to the main thread.
     */
    public synchronized void startInternal() {
        if (started) {
            stopInternal();
        }

        videoRecorder.startRecording();
        shuffleActions();
        actionHistory = "";
        profileHistory = "";
        step.set(0);
        if (callback != null) {
            callback.onProgress(0);
        }
        if (!taskRunner.isActive()) {
            taskRunner = new TaskRunner();
        }
        taskRunner.execute(frameLoop);


        started = true;
    }

    /**
     * Pausing ends the frame loop; setting it back to false does not restart it.
     */
    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setCallback(FaceCollectCallback callback) {
        this.callback = callback;
    }

    private void notifyMessage(final String message) {
        if (callback != null) {
            taskRunner.postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onMessage(message);
                }
            });
        }
    }

    private void notifyProgress(final int step) {
        if (callback != null) {
            taskRunner.postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(step);
                }
            });
        }
    }

    private void notifyResult(final DetectResult result) {
        if (callback != null) {
            taskRunner.postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }

    /**
     * Branches on the frontal face count. A count of 0 prompts for a face, except for head turns.
     * A count of 1 requires the face to lie fully inside faceRegion before the action-specific
     * check runs. More than 1 asks for a single person.
     */
    private boolean checkFaceResult(DetectResult result) {
        if (result.getFaceCount() == 0) {
            if (result.getAction() != FaceDetectAction.LeftHead && result.getAction() != FaceDetectAction.RightHead)
                notifyMessage(context.getResources().getString(R.string.face_no_face_detected));
        } else if (result.getFaceCount() == 1) {
            if (result.getFaces() == null || result.getFaces().length <= 0) return false;
            DetectResult.DetectedFace face = result.getFaces()[0];
            if (face.getBounds() == null || !faceRegion.contains(face.getBounds())) {
                notifyMessage(context.getResources().getString(R.string.face_move_face_into_circle));
                return false;
            }

            switch (result.getAction()) {
                case Eye:
                    notifyMessage(context.getResources().getString(R.string.face_wink));
                    // The wink prompt is posted before every eye check, so it repeats on each
                    // frame.
                    return checkEyeWink(face);
                case Mouth:
                    return checkMouth(face);
                case LeftHead:
                    return checkLeftHead(face);
                case RightHead:
                    return checkRightHead(face);
            }
        } else {
            notifyMessage(context.getResources().getString(R.string.face_only_one_person));
        }

        return false;
    }

    private boolean checkEyeWink(DetectResult.DetectedFace face) {
        // The history is tested before the current bit is appended. Example: 1111100111 (length
        // 10) matches open, closed, open and ends open, so the wink passes.
        int detected = face.getConfidence() >= 1 ? 1 : 0;

        // 历史中出现 睁-闭-睁 序列且以睁眼结尾
        if (actionHistory.length() >= 10 && actionHistory.matches("[0-1]*(1+0+1+)[0-1]*1+")) {
            return true;
        } else {
            actionHistory += detected;
            return false;
        }
    }

    private boolean checkMouth(DetectResult.DetectedFace face) {
        int detected = face.getConfidence() >= 1 ? 1 : 0;

        // Needs at least two 1s, then two 0s, then two 1s in a row; for example 1100110 matches.
        if (actionHistory.length() >= 5 && actionHistory.matches("[0-1]*1{2,}0{2,}1{2,}[0-1]*")) {
            return true;
        } else {
            actionHistory += detected;
            return false;
        }
    }

    private boolean checkLeftHead(DetectResult.DetectedFace face) {
        // Frames with confidence below 1 add nothing to the history. Example: a region spanning
        // 100 to 400 has its middle at 250; a nose spanning 180 to 220 has its middle at 200; the
        // difference is 50, which is at least 35, so the bit is 1.
        if (face.getConfidence() >= 1) {
            // Assumes landmarks are present with at least one entry whenever confidence is 1 or
            // more.
            RectF nose = face.getLandmarks()[0];
            float middleX = faceRegion.left + (faceRegion.right - faceRegion.left) / 2f;
            float noseMiddleX = nose.left + (nose.right - nose.left) / 2;
            int detected = middleX - noseMiddleX >= 35 ? 1 : 0;

            // Passes once a 1 sits between other characters in a history of six or more, for
            // example 001000.
            if (actionHistory.length() >= 6 && actionHistory.matches("[0-1]+1+[0-1]+")) {
                return true;
            }
            actionHistory += detected;
        }

        return false;
    }

    private boolean checkRightHead(DetectResult.DetectedFace face) {
        if (face.getConfidence() >= 1) {
            RectF nose = face.getLandmarks()[0];
            float middleX = faceRegion.left + (faceRegion.right - faceRegion.left) / 2f;
            float noseMiddleX = nose.left + (nose.right - nose.left) / 2;

            // Mirrors checkLeftHead: the nose centre must be at least 35 to the right of the
            // region centre.
            int detected = noseMiddleX - middleX >= 35 ? 1 : 0;

            if (actionHistory.length() >= 6 && actionHistory.matches("[0-1]+1+[0-1]+")) {
                return true;
            }
            actionHistory += detected;
        }

        return false;
    }

    // 仅在镜像模式下的左右转头动作中生效：正脸记 0，侧脸记 1
    private boolean checkProfileTurn(DetectResult result) {
        if (!detectManager.usesProfileDetector(result.getAction())) return false;
        if (result.getFaceCount() == 0 && result.getProfileCount() == 0) {
            notifyMessage(context.getResources().getString(R.string.face_no_face_detected));
            return false;
        } else if (result.getFaceCount() <= 1 && result.getProfileCount() <= 1) {
            // Passes when a run of profile frames is followed by trailing frontal frames, for
            // example 001100: frontal, turned, then back to frontal.
            if (profileHistory.length() >= 6 && profileHistory.matches("[0-1]+1+[0-1]*0+")) {
                return true;
            } else {
                // This message is posted on every unfinished frame. A move-into-circle prompt may
                // follow it in the same frame.
                notifyMessage(context.getResources().getString(R.string.face_collecting));
                // detect fills profile faces only when no frontal face was found, so one frame
                // adds at most one bit.
                if (result.getFaces() != null && result.getFaces().length > 0) {
                    DetectResult.DetectedFace face = result.getFaces()[0];
                    if (face.getBounds() == null || !faceRegion.contains(face.getBounds())) {
                        notifyMessage(context.getResources().getString(R.string.face_move_face_into_circle));
                    } else {
                        profileHistory += 0;
                    }
                }

                if (result.getProfileFaces() != null && result.getProfileFaces().length > 0) {
                    DetectResult.DetectedFace face = result.getProfileFaces()[0];
                    if (face.getBounds() == null || !faceRegion.contains(face.getBounds())) {
                        notifyMessage(context.getResources().getString(R.string.face_move_face_into_circle));
                    } else {
                        profileHistory += 1;
                    }
                }

                return false;
            }
        } else {
            notifyMessage(context.getResources().getString(R.string.face_only_one_person));
            return false;
        }
    }

    /**
     * Shuts the executor and drops pending main-thread posts. It does not stop the recorder;
     * stopInternal does that.
     */
    public void release() {
        if (taskRunner != null) taskRunner.shutdown();
    }
}
