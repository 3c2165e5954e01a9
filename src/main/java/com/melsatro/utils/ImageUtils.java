/*
 * Looks up an image in the MainApplication cache and starts an ImageDownloader only on a cache
 * miss. The callback may run synchronously, for invalid input or a cache hit, or later on the main
 * thread after a download. Callers must handle both timings.
 */
package com.melsatro.utils;

import android.graphics.Bitmap;

import com.melsatro.MainApplication;

public abstract class ImageUtils {

    public static void getServiceImage(MainApplication mainApplication, String urlImg, ImageDownloader.ImageDownloaded callback) {
        // A null application or an empty URL answers null at once, without touching the cache.
        if (mainApplication == null || TextUtils.isNullOrEmpty(urlImg)) {
            callback.imageDownloaded(null);
            return;
        }

        Bitmap image = mainApplication.getServiceImage(urlImg);

        if (image == null) {
            try {
                new ImageDownloader(mainApplication, callback).execute(urlImg);
            } catch (Exception ex) {
                AppLog.e("ImageUtils getServiceImage", "Error downloading Service Image: " + urlImg, ex);
                callback.imageDownloaded(null);
            }
        } else {
            callback.imageDownloaded(image);
        }
    }
}
