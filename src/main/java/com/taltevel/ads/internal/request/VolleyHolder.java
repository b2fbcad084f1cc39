/*
 * Lazily builds one process-wide Volley request queue, image cache and image loader in static
 * fields and hands them out. The public context field must be set before the first getter call,
 * since every creation step uses it.
 */
package com.taltevel.ads.internal.request;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public final class VolleyHolder {
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    private static ImageCache imageCache;

    public static Context context;

    /**
     * The order matters because the image cache wraps the queue's cache and the loader needs both.
     * A failure is swallowed and leaves the later fields null, which the getters then report.
     */
    private static void initQueues() {
        try {
            if (requestQueue == null) {
                // A null stack lets Volley choose its default HTTP stack.
                requestQueue = Volley.newRequestQueue(context, null);
            }
            if (imageCache == null) {
                imageCache = new ImageCache(context, requestQueue.getCache());
            }
            if (imageLoader == null) {
                imageLoader = new ImageLoader(requestQueue, imageCache);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public static RequestQueue getRequestQueue() {
        initQueues();
        if (requestQueue == null) {
            throw new IllegalStateException("RequestQueue not initialized");
        } else {
            return requestQueue;
        }
    }

    public static ImageLoader getImageLoader() {
        initQueues();
        if (imageLoader == null) {
            throw new IllegalStateException("ImageLoader not initialized");
        } else {
            return imageLoader;
        }
    }
}
