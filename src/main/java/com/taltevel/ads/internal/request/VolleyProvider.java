package com.taltevel.ads.internal.request;

import android.content.Context;

import org.virgo.volley.RequestQueue;
import org.virgo.volley.toolbox.ImageLoader;
import org.virgo.volley.toolbox.Volley;

public final class VolleyProvider {
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    private static ImageCache imageCache;

    public static Context context;

    public static RequestQueue getRequestQueue() {
        try {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context,
                        new org.virgo.volley.toolbox.g(CertificateStore.getInstance(context).createSocketFactory()));
            }
            if (imageCache == null) {
                imageCache = new ImageCache(context, requestQueue.d);
            }
            if (imageLoader == null) {
                imageLoader = new ImageLoader(requestQueue, imageCache);
            }
        } catch (Exception e) {
            // ignore
        }
        if (requestQueue == null) {
            throw new IllegalStateException("RequestQueue not initialized");
        } else {
            return requestQueue;
        }
    }

}
