// Stand-in for the Baidu location SDK's BDLocationListener: a plain stand-in (no location device can
// be had); see LocationClient.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    /** Never called by the stand-in. */
    void onConnectHotSpotMessage(String s, int i);
}
