/*
 * Base for one queued bitmap load: subclasses supply decode, which runs on a loader thread, and
 * may override onLoaded, which runs on the main thread. Equality and hash use only key, so queue
 * lookups treat requests for one key alike.
 */
package com.dorvivia.clean.image;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BitmapRequest {
    /**
     * BitmapLoader sets 0 waiting, 1 taken, 2 finished, 3 superseded.
     */
    int state = 0;
    private static AtomicInteger idCounter = new AtomicInteger(0);
    public final String key;
    public String serial;
    public boolean cacheable = true;

    public BitmapRequest(String key) {
        this.key = key;
        // The shared counter gives each request a distinct serial, which display stores as the
        // view tag.
        this.serial = String.valueOf(idCounter.incrementAndGet());
    }

    public abstract Bitmap decode();

    public void onLoaded(Bitmap bitmap) {
    }

    public int hashCode() {
        return this.key.hashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof BitmapRequest)) {
            return false;
        }
        return this.key.equals(((BitmapRequest) obj).key);
    }
}
