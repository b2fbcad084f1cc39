/*
 * Holds the cleaner's whitelist: a safe-mode flag, file suffixes, and absolute paths under
 * external storage. refresh() rebuilds all three from the built-in video and image suffixes plus
 * the clean policy. The static block runs refresh() once when the class loads, and later calls
 * rebuild the same sets in place.
 */
package com.dorvivia.clean.cleaner.scanutil;

import android.os.Environment;

import com.dorvivia.clean.App;
import com.dorvivia.clean.policy.PolicyManager;
import com.dorvivia.clean.policy.module.CleanManage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class CleanWhitelist {

    private static boolean safeMode = false;
    private static Set<String> whitePaths = new HashSet<>();
    private static Set<String> whiteSuffixes = new HashSet<>();
    /**
     * Each built-in suffix is added in lower and upper case, so the set holds "mp4" and "MP4" but
     * not "Mp4".
     */
    private static String[] videoSuffixes = {"avi", "rmvb", "rm", "asf", "divx", "mpg", "mpeg", "mpe",
            "wmv", "mp4", "mkv", "vob", "BMP", "JPG", "JPEG", "PNG", "GIF"};

    private static final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    static {
        refresh();
    }

    public static void refresh() {
        // Resets to the defaults first. When the policy has no CleanManage, only the built-in
        // suffixes remain and safe mode stays off; an exception keeps whatever was added before
        // it.
        safeMode = false;
        whitePaths.clear();
        whiteSuffixes.clear();
        for (final String video : videoSuffixes) {
            whiteSuffixes.add(video.toLowerCase());
            whiteSuffixes.add(video.toUpperCase());
        }
        try {
            final CleanManage cleanManage = PolicyManager.getInstance(App.getInstance()).getPolicy().getCleanManage();
            if (cleanManage == null) {
                return;
            }
            safeMode = cleanManage.isSafeMode();

            final List<String> suffixList = cleanManage.getWhiteSuffixList();
            final List<String> suffixes = new ArrayList<>();
            if (suffixList != null) {
                for (String suffix : suffixList) {
                    if (suffix != null) {
                        suffixes.add(suffix.trim().toLowerCase());
                        suffixes.add(suffix.trim().toUpperCase());
                    }
                }
            }
            whiteSuffixes.addAll(suffixes);

            final List<String> paths = toAbsolutePaths(cleanManage.getWhitePathList());
            whitePaths.addAll(paths);

        } catch (Exception ignored) {
        }
    }

    private static List<String> toAbsolutePaths(final List<String> src) {
        if (src == null) {
            return new ArrayList<>();
        }
        final List<String> dest = new ArrayList<>();
        for (String path : src) {
            if (path != null) {
                // Policy paths are taken relative to the external storage root: "DCIM/x" and
                // "/DCIM/x" both become root + "/DCIM/x".
                dest.add(externalStorageRoot + (path.startsWith("/") ? path : "/" + path));
            }
        }
        return dest;
    }

    public static boolean isSafeMode() {
        return safeMode;
    }

    public static Set<String> getWhiteSuffixes() {
        // Returns the live set, which refresh() clears and refills.
        return whiteSuffixes;
    }

    public static Set<String> getWhitePaths() {
        return whitePaths;
    }
}
