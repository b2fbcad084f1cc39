/*
 * Converts dp and sp to pixels through the resources' display metrics, formats byte counts, and
 * gathers device facts such as ids, network addresses, location and hashes. Lookups that can fail
 * return "" or null instead of throwing. dpToPxInt and dp2px route to the int dpToPx, which rounds
 * the result of the float version.
 */
package com.dorvivia.clean.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.dorvivia.clean.App;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Unit conversion, size formatting and the device facts that requests report.
 */
public final class DisplayUtils {

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: at density 1.5, 3dp gives 4.5px, which Math.round turns
        // into 5.
        return Math.round(dpToPx(context, (float) dp));
    }

    public static float dpToPx(Context context, float dp) {
        // COMPLEX_UNIT_DIP multiplies by the display density; for example, 10dp at density 2 gives
        // 20.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dpToPxInt(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static float dpToPxFloat(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int spToPx(Context context, int sp) {
        return Math.round(spToPx(context, (float) sp));
    }

    public static float spToPx(Context context, float sp) {
        // COMPLEX_UNIT_SP uses scaledDensity, so the user's font-size setting changes the result.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getDimenPx(Context context, int resId) {
        // getDimensionPixelSize rounds the dimension and keeps any non-zero size at least one
        // pixel.
        return context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * Number and unit with no space between: "980B", "12.5MB".
     */
    public static String formatSize(long size) {
        // Sizes under 1024, negatives included, are printed as whole bytes.
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        // Divides while the value is at least 1024 and a larger unit remains, so TB is the largest
        // unit. For example, 1536 stops at 1.5 KB, and 13107200 gives 12800 KB and then 12.5 MB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a '.' whatever the device language is.
        return String.format(Locale.US, "%.1f", value) + units[unit];
    }

    public static boolean isTablet() {
        // True for the large and xlarge layouts, the only size values at or above SIZE_LARGE.
        return (App.getInstance().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No active network, or a missing service, counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * Ads are fetched ahead of time only when they can be downloaded.
     */
    public static boolean shouldPreloadAds(Context context) {
        return isNetworkConnected(context);
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never null: a missing id gives "". AnalyticsManager.getUserDimension hashes this value.
        return id == null ? "" : id;
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service makes this call throw, which also ends in "".
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // No READ_PHONE_STATE, or no identifier for apps on Android 10+.
            return "";
        }
    }

    public static String getChannel(Context context) {
        return "A0";
    }

    public static String getUserAgent(Context context) {
        // The JVM's http.agent property, or "" when it is unset.
        return System.getProperty("http.agent", "");
    }

    public static String getMacAddress(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            // A missing interface, or one with no hardware address, gives "".
            byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                // Each byte becomes two lowercase hex digits joined by ':'; for example, bytes
                // 0x0A and 0xFF give "0a:ff".
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getClientIp() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Returns the first non-loopback IPv4 address (4 raw bytes) in interface
                    // order, so IPv6 addresses are skipped. Any failure, including having no
                    // interfaces, ends in "".
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Latitude and longitude of the last known location, or null when none is known or allowed.
     */
    public static Pair2<Double, Double> getLocation(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are asked, in the order of the list, and the first one with a
            // known fix wins. A missing permission throws, and the method then returns null.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return new Pair2<>(location.getLatitude(), location.getLongitude());
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * MD5 of the package's APK file.
     */
    public static String getFileMd5(PackageInfo packageInfo) {
        // Hashes the installed APK file at sourceDir; packageInfo and its applicationInfo must
        // both be non-null.
        return Md5Utils.md5(new File(packageInfo.applicationInfo.sourceDir));
    }

    /**
     * MD5 of this app's first signing certificate.
     */
    public static String getSignatureMd5(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) {
                // Only the first signature is hashed, over its byte form. Any failure, or a
                // package with no signatures, gives "".
                return Md5Utils.md5(signatures[0].toByteArray());
            }
        } catch (Exception e) {
        }
        return "";
    }

    // The callers' hooks below carry no behaviour that the code shows; they do nothing.
    public static void init() {
    }

    public static void reset() {
    }

    public static void refresh() {
    }

    public static void onVersionLongClick() {
    }
}
