/*
 * Wraps one process-wide location client, set up once for high-accuracy repeating fixes in bd09ll
 * coordinates, and reports the results to one registered callback. Callers take the shared object
 * from getInstance, set a LocationCallback, and then call requestLocation, which starts the client
 * if it is not running. The inner listener sorts each result into failure or success. It passes on
 * only every second success, keeps that success as lastLocation, and stops the client when the
 * callback asks it to. The callback and the retry counter are the state that the listener and the
 * outer object share.
 */
package app.wifi.punch;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Location helper built on the Baidu location client, shared through PunchLocationHelper.getInstance(context)
 */
public class PunchLocationHelper {

    public static final String TAG = "PunchLocationHelper";
    public static final boolean DEBUG = false;

    public static PunchLocationHelper instance;
    public LocationClient locationClient;
    public BDLocation lastLocation = null;
    public LocationCallback callback;
    /**
     * Counts good fixes since the last report or failure, going 0, 1 and then back to 0 when the
     * second fix is delivered.
     */
    public int retryCount = 0;


    /**
     * Init Baidu location client
     */
    public PunchLocationHelper(Context context) {
        // Uses the application context, so the statically held instance does not keep the caller's
        // Activity alive.
        locationClient = new LocationClient(context.getApplicationContext());
        configureOption();
        PunchLocationListener listener= new PunchLocationListener();
        // The listener is an inner class, so it reads and writes callback, retryCount and
        // lastLocation of this object.
        locationClient.registerLocationListener(listener);
    }

    /**
     * Configure baidu location option
     */
    private void configureOption() {
        LocationClientOption option = new LocationClientOption();
        //可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        //可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setCoorType("bd09ll");

        //可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效
        option.setScanSpan(1000);

        //可选，设置是否使用gps，默认false
        //使用高精度和仅用设备两种定位模式的，参数必须设置为true
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        //可选，定位SDK内部是一个service，并放到了独立进程。
        //设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(true);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        option.setIsNeedAltitude(true);
        option.setWifiCacheTimeOut(10000);
        option.disableCache(true);
        // The option object reaches the client only here, so every setting must be made before
        // this call.
        locationClient.setLocOption(option);
    }

    private void stopClient(){
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
    }

    /**
     * Starts the client on first use, then asks for an immediate fix on top of the periodic scans.
     */
    public void requestLocation() {
        if (!locationClient.isStarted()) {
            locationClient.start();
        }

        if (locationClient != null && locationClient.isStarted()) {
            locationClient.requestLocation();
        }
    }

    /**
     * Creates the shared helper lazily. The context matters only on the first call; later calls
     * return the existing object and ignore the context.
     */
    public static PunchLocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PunchLocationHelper(context);
        }
        return instance;
    }

    public BDLocation getLastLocation() {
        return lastLocation;
    }

    /**
     * Only one callback is kept, and a new one replaces the old. The counter is not reset, so a
     * fix counted before the switch can complete its pair on the new callback.
     */
    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * onLocationFailed may receive null, onLocationUpdate receives every second good fix, and
     * shouldStopLocating is asked right after each delivered update.
     */
    public interface LocationCallback {
        void onLocationFailed(BDLocation location);

        boolean shouldStopLocating();

        void onLocationUpdate(BDLocation location);
    }

    /**
     * 实现定位回调监听
     */
    public class PunchLocationListener extends BDAbstractLocationListener {
        @Override
        public void onConnectHotSpotMessage(String s, int i) {
            super.onConnectHotSpotMessage(s, i);
        }

        @Override
        public void onLocDiagnosticMessage(int i, int i1, String s) {
            super.onLocDiagnosticMessage(i, i1, s);
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // 定位类型 167 和 67 视为定位失败
            if (location == null || location.getLocType() == BDLocation.TypeServerError || location.getLocType() == 67) {
                // The location is handed over as is, even when null. A failure also zeroes the
                // counter, so the two-fix count starts over.
                if (callback != null) {
                    retryCount = 0;
                    callback.onLocationFailed(location);
                }
            } else if (callback != null) {
                // Report only every second location result
                retryCount ++;
                // The first good fix moves the counter from 0 to 1 and is dropped; the next moves
                // it to 2, is delivered, and resets the counter to 0.
                if (retryCount >= 2) {
                    retryCount = 0;
                    callback.onLocationUpdate(location);
                    // lastLocation is set after the callback returns, so getLastLocation called
                    // inside onLocationUpdate still gives the previous delivered fix, or null the
                    // first time.
                    lastLocation = location;

                    // Stop location client if callback required
                    if (callback.shouldStopLocating()) {
                        // Stopping is considered only after a delivered update; failures never
                        // stop the client here.
                        stopClient();
                    }
                }
            }
        }
    }
}
