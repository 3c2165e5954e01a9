/*
 * Returns a device id that stays the same across calls: it is built once as the app name, an
 * underscore and the Android ANDROID_ID, then saved in StoredPreferences. Every later call returns
 * the saved value without rebuilding it.
 */
package com.melsatro.utils;

import android.content.Context;
import android.provider.Settings;

import com.melsatro.db.StoredPreferences;

public abstract class DeviceUtils {

    public static String getDeviceId(Context context, String appName) {
        StoredPreferences _preferences = new StoredPreferences(context);
        String deviceId = _preferences.getDeviceId();
        if (TextUtils.isNullOrEmpty(deviceId)) {
            deviceId = appName + "_" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            _preferences.setDeviceId(deviceId);
        }
        return deviceId;
    }
}
