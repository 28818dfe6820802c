package com.elnoren.facedetection;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.facedetection.widget.CameraView;

import face.detect.DetectConfig;
import face.detect.DetectResult;
import face.detect.FaceCollector;
import face.detect.FaceDetectManager;
import face.detect.callback.FaceCollectCallback;

import org.opencv.android.OpenCVLoader;

/**
 * The liveness screen: the camera preview, the circle the face must stay in, and a message line.
 * The session runs while the screen is shown; the title shows the steps passed.
 */
public class FaceDetectionActivity extends Activity {

    private View faceCircle;
    private TextView messageView;
    private FaceDetectManager detectManager;
    private FaceCollector faceCollector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_detection);
        faceCircle = findViewById(R.id.face_circle);
        messageView = findViewById(R.id.message);

        OpenCVLoader.initDebug();
        // FaceCollector adds one action, and requiredCount may not exceed it.
        detectManager = new FaceDetectManager(this, new DetectConfig().setRequiredCount(1));
        detectManager.loadDetectors();
        faceCollector = new FaceCollector((CameraView) findViewById(R.id.camera_view), detectManager);
        faceCollector.setCallback(new FaceCollectCallback() {
            @Override
            public void onMessage(String message) {
                messageView.setText(message);
            }

            @Override
            public void onProgress(final int step) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTitle(step + "/" + detectManager.getConfig().getRequiredCount());
                    }
                });
            }

            @Override
            public void onCollecting(String videoPath) {
                messageView.append("\n" + videoPath);
            }

            @Override
            public void onResult(DetectResult result) {
            }
        });
    }

    /**
     * Started once laid out (and the preview's surface is ready), as the circle gives the region.
     */
    @Override
    protected void onResume() {
        super.onResume();
        faceCircle.post(new Runnable() {
            @Override
            public void run() {
                faceCollector.setFaceRegion(new RectF(faceCircle.getLeft(), faceCircle.getTop(),
                        faceCircle.getRight(), faceCircle.getBottom()));
                faceCollector.setPaused(false);
                faceCollector.startAsync();
            }
        });
    }

    /**
     * setPaused(true) ends the frame loop.
     */
    @Override
    protected void onPause() {
        faceCollector.setPaused(true);
        faceCollector.stopAsync();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        faceCollector.release();
        detectManager.release();
        super.onDestroy();
    }
}
