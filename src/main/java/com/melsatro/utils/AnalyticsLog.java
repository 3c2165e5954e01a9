/*
 * Holds one FirebaseAnalytics instance for the process. init must run before logEvent: it obtains
 * the instance and tags it with a persistent device id, both as the user id and as the "device_id"
 * user property.
 */
package com.melsatro.utils;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class AnalyticsLog {

    private static FirebaseAnalytics instance;

    public static void init(Activity activity, String appName) {
        // Any failure is only logged. If getInstance succeeded before the failure, the instance
        // stays set and logEvent works without the device id tags.
        try {
            instance = FirebaseAnalytics.getInstance(activity);

            String deviceId = DeviceUtils.getDeviceId(activity.getBaseContext(), appName);
            instance.setUserId(deviceId);
            instance.setUserProperty("device_id", deviceId);
            AppLog.i("Firebase init", deviceId);
        } catch (Exception ex) {
            AppLog.e("Firebase", "Init error", ex);
        }
    }

    public static void logEvent(String eventName, Bundle bundle) {
        // Events logged before init has set the instance are silently dropped. A null bundle is
        // replaced by an empty one before sending.
        if (instance != null) {
            if (bundle == null)
                bundle = new Bundle();
            instance.logEvent(eventName, bundle);
            AppLog.d("Firebase Log", eventName);
        }
    }
}
