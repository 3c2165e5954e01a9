/*
 * Downloads one image on a background thread and stores it in the MainApplication image cache
 * under its URL string. The result, or null on failure, is then delivered to a callback on the
 * main thread.
 */
package com.melsatro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.melsatro.MainApplication;

import java.io.InputStream;
import java.net.URL;

public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

    private MainApplication _mainApp;
    private ImageDownloaded _callback;

    public interface ImageDownloaded {
        public void imageDownloaded(Bitmap image);
    }

    public ImageDownloader(MainApplication aMainApplication, ImageDownloaded aCallback) {
        _mainApp = aMainApplication;
        _callback = aCallback;
    }


    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is used; any extra arguments are ignored.
        String urlString = urls[0]; // URL to call
        try (InputStream in = new URL(urlString).openConnection().getInputStream()) {
            // decodeStream returns null for data it cannot decode, and that null is still passed
            // to setServiceImage and returned.
            Bitmap bitmap = BitmapFactory.decodeStream(in);

            //Update Global cache
            _mainApp.setServiceImage(urlString, bitmap);
            return bitmap;
        } catch (Exception ex) {
            AppLog.e("ImageDownloader doInBackground", "Error downloading Service Image", ex);
            return null;
        }
    }

    /**
     * Runs on the main thread after doInBackground and always calls the callback, with null when
     * the download failed.
     */
    protected void onPostExecute(Bitmap image) {
        _callback.imageDownloaded(image);
    }
}
