package com.dorvivia.clean.icon;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dorvivia.clean.image.BitmapLoader;
import com.dorvivia.clean.image.BitmapRequest;
import com.dorvivia.clean.utils.ImageUtils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows app icons, looked up by package name, through the shared BitmapLoader (memory and disk
 * cache, background decoding). A view shows the icon of the last package asked for it.
 */
public final class ImageLoader2 {
    private static ImageLoader2 instance;
    public final BitmapLoader memCache;
    private final PackageManager packageManager;
    private final Map<ImageView, String> requested = new WeakHashMap<>();

    private ImageLoader2(Context context) {
        memCache = BitmapLoader.getInstance(context);
        packageManager = context.getPackageManager();
    }

    public static synchronized ImageLoader2 getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader2(context.getApplicationContext());
        }
        return instance;
    }

    /** Shows defaultIcon (when not null) until the icon of packageName is loaded. */
    public void display(final ImageView view, final String packageName, Drawable defaultIcon) {
        if (view == null || packageName == null) {
            return;
        }
        requested.put(view, packageName);
        Bitmap cached = memCache.getBitmap(packageName);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (defaultIcon != null) {
            view.setImageDrawable(defaultIcon);
        }
        memCache.submit(new BitmapRequest(packageName) {
            @Override
            public Bitmap decode() {
                try {
                    return ImageUtils.toBitmap(packageManager.getApplicationIcon(packageName));
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                if (bitmap != null && packageName.equals(requested.get(view))) {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }
}
