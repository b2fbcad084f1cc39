/*
 * Loads, on a background thread, the activities that can handle the share intent, after first
 * writing the share image into the public Pictures directory. If writing the image fails, the load
 * returns null, which the activity reports as storage not ready. Otherwise the matching activities
 * are queried from the PackageManager and sorted so that entries named in the share_vip_packages
 * resource come first, in resource order.
 */
package com.dorvivia.clean.home.menu.share.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 描述：加载应用列表
 */

public final class ShareAppLoader extends android.support.v4.content.AsyncTaskLoader<List<ResolveInfo>> {

    private Context context;
    private Intent shareIntent;

    @Override
    public List<ResolveInfo> loadInBackground() {
        // The image must be on disk before any app is offered, because the share action receives
        // it by path; a null here skips the query entirely.
        if (saveShareImage(context, "deep_clean.png") == null) {
            return null;
        }
        List<ResolveInfo> apps = null;
        apps = packageManager.queryIntentActivities(shareIntent, 0);
        if (apps != null && apps.size() > 0) {
            // Sorting runs only on a non-empty list; a null or empty result is returned unchanged.
            Collections.sort(apps, new VipOrderComparator(context));
        }
        return apps;
    }

    private PackageManager packageManager;

    public ShareAppLoader(Context context, PackageManager pm, Intent shareIntent) {
        super(context);
        this.packageManager = pm;
        this.context = context;
        this.shareIntent = shareIntent;
    }

    /**
     * Orders ResolveInfo entries by their position in share_vip_packages. Entries not in the list
     * sort after all listed ones and compare equal to each other.
     */
    private final static class VipOrderComparator implements Comparator {

        private List<String> vipPackages;
        public VipOrderComparator(Context context) {
            final String[] arrays = context.getResources().getStringArray(R.array.share_vip_packages);
            final int length = arrays.length;
            vipPackages = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                vipPackages.add(arrays[i]);
            }
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            ResolveInfo li = (ResolveInfo)lhs;
            ResolveInfo ri = (ResolveInfo)rhs;
            int lv = vipPackages.indexOf(li.activityInfo.packageName);
            int rv = vipPackages.indexOf(ri.activityInfo.packageName);
            // For activities of this app itself, the lookup uses the activity class name instead
            // of the package name, so the resource array can rank single activities of this app.
            if (li.activityInfo.packageName.equals(App.getInstance().getPackageName())) {
                lv = vipPackages.indexOf(li.activityInfo.name);
            }
            if (ri.activityInfo.packageName.equals(App.getInstance().getPackageName())) {
                rv = vipPackages.indexOf(ri.activityInfo.name);
            }
            // Example with list [p, q]: p has index 0, q has 1, and any other entry has -1, which
            // maps to Integer.MAX_VALUE. p vs q gives -1, q vs an unlisted entry gives -1, and two
            // unlisted entries give 0, so the stable Collections.sort keeps their query order.
            if (lv == rv) {
                return 0;
            } else if ((lv == -1 ? Integer.MAX_VALUE : lv)
                    > (rv == -1 ? Integer.MAX_VALUE : rv)) {
                return 1;
            } else {
                return -1;
            }

        }


    }

    /**
     * Writes the share drawable as a PNG named fileName into the public Pictures directory and
     * returns the file. Returns null when storage is not mounted, the directory cannot be made,
     * decoding gives null, memory runs out, the file cannot be opened, or compress reports
     * failure.
     */
    private static File saveShareImage(Context context, final String fileName) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File pic = null;
            boolean dirOk = false;
            try {
                // The directory is created only if missing. mkdir makes only the last level, and
                // any exception leaves dirOk false.
                if (!(dirOk = dir.exists())) {
                    dirOk = dir.mkdir();
                }
            } catch (Exception e) {
            }
            if (!dirOk) {
                return pic;
            }
            pic = new File(dir, fileName);
            // Any existing file is deleted, so the image is rewritten on every load.
            if (pic.exists()) {
                pic.delete();
            }
            FileOutputStream outStream = null;
            boolean success = true;
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.share);
                if (bitmap == null) {
                    return null;
                } else {
                    outStream = new FileOutputStream(pic);
                }
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream)) {
                    success = true;
                } else {
                    success = false;
                }


            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } finally {
                // The stream is closed on every path, including the early returns from the catch
                // blocks.
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!success) {
                pic = null;
            }
            return pic;
        }
        return null;
    }

}
