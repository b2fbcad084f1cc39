package com.dorvivia.clean.icon;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dorvivia.clean.App;
import com.dorvivia.clean.image.BitmapLoader;
import com.dorvivia.clean.image.BitmapRequest;
import com.dorvivia.clean.utils.ImageUtils;

/**
 * Loads the icon of a package (installed, or an APK file whose source paths point at it) for the
 * view whose tag still names this request.
 */
public final class AppIconTask extends BitmapRequest {
    private final PackageInfo packageInfo;
    private final ImageView view;

    public AppIconTask(BitmapLoader loader, PackageInfo packageInfo, ImageView view) {
        super(packageInfo.packageName);
        this.packageInfo = packageInfo;
        this.view = view;
    }

    @Override
    public Bitmap decode() {
        if (packageInfo.applicationInfo == null) {
            return null;
        }
        return ImageUtils.toBitmap(packageInfo.applicationInfo.loadIcon(App.getInstance().getPackageManager()));
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        if (bitmap != null && serial.equals(view.getTag())) {
            view.setImageBitmap(bitmap);
        }
    }
}
