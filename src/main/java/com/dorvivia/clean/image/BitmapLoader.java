/*
 * Loads app icons into ImageViews through a memory LRU cache, a disk cache and decoding on a pool
 * of three threads. display serves a cached bitmap at once. Otherwise it tags the view with a
 * fresh request serial and submits the request to a shared queue of at most 100 entries. Each
 * LoadTask takes the newest waiting request, tries the disk, then decodes and saves, fills the
 * memory cache and posts onLoaded to the main thread. The view tag makes late results for a reused
 * view drop silently.
 */
package com.dorvivia.clean.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.dorvivia.clean.App;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.utils.ImageUtils;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * getBitmap and putBitmap let Volley use memCache as its ImageCache.
 */
public final class BitmapLoader implements ImageLoader.ImageCache {
    private static BitmapLoader optImage = null;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private DiskBitmapCache diskCache;
    private ExecutorService executor;
    private LinkedList<BitmapRequest> queue;
    public LruCache<String, Bitmap> memCache;
    public AtomicBoolean running = new AtomicBoolean(true);
    public Object pauseLock = new Object();

    /**
     * Capacity is sizeMb MB; sizeOf sizes each entry as rowBytes * height, or 0 for null.
     */
    private BitmapLoader(int sizeMb) {
        this.memCache = new LruCache<String, Bitmap>(sizeMb * 1024 * 1024) {
            protected final int sizeOf(String key, Bitmap bitmap) {
                return bitmap == null ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
        this.diskCache = DiskBitmapCache.getInstance();
        this.queue = new LinkedList<>();
        // Each submit queues one LoadTask, and a task serves whichever request is newest and
        // waiting when it runs, not the one it was queued for.
        this.executor = Executors.newFixedThreadPool(3);
    }

    public static BitmapLoader getInstance(Context context) {
        if (optImage == null) {
            // Cache size in MB is a sixteenth of the heap limit, capped at 16: a 128MB heap gives
            // 8, a 512MB heap gives 16.
            int min = Math.min((int) ((Runtime.getRuntime().maxMemory() / 1048576) / 16), 16);
            context.getApplicationContext();
            optImage = new BitmapLoader(min);
        }
        return optImage;
    }

    public final Bitmap getBitmap(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return this.memCache.get(key);
    }

    public final void putBitmap(String key, Bitmap bitmap) {
        this.memCache.put(key, bitmap);
    }

    /**
     * Shows the icon of the app packageName in the view: at once when cached, else defaultIcon
     * (if any) until the icon is loaded. The view's tag names the request it waits for.
     */
    public final void display(final ImageView view, final String packageName, Drawable defaultIcon) {
        Bitmap cached = getBitmap(packageName);
        if (cached != null) {
            // An empty tag stops any earlier request for this view from replacing the bitmap shown
            // now.
            view.setTag("");
            view.setImageBitmap(cached);
            return;
        }
        if (defaultIcon != null) {
            view.setImageDrawable(defaultIcon);
        }
        if (TextUtils.isEmpty(packageName)) {
            view.setTag("");
            return;
        }
        final BitmapRequest request = new BitmapRequest(packageName) {
            @Override
            public Bitmap decode() {
                return ImageUtils.toBitmap(AppUtils.getAppIcon(AppUtils.getPackageInfo(App.getInstance(), key, 0)));
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                // The serial check drops results for a view that has since been bound to another
                // package or served from cache.
                if (bitmap != null && serial.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        };
        view.setTag(request.serial);
        submit(request);
    }

    public final void submit(BitmapRequest bitmapRequest) {
        int size;
        synchronized (this.queue) {
            // indexOf matches by key, so an earlier request for the same package is found; if it
            // is still waiting it is marked superseded (3), pollNext skips it and its onLoaded is
            // never called.
            int indexOf = this.queue.indexOf(bitmapRequest);
            if (indexOf != -1) {
                BitmapRequest existing = (BitmapRequest) this.queue.get(indexOf);
                if (existing.state == 0) {
                    existing.state = 3;
                }
                this.queue.addLast(bitmapRequest);
                this.executor.execute(new LoadTask());
            } else {
                size = this.queue.size();
                // Below 100 entries the request is appended with its own LoadTask; at 100 the
                // oldest entry is dropped so the size stays 100, and no extra task is queued.
                if (size + 1 <= 100) {
                    this.queue.addLast(bitmapRequest);
                    this.executor.execute(new LoadTask());
                } else {
                    this.queue.removeFirst();
                    this.queue.addLast(bitmapRequest);
                }
            }
        }
    }

    private BitmapRequest pollNext() {
        int size;
        BitmapRequest bitmapRequest;
        synchronized (this.queue) {
            // Scans from the tail, so the most recently submitted waiting request is served first;
            // marking it 1 under the queue lock keeps two tasks from taking the same request.
            size = this.queue.size() - 1;
            while (size >= 0) {
                bitmapRequest = (BitmapRequest) this.queue.get(size);
                if (bitmapRequest.state == 0) {
                    bitmapRequest.state = 1;
                    return bitmapRequest;
                }
                size--;
            }
            bitmapRequest = null;
        }
        return bitmapRequest;
    }

    private final class LoadTask implements Runnable {
        private LoadTask() {
        }

        public final void run() {
            if (!BitmapLoader.this.running.get()) {
                synchronized (BitmapLoader.this.pauseLock) {
                    // only takes the lock; nothing waits on it here
                }
            }
            // The lowest priority keeps decoding behind UI work.
            if (Process.getThreadPriority(Process.myTid()) != Process.THREAD_PRIORITY_LOWEST) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
            }
            final BitmapRequest request = BitmapLoader.this.pollNext();
            if (request != null) {
                try {
                    // Disk comes first; decoding runs only on a disk miss, and its result is saved
                    // only when non-null and the request is cacheable.
                    Bitmap loaded = BitmapLoader.this.diskCache.loadBitmap(request.key);
                    if (loaded == null) {
                        loaded = request.decode();
                        if (!(loaded == null || !request.cacheable)) {
                            BitmapLoader.this.diskCache.saveBitmap(request.key, loaded);
                        }
                    }
                    if (loaded != null) {
                        BitmapLoader.this.memCache.put(request.key, loaded);
                    }
                    final Bitmap bitmap = loaded;
                    // onLoaded runs on the main thread, which ImageView updates require; a request
                    // marked 3 by then is skipped, and every request ends in state 2.
                    BitmapLoader.mainHandler.post(new Runnable() {
                        public final void run() {
                            if (request.state != 3) {
                                request.onLoaded(bitmap);
                            }
                            request.state = 2;
                        }
                    });
                } catch (OutOfMemoryError e) {
                    // On running out of memory the whole memory cache is cleared and no result is
                    // posted for this request.
                    BitmapLoader.this.memCache.evictAll();
                    e.printStackTrace();
                } finally {
                    synchronized (BitmapLoader.this.queue) {
                        // The queue removes the first entry equal by key, and this runs whether
                        // loading succeeded or failed.
                        BitmapLoader.this.queue.remove(request);
                    }
                }
            }
        }
    }
}
