// Stand-in for the Baidu location SDK's LocationClientOption: a plain stand-in (no location device
// can be had); see LocationClient.
package com.baidu.location;

public class LocationClientOption {
    boolean isNeedAddress;

    /** Without it (the default) the location has no city or district, as with the SDK. */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
