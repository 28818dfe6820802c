/*
 * Stand-in for the Baidu location SDK's listener (the SDK is not served).
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);

    public void onConnectHotSpotMessage(String s, int i) {
    }

    public void onLocDiagnosticMessage(int i, int i1, String s) {
    }
}
