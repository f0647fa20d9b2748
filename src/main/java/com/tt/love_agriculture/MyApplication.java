/*
 * Creates the one LocationService at process start, built on the application context so that it
 * does not keep an activity.
 */
package com.tt.love_agriculture;

import android.app.Application;

/*
 * 应用入口：创建定位服务
 */
public class MyApplication extends Application {
    public LocationService locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        locationService = new LocationService(getApplicationContext());
    }
}
