package com.melsatro;

import android.app.Application;
import android.graphics.Bitmap;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.melsatro.entities.Trip;
import com.melsatro.utils.AppLog;
import com.melsatro.utils.CDPExceptionHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application class: hands out the environment settings and keeps the process-wide caches.
 */
public class MainApplication extends Application {

    private EnvironmentManager _environmentManager;

    /**
     * Company and offer images by url. Filled from background threads; null keys and values are
     * allowed, so a synchronized HashMap is used.
     */
    private Map<String, Bitmap> _serviceImages = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    private List<Trip> _trips;

    /**
     * The trip just refunded, reopened once by the trips list.
     */
    private Trip _refundTrip;

    @Override
    public void onCreate() {
        super.onCreate();

        _environmentManager = new EnvironmentManager(this);

        // AppLog reads its settings through this application on its first call.
        AppLog.setApplication(this);
        AppLog.BaseContext = this;

        Thread.setDefaultUncaughtExceptionHandler(new CDPExceptionHandler(this));

        try {
            if (FirebaseApp.getApps(this).isEmpty())
                FirebaseApp.initializeApp(this, FirebaseOptions.fromResource(this));
        } catch (Exception ex) {
            AppLog.e("MainApplication", "Firebase init error", ex);
        }

        try {
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.setClientToken(getString(R.string.facebook_client_token));
            FacebookSdk.sdkInitialize(this);
        } catch (Exception ex) {
            AppLog.e("MainApplication", "Facebook init error", ex);
        }
    }

    public EnvironmentManager getEnvironmentManager() {
        return _environmentManager;
    }

    public boolean hasServiceImage(String url) {
        return _serviceImages.containsKey(url);
    }

    public Bitmap getServiceImage(String url) {
        return _serviceImages.get(url);
    }

    public void setServiceImage(String url, Bitmap bmp) {
        _serviceImages.put(url, bmp);
    }

    public void set_trips(List<Trip> trips) {
        _trips = trips;
    }

    public Trip getRefundTrip() {
        return _refundTrip;
    }

    public void setRefundTrip(Trip trip) {
        _refundTrip = trip;
    }
}
