/*
 * Runs the face detectors on a still image. It then feeds the face detection screen a sequence of
 * frames cut from that image, passed through the camera.frames setting. Each change of the
 * screen's title and message is printed until a message names an .mp4 file or 20 s pass. The
 * detectors must be loaded before detect is called.
 */
package com.elnoren.facedetection;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.elnoren.facedetection.opencv.FaceDetectAction;

import face.detect.DetectConfig;
import face.detect.DetectResult;
import face.detect.FaceDetectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * Detects on Debian's mona.png, then runs FaceDetectionActivity on camera frames made from it: no
 * face, her face off the circle, then in it with her eyes open, painted over, and open again.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceDetectionExample {

    @Test
    public void run() throws Exception {
        OpenCVLoader.initDebug();
        FaceDetectManager manager = new FaceDetectManager(RuntimeEnvironment.getApplication(), new DetectConfig());
        manager.loadDetectors();
        while (!manager.isLoaded()) Thread.sleep(20);
        for (FaceDetectAction action : FaceDetectAction.values()) {
            DetectResult result = manager.detect(action, Imgcodecs.imread("target/mona.png", Imgcodecs.IMREAD_GRAYSCALE), 1f);
            // Only the first detected face is printed.
            DetectResult.DetectedFace face = result.getFaces()[0];
            System.out.println(action + ": " + result.getFaceCount() + " face at " + face.getBounds().toShortString()
                    + ", confidence " + face.getConfidence() + ", landmarks " + Arrays.toString(face.getLandmarks()));
        }

        Mat mona = Imgcodecs.imread("target/mona.png");
        // Takes a 374-pixel square starting at x 37 on the top row. closed is a separate copy, so
        // painting it leaves open untouched.
        Mat open = mona.submat(new Rect(37, 0, 374, 374)), closed = open.clone();
        Rect eyes = new Rect(133, 140, 115, 55);
        // Thickness -1 fills the 115 by 55 eye box with the mean colour of that same box, which
        // blanks the eyes in closed.
        Imgproc.rectangle(closed, eyes.tl(), eyes.br(), Core.mean(closed.submat(eyes)), -1);
        // The frames run in this order: a 500 by 356 strip starting at y 400, the whole image,
        // open twice, closed twice, then open.
        Mat[] frames = {mona.submat(new Rect(0, 400, 500, 356)), mona, open, open, closed, closed, open};
        String[] files = new String[frames.length];
        for (int i = 0; i < frames.length; i++) {
            files[i] = "target/example-frame" + i + ".png";
            Imgcodecs.imwrite(files[i], frames[i]);
        }
        System.setProperty("camera.frames", String.join(",", files));

        ActivityController<FaceDetectionActivity> screen = Robolectric.buildActivity(FaceDetectionActivity.class).setup();
        TextView line = screen.get().findViewById(R.id.message);
        String shown = "", title = screen.get().getTitle().toString();
        // Each pass idles the main looper so the screen's posted work runs, then prints the title
        // or message only when it has changed.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !shown.contains(".mp4"); Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!title.equals(screen.get().getTitle().toString())) {
                System.out.println("progress " + (title = screen.get().getTitle().toString()));
            }
            if (!shown.equals(line.getText().toString())) {
                System.out.println("message: " + (shown = line.getText().toString()));
            }
        }
        // Drives the activity through the rest of its lifecycle so its teardown runs.
        screen.pause().stop().destroy();
        System.out.println("left the screen");
    }
}
