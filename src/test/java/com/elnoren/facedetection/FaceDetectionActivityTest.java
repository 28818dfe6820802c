/*
 * Runs the face detection screen end to end on still frames cut from one image. show writes the
 * frames as PNG files, names them in the camera.frames system property and builds the activity.
 * waitFor pumps the main looper and logs each change of the message line into messages, which
 * every waitFor call in a test shares. The tests check the order of prompts up to a finished
 * recording, that pausing releases the media recorder and ends the prompts, and that restarting
 * the collector leaves one frame-loop thread.
 */
package com.elnoren.facedetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.media.MediaRecorder;
import android.os.Looper;
import android.widget.TextView;

import face.detect.FaceCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectionActivityTest {

    private ActivityController<FaceDetectionActivity> screen;
    private TextView line;
    private final List<String> messages = new ArrayList<>();

    /** Frames from mona.png: whole (face off the circle), no face, face centred (in the circle), eyes painted over. */
    private Mat mona, none, open, closed;

    /** Shows the screen on these frames (the camera holds the last). */
    private void show(Mat... frames) {
        List<String> files = new ArrayList<>();
        for (Mat frame : frames) {
            // Files are named by position (target/frame0.png, target/frame1.png and so on), so the
            // comma-joined list keeps the frame order.
            files.add("target/frame" + files.size() + ".png");
            Imgcodecs.imwrite(files.get(files.size() - 1), frame);
        }
        // The property is set before setup, so the activity starts on this set of frames.
        System.setProperty("camera.frames", String.join(",", files));
        screen = Robolectric.buildActivity(FaceDetectionActivity.class).setup();
        line = screen.get().findViewById(R.id.message);
    }

    /** Runs the main thread, noting each new message, until one holds text; false after millis. */
    private boolean waitFor(String text, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            String shown = line.getText().toString();
            // Text is added only when it differs from the last logged entry, so messages holds
            // changes rather than every poll.
            if (messages.isEmpty() || !shown.equals(messages.get(messages.size() - 1))) messages.add(shown);
            if (shown.contains(text)) return true;
        }
        return false;
    }

    private String text(int id) {
        return screen.get().getString(id);
    }

    {
        // The instance initializer runs again for each test, so every test gets freshly cut
        // frames. OpenCV's native library has to be loaded before imread or any Mat is used.
        OpenCVLoader.initDebug();
        mona = Imgcodecs.imread("target/mona.png");
        none = mona.submat(new Rect(0, 400, 500, 356));
        open = mona.submat(new Rect(37, 0, 374, 374));
        closed = open.clone();
        Rect eyes = new Rect(133, 140, 115, 55);
        // A thickness of -1 fills the rectangle, painting over the eyes with the mean colour of
        // that region.
        Imgproc.rectangle(closed, eyes.tl(), eyes.br(), Core.mean(closed.submat(eyes)), -1);
    }

    @Test
    public void asksForOneFaceInTheCircleThenPassesTheWinkAndRecords() throws Exception {
        Mat two = new Mat();
        // Stacking two copies of the same crop gives one frame with two faces.
        Core.vconcat(Arrays.asList(mona.submat(new Rect(86, 90, 300, 194)), mona.submat(new Rect(86, 90, 300, 194))), two);
        show(none, none, two, two, mona, mona, open, open, closed, closed, open);

        boolean recorded = waitFor(".mp4", 20000);
        assertTrue(messages.toString(), recorded);
        int[] expected = {R.string.face_no_face_detected, R.string.face_only_one_person,
                R.string.face_move_face_into_circle, R.string.face_wink, R.string.face_collecting};
        int seen = 0;
        // The expected prompts must appear in this order, though other messages may come between
        // them; seen counts how far along the list the log got.
        for (String message : messages) {
            if (seen < expected.length && message.startsWith(text(expected[seen]))) seen++;
        }
        assertEquals(messages.toString(), expected.length, seen);
        assertTrue(messages.get(messages.size() - 1).contains("/face_detect/"));
        assertEquals("1/1", screen.get().getTitle().toString());
    }

    @Test
    public void noWinkWithoutClosedEyesAndLeavingStopsLoopAndRecording() throws Exception {
        Mat[] frames = new Mat[13];
        Arrays.fill(frames, open);
        // Every frame shows open eyes, so no wink is seen, and the camera ends up holding the
        // no-face frame.
        frames[12] = none;
        show(frames);
        assertTrue(waitFor(text(R.string.face_no_face_detected), 20000));
        assertEquals("0/1", screen.get().getTitle().toString());

        screen.pause();
        // The recorder is reached through private fields: the activity's faceCollector, its
        // videoRecorder, then recorder.
        Object recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getField(screen.get(), "faceCollector"), "videoRecorder"), "recorder");
        ShadowMediaRecorder shadow = shadowOf((MediaRecorder) recorder);
        // Waits up to about two seconds (200 tries of 10 ms) for the release that pausing leads
        // to.
        for (int i = 0; i < 200 && shadow.getState() != ShadowMediaRecorder.STATE_RELEASED; i++) Thread.sleep(10);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        waitFor("-", 500);
        // With the line cleared, a later no-face prompt could only come from a frame loop that
        // kept running after the pause.
        line.setText("");
        assertFalse(waitFor(text(R.string.face_no_face_detected), 1000));
    }

    @Test
    public void aRestartEndsTheFormerFrameLoop() throws Exception {
        show(none);
        assertTrue(waitFor(text(R.string.face_no_face_detected), 20000));
        FaceCollector collector = ReflectionHelpers.getField(screen.get(), "faceCollector");
        // The running loop is known by its class name, so the stack traces of all live threads can
        // be searched for it below.
        String loop = ReflectionHelpers.getField(collector, "frameLoop").getClass().getName();
        LiveData<Boolean> restarted = collector.startAsync();
        for (int i = 0; i < 200 && restarted.getValue() == null; i++, Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The half-second pause gives the former loop time to end before threads are counted.
        Thread.sleep(500);
        long loops = Thread.getAllStackTraces().values().stream()
                .filter(trace -> Arrays.stream(trace).anyMatch(frame -> frame.getClassName().equals(loop))).count();
        screen.pause();
        assertEquals(1, loops);
    }
}
