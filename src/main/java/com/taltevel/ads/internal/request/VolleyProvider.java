/*
 * Keeps its own static request queue, separate from VolleyHolder's. Its HTTPS connections trust
 * only the CA certificate that CertificateStore loads from assets. The context field must be set
 * before getRequestQueue is first called.
 */
package com.taltevel.ads.internal.request;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public final class VolleyProvider {
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    private static ImageCache imageCache;

    public static Context context;

    public static RequestQueue getRequestQueue() {
        try {
            if (requestQueue == null) {
                // If CertificateStore has no key store, createSocketFactory throws. The catch
                // swallows that, and the still-null queue becomes an IllegalStateException below.
                requestQueue = Volley.newRequestQueue(context,
                        new com.android.volley.toolbox.HurlStack(null, CertificateStore.getInstance(context).createSocketFactory()));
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
        if (requestQueue == null) {
            throw new IllegalStateException("RequestQueue not initialized");
        } else {
            return requestQueue;
        }
    }

}
