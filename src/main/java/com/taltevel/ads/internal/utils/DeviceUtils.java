/*
 * Static lookups of package, network, display, telephony, account, location and hardware facts
 * from a Context. Most package and telephony lookups catch exceptions and return 0, "", null or
 * false instead. The network and display helpers do not catch exceptions. getUserId is the one
 * lookup that writes state: it persists a random id in the SDK preferences.
 */
package com.taltevel.ads.internal.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.taltevel.ads.internal.prefs.PrefsHelper;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Device and app facts sent with ad requests. Each lookup that needs a permission the app lacks
 * gives "" instead of failing.
 */
public final class DeviceUtils {
    /**
     * Held as the application context, so a passed activity is not retained.
     */
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static long getInstallTime(Context context) {
        try {
            // firstInstallTime is in milliseconds since the epoch. 0 stands for a failed lookup.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * versionCode is the int version field, and 0 means the lookup failed.
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName(PackageInfo packageInfo) {
        // A null PackageInfo gives "". A non-null one can still give null when versionName is
        // unset.
        return packageInfo != null ? packageInfo.versionName : "";
    }

    public static String getVersionName(Context context) {
        try {
            return getVersionName(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // Without a ConnectivityManager, or without an active connected network, this reports
        // false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static int getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // Returns the ConnectivityManager type constant of the active network, such as TYPE_WIFI
        // or TYPE_MOBILE, or -1 when nothing is connected.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static int getScreenWidth(Context context) {
        // Pixel width of the current display metrics, which follows the screen orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel. At density 2.625, 10 dp is
        // 26.25 + 0.5 = 26.75, which gives 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A random id made on first use and kept in the SDK preferences.
     */
    public static synchronized String getUserId(Context context) {
        SharedPreferences prefs = PrefsHelper.getInstance().getPreferences(context, SpUtils.SP_NAME);
        String userId = prefs.getString("userId", null);
        // The method is synchronized, so concurrent first calls in this process cannot create two
        // different ids. apply updates the in-memory preferences at once.
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("userId", userId).apply();
        }
        return userId;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null, which becomes "" here.
        return id != null ? id : "";
    }

    /**
     * Google Play services is not part of this build, so no advertising id is known.
     */
    public static String getAdvertisingId(Context context) {
        return "";
    }

    public static boolean[] hasAccounts(Context context, String... types) {
        // result[i] is true when any account has type types[i]. With no accounts or no permission,
        // every entry stays false.
        boolean[] result = new boolean[types.length];
        try {
            for (Account account : AccountManager.get(context).getAccounts()) {
                for (int i = 0; i < types.length; i++) {
                    // The |= keeps a match found on an earlier account.
                    result[i] |= types[i].equals(account.type);
                }
            }
        } catch (Exception e) {
            // no permission
        }
        return result;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getDeviceId(Context context) {
        // Gives the Android id, not a telephony id.
        return getAndroidId(context);
    }

    public static String getImei(Context context) {
        try {
            // A missing permission or a null TelephonyManager ends in the catch and gives "".
            String imei = telephony(context).getDeviceId();
            return imei != null ? imei : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSubscriberId(Context context) {
        try {
            String id = telephony(context).getSubscriberId();
            return id != null ? id : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCpuAbi() {
        // Takes the first ABI in the list, which is the most preferred.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static GeoPoint getLocation(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Uses only the network provider's cached fix, so no location request is started. No
            // fix, no manager or no permission gives null.
            Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return location != null ? new GeoPoint(location.getLatitude(), location.getLongitude()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getUserAgent(Context context) {
        try {
            // Any Throwable, including errors from WebView setup, falls back to the http.agent
            // property, or "" when it is unset.
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            return System.getProperty("http.agent", "");
        }
    }

    public static String getMacAddress(String interfaceName) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Matches the interface name case-insensitively, for example "wlan0". An interface
                // without a hardware address is skipped.
                if (nif.getName().equalsIgnoreCase(interfaceName) && nif.getHardwareAddress() != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : nif.getHardwareAddress()) {
                        // Each byte becomes two upper-case hex digits plus a colon, and the last
                        // colon is cut below. For example, bytes 0x02 and 0x1A give "02:1A".
                        sb.append(String.format("%02X:", b));
                    }
                    return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
                }
            }
        } catch (Exception e) {
            // none
        }
        return "";
    }

    public static boolean isRoot() {
        // Reports true if an su file exists in any of these three directories. It does not try to
        // run it.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // A package that is not installed or not visible to this app throws
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
