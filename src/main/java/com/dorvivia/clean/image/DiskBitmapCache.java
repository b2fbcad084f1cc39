/*
 * Keeps bitmaps as files in the app's external cache directory, one file per key, with the key as
 * the file name. saveBitmap replaces any existing file; loadBitmap decodes the file when present.
 * Both first call prepareDir, which finds and creates the directory lazily. prepareDir returns
 * false when storage is not mounted or no directory exists, and then saving returns false and
 * loading returns null. A single instance is built under double-checked locking.
 */
package com.dorvivia.clean.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import com.dorvivia.clean.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DiskBitmapCache {
    /**
     * Volatile so a thread that sees the field non-null outside the lock also sees a fully built
     * instance.
     */
    private static volatile DiskBitmapCache optDB = null;
    private Context context = App.getInstance();
    private File cacheDir;

    private DiskBitmapCache() {
    }

    public static DiskBitmapCache getInstance() {
        if (optDB == null) {
            synchronized (DiskBitmapCache.class) {
                if (optDB == null) {
                    optDB = new DiskBitmapCache();
                }
            }
        }
        return optDB;
    }

    public final boolean saveBitmap(String key, Bitmap bitmap) {
        FileOutputStream outputStream = null;
        boolean saved = false;
        // A null or empty key or a null bitmap returns false without touching storage.
        if (key != null && key.length() != 0 && bitmap != null) {
            if (prepareDir()) {
                try {
                    final File file = new File(cacheDir, key);
                    // The old file is deleted first so a failed write cannot leave stale content
                    // readable under this key.
                    if (file.exists()) {
                        file.delete();
                    }
                    outputStream = new FileOutputStream(file);
                    // PNG keeps transparency for bitmaps with alpha; opaque ones use JPEG at
                    // quality 100, and saved is true only if compress reports success.
                    if (bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                        saved = true;
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException closeException) {
                            closeException.printStackTrace();
                        }
                    }
                } catch (Throwable t) {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    throw t;
                }
            }
        }
        return saved;
    }

    public final Bitmap loadBitmap(String key) {
        FileInputStream fileInputStream = null;
        Bitmap bitmap = null;
        // Returns null for an empty key, an unusable directory, a missing file or a file
        // BitmapFactory cannot decode.
        if (key != null && key.length() != 0 && prepareDir()) {
            final File file = new File(cacheDir, key);
            if (file.exists()) {
                try {
                    fileInputStream = new FileInputStream(file);
                    bitmap = BitmapFactory.decodeFileDescriptor(fileInputStream.getFD());
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException closeException) {
                            closeException.printStackTrace();
                        }
                    }
                } catch (Throwable t) {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    throw t;
                }
            }
        }
        return bitmap;
    }

    private boolean prepareDir() {
        // Resolution is retried on each call while cacheDir is null, and only when external
        // storage reports mounted; above SDK 7 the platform's external cache directory is used,
        // otherwise a path under Android/data for this package.
        if (this.cacheDir == null && "mounted".equals(Environment.getExternalStorageState())) {
            File file;
            Context context = this.context;
            if (Build.VERSION.SDK_INT > 7) {
                file = context.getExternalCacheDir();
            } else {
                file = new File(Environment.getExternalStorageDirectory().getPath() + ("/Android/data/" + context.getPackageName() + "/cache/"));
            }
            this.cacheDir = file;
            if (!(this.cacheDir == null || this.cacheDir.exists())) {
                this.cacheDir.mkdirs();
            }
        }
        // Once cacheDir is set it is not recreated, so if it is later deleted every call returns
        // false.
        if (this.cacheDir == null || !this.cacheDir.exists()) {
            return false;
        }
        return true;
    }
}
