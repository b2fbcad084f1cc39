package com.taltevel.ads.internal.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Cache;
import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of ad images for the ImageLoader, an eighth of the heap; the
 * queue's disk cache keeps the downloaded bytes.
 */
final class ImageCache implements ImageLoader.ImageCache {
    private final LruCache<String, Bitmap> bitmaps;
    final Cache diskCache;

    ImageCache(Context context, Cache diskCache) {
        this.diskCache = diskCache;
        int maxBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        bitmaps = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return bitmaps.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        bitmaps.put(url, bitmap);
    }
}
