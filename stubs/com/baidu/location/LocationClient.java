/*
 * Stand-in for the Baidu location SDK's client (the SDK is not served; it is the device's location
 * service). It reads the device's last known location from Android's LocationManager and delivers
 * it on the main looper: a fix of type TypeGpsLocation, or type 167 when there is none.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable periodicFix = new Runnable() {
        @Override
        public void run() {
            deliverFix();
            if (started && option.scanSpan > 0) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    /** Begins the fixes: one now, then one every scan span. */
    public void start() {
        if (!started) {
            started = true;
            handler.post(periodicFix);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(periodicFix);
    }

    /** Asks for one more fix while started. */
    public void requestLocation() {
        if (started) {
            handler.post(this::deliverFix);
        }
    }

    private void deliverFix() {
        if (!started) {
            return;
        }
        Location best = null;
        for (String provider : locationManager.getProviders(false)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        BDLocation fix = best == null
                ? new BDLocation(BDLocation.TypeServerError, 0, 0)
                : new BDLocation(BDLocation.TypeGpsLocation, best.getLatitude(), best.getLongitude());
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(fix);
        }
    }
}
