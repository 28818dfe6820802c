package face.detect.util;

public class DeviceUtils {

    /**
     * Two cores or fewer count as a low-end device.
     */
    public static boolean isLowEndDevice() {
        return Runtime.getRuntime().availableProcessors() <= 2;
    }
}
