/*
 * Keeps a shared Volley image loader, image cache and request queue in static fields that other
 * code must assign; getRequestQueue throws until requestQueue is set.
 */
package com.dorvivia.clean.http;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public final class NetworkManager {
    public static ImageLoader imageLoader;
    public static ImageLoader.ImageCache imageCache;
    public static RequestQueue requestQueue;

    public static RequestQueue getRequestQueue() {
        if (requestQueue != null)
            return requestQueue;
        else
            throw new IllegalStateException("RequestQueue not initialized");
    }
}
