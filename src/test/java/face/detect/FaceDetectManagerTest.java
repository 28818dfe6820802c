/*
 * Checks that FaceDetectManager finds Mona Lisa's face and its features in target/mona.png, and
 * that mirror mode looks for turned heads. Each test first calls load, which starts OpenCV, builds
 * a manager on the shared config and waits until its detectors are loaded. mona gives the gray
 * picture, or a cropped copy of it. The first test checks the face's place and its features at
 * half scale, and checks that a crop without her face gives no result. The second test cuts the
 * picture at her cheek, so the profile search finds her where the frontal search does not.
 */
package face.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.elnoren.facedetection.opencv.FaceDetectAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectManagerTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so the mirror setting made in one
     * test does not reach the other test.
     */
    private final DetectConfig config = new DetectConfig();

    private FaceDetectManager load() throws InterruptedException {
        OpenCVLoader.initDebug();
        FaceDetectManager manager = new FaceDetectManager(RuntimeEnvironment.getApplication(), config);
        manager.loadDetectors();
        while (!manager.isLoaded()) Thread.sleep(20);
        return manager;
    }

    /** Debian's mona.png in gray, cut to crop (the whole picture when null). */
    private static Mat mona(Rect crop) {
        Mat gray = Imgcodecs.imread("target/mona.png", Imgcodecs.IMREAD_GRAYSCALE);
        // clone copies the crop into its own Mat, so a later in-place change, such as the flip in
        // the mirror test, affects only this copy.
        return crop == null ? gray : gray.submat(crop).clone();
    }

    @Test
    public void findsTheFaceAndEachActionsFeaturesInsideIt() throws Exception {
        FaceDetectManager manager = load();
        for (FaceDetectAction action : new FaceDetectAction[] {FaceDetectAction.Face, FaceDetectAction.Eye,
                FaceDetectAction.Mouth, FaceDetectAction.LeftHead}) {
            DetectResult result = manager.detect(action, mona(null), 0.5f);
            assertEquals(1, result.getFaceCount());
            DetectResult.DetectedFace face = result.getFaces()[0];
            // Her face is at about (156, 119) in the picture, 137 wide; at half scale:
            assertEquals(78, face.getBounds().left, 4);
            assertEquals(60, face.getBounds().top, 4);
            assertEquals(68, face.getBounds().width(), 6);
            assertTrue(action + " found nothing", face.getConfidence() >= 1);
            // The number of landmarks must equal the confidence, so the confidence here is the
            // count of features found.
            assertEquals(face.getConfidence(), face.getLandmarks().length);
            for (RectF landmark : face.getLandmarks()) {
                assertTrue(action + " " + landmark, face.getBounds().contains(landmark));
            }
        }
        // Rect takes x, y, width and height, so this keeps rows 400 to 755 (400 + 356) at full
        // scale, which is below her face.
        DetectResult none = manager.detect(FaceDetectAction.Eye, mona(new Rect(0, 400, 500, 356)), 1f);
        assertEquals(0, none.getFaceCount());
        assertNull(none.getFaces());
    }

    @Test
    public void mirrorModeSearchesProfilesOnlyForHeadTurnsWithoutAFrontalFace() throws Exception {
        FaceDetectManager manager = load();
        // Cut at her left cheek, the frontal cascade no longer sees her, the profile one does.
        Rect turned = new Rect(180, 0, 320, 756);
        // Mirror mode is still off at this point, so even a LeftHead detection gives no profile.
        assertEquals(0, manager.detect(FaceDetectAction.LeftHead, mona(turned), 1f).getProfileCount());

        config.setMirror(true);
        DetectResult left = manager.detect(FaceDetectAction.LeftHead, mona(turned), 1f);
        assertEquals(0, left.getFaceCount());
        assertEquals(1, left.getProfileCount());
        // Neither Eye nor RightHead on this unflipped crop should bring a profile.
        assertEquals(0, manager.detect(FaceDetectAction.Eye, mona(turned), 1f).getProfileCount());
        assertEquals(0, manager.detect(FaceDetectAction.RightHead, mona(turned), 1f).getProfileCount());

        // The other turn is found on the mirror image, at the mirrored place.
        Mat mirrored = mona(turned);
        // flipCode 1 flips around the vertical axis, so left and right are swapped.
        Core.flip(mirrored, mirrored, 1);
        DetectResult right = manager.detect(FaceDetectAction.RightHead, mirrored, 1f);
        assertEquals(1, right.getProfileCount());
        RectF l = left.getProfileFaces()[0].getBounds(), r = right.getProfileFaces()[0].getBounds();
        // A flip in a 320-wide image sends a box's right edge to 320 minus that edge. For example,
        // l.right 200 gives r.left 120, within 1 pixel.
        assertEquals(320 - l.right, r.left, 1);
        assertEquals(l.top, r.top, 1);
    }
}
