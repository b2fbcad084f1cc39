package com.dorvivia.clean.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.text.TextUtils;

/**
 * Home-screen shortcuts, matched by their label.
 */
public final class ShortcutUtils {

    /**
     * True when a pinned shortcut of this app has the label (known from Android 7.1 on).
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static boolean hasShortcut(Context context, String label) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return false;
        }
        ShortcutManager manager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
        if (manager != null) {
            for (ShortcutInfo info : manager.getPinnedShortcuts()) {
                if (TextUtils.equals(label, info.getShortLabel())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the launcher to pin a shortcut; false when it does not support that.
     */
    public static boolean addShortcut(Context context, Bitmap icon, String label, Intent intent) {
        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, label)
                .setShortLabel(label)
                .setIntent(intent);
        if (icon != null) {
            builder.setIcon(IconCompat.createWithBitmap(icon));
        }
        return ShortcutManagerCompat.requestPinShortcut(context, builder.build(), null);
    }
}
