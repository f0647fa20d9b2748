// Stand-in for the Baidu location SDK's LocationClient: a plain stand-in (no location device can be
// had). The place comes from a setting: the app's string resources location_city and
// location_district. Each start() posts one BDLocation to the main Looper for the listeners
// registered then; stop() drops a location not yet delivered. Without location_city the result
// is TypeCriteriaException with no address, as when the SDK finds no basis to locate on.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        handler.post(deliver);
    }

    public void stop() {
        handler.removeCallbacks(deliver);
    }

    private BDLocation locate() {
        String city = setting("location_city");
        if (city == null) {
            return new BDLocation(BDLocation.TypeCriteriaException, null, null);
        }
        if (!option.isNeedAddress) {
            return new BDLocation(BDLocation.TypeNetWorkLocation, null, null);
        }
        return new BDLocation(BDLocation.TypeNetWorkLocation, city, setting("location_district"));
    }

    /** The app's string resource of that name, or null when there is none. */
    private String setting(String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
