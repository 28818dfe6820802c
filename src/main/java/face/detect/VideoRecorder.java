/*
 * Records the camera preview to an MP4 file in the app's external cache while the face actions
 * run. startRecording configures a MediaRecorder on the CameraView's camera, using H.264 video,
 * AAC microphone audio and a size chosen from the camera's supported video sizes. stopRecording
 * stops and frees the recorder. Each start writes a new timestamp-named file, whose path
 * getOutputPath returns.
 */
package face.detect;

import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.view.Surface;

import face.detect.util.DeviceUtils;

import com.elnoren.facedetection.widget.CameraView;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoRecorder {

    private CameraView cameraView;
    private MediaRecorder recorder;
    private String outputPath = "";
    
    public VideoRecorder(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    /**
     * Swaps 90 and 270 from the view's display orientation to get the orientation hint; 0 and 180
     * pass through unchanged.
     */
    private int getDisplayRotation() {
        int rotation = cameraView.getCameraDisplayOrientation();
        if (rotation == 90) return 270;
        if (rotation == 270) return 90;

        return rotation;
    }

    private void prepareRecorder() {
        Camera camera = cameraView.getCamera();
        // The camera is locked to read its parameters and turn off the shutter sound, then
        // unlocked so that MediaRecorder.setCamera can take it.
        camera.lock();
        camera.enableShutterSound(false);  // 关闭快门音
        Size videoSize = chooseVideoSize(camera);
        // Falls back to 1280x720 when no supported size fits the view.
        final int width = videoSize == null ? 1280 : videoSize.width;
        final int height = videoSize == null ? 720 : videoSize.height;
        camera.unlock();

        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        //noinspection SuspiciousNameCombination
        recorder.setVideoSize(width, height);

        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoFrameRate(30);

        if (DeviceUtils.isLowEndDevice()) {
            recorder.setVideoEncodingBitRate(400000);
        } else {
            // Scales 1.5×1024×1024 bits per second at 518400 pixels (960x540) by pixel count.
            // Example: 1280x720 gives 1.5×921600/518400×1048576, about 2796202.
            recorder.setVideoEncodingBitRate((int) (1.5f * width * height / 518400f * 1024 * 1024));
        }
        recorder.setPreviewDisplay(new Surface(cameraView.getTextureView().getSurfaceTexture()));
        recorder.setOrientationHint(getDisplayRotation());

        File outputDir = new File(cameraView.getContext().getApplicationContext().getExternalCacheDir(), "face_detect");
        if (!outputDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            outputDir.mkdirs();
        }

        // The millisecond timestamp in the name gives a new file on every start.
        outputPath = new File(outputDir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
        recorder.setOutputFile(outputPath);
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Exceptions are printed and swallowed, and the recorder is released, so the caller gets no
     * signal when recording did not start.
     */
    public void startRecording() {
        try {
            prepareRecorder();
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // The recorder is null here if prepareRecorder threw before creating it.
            if (recorder != null) recorder.release();
        }
    }

    /**
     * Stop, reset, then release. Any exception, such as stop with no data recorded, is printed and
     * ignored; the recorder is released even then.
     */
    public void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
                recorder.reset();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                recorder.release();
            }
        }
    }

    /**
     * Sorts sizes by width, then height, largest first, and returns the entry just before the
     * first one that fits inside the view, or the largest when it already fits. Returns null when
     * none fits.
     */
    private Size chooseVideoSize(Camera camera) {
        List<Size> sizes = camera.getParameters().getSupportedVideoSizes();
        if (sizes == null || sizes.isEmpty()) return null;

        // 按宽、高从大到小排序
        Collections.sort(sizes, new Comparator<Size>() {
            @Override
            public int compare(Size o1, Size o2) {
                if (o1.width > o2.width) return -1;
                else if (o1.width == o2.width) {
                    return o1.height > o2.height ? -1 : 1;
                } else {
                    return 1;
                }
            }
        });

        // 找到第一个不超过视图尺寸的尺寸，取其前一个（略大于视图的尺寸）
        int width = cameraView.getMeasuredWidth();
        int height = cameraView.getMeasuredHeight();
        int index = -1;
        // Example: sorted sizes 1920x1080, 1280x720 and 640x480 with a 1080x1920 view. The first
        // two are too wide, 640x480 fits at index 2, so 1280x720 at index 1 is returned.
        for (int i = 0; i < sizes.size(); ++i) {
            Size size = sizes.get(i);
            if (size.width <= width && size.height <= height) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            return sizes.get(Math.max(index - 1, 0));
        } else {
            return null;
        }
    }
}
