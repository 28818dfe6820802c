package face.detect.callback;

import face.detect.DetectResult;

/**
 * What a collection session reports. All calls come on the main thread, except onProgress(0) at
 * the start, which comes on the thread that started the session.
 */
public interface FaceCollectCallback {

    void onMessage(String message);

    void onProgress(int step);

    /**
     * The required steps are passed; videoPath is the file being recorded.
     */
    void onCollecting(String videoPath);

    void onResult(DetectResult result);
}
