/*
 * Fetches an image with an HTTP GET and decodes it into a Bitmap, using 10-second connect and read
 * timeouts.
 */
package com.cyvalio.sdk.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvalio.sdk.core.log.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader {
    /** Blocking; returns null when the image cannot be fetched or decoded. */
    public static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status but 200, e.g. 204 or 404, returns null before the body is read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                // decodeStream returns null itself when the bytes are not an image it can decode.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            // Called on the Android main thread, the network call throws
            // NetworkOnMainThreadException, which also lands here as null.
            Logger.error("download image failed: " + e.getMessage());
            return null;
        } finally {
            // The finally block also runs after the early return, so the connection is released on
            // every path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
