/*
 * Stand-in for OpenCV's Android loader org.opencv.android.OpenCVLoader: initDebug loads the
 * Linux natives (x86 or Arm) that org.openpnp:opencv ships.
 */
package org.opencv.android;

public class OpenCVLoader {

    /**
     * True when the natives are loaded.
     */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
