/*
 * Stand-in for the camera device under Robolectric: a shadow of TextureView, named in
 * src/test/resources/robolectric.properties. It registers one front camera, makes the preview's
 * surface ready once the view is attached, and gives as the preview's bitmap the frames that the
 * run names in the system property camera.frames (picture files, comma-separated), one after
 * another, holding the last, scaled to the view's size.
 */
package device.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowTextureView;

@Implements(TextureView.class)
public class FrontCameraShadow extends ShadowTextureView {

    @RealObject
    private TextureView view;
    private SurfaceTexture surface;
    private int next;

    @Implementation
    protected void setSurfaceTextureListener(final TextureView.SurfaceTextureListener listener) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        view.post(() -> {
            surface = new SurfaceTexture(false);
            listener.onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
        });
    }

    @Implementation
    protected SurfaceTexture getSurfaceTexture() {
        return surface;
    }

    @Implementation
    protected Bitmap getBitmap() {
        String[] frames = System.getProperty("camera.frames", "").split(",");
        Bitmap frame = BitmapFactory.decodeFile(frames[Math.min(next++, frames.length - 1)]);
        return frame == null ? null : Bitmap.createScaledBitmap(frame, view.getWidth(), view.getHeight(), true);
    }
}
