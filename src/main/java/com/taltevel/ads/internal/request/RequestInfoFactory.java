/*
 * Gathers app and device details into AppInfo and DeviceInfo objects for request payloads. It
 * reads them from the package manager, the telephony service, resources, Build constants and
 * DeviceUtils helpers. Both static methods keep no state and read everything again on each call.
 */
package com.taltevel.ads.internal.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.taltevel.ads.AdSdk;
import com.taltevel.ads.internal.model.AppInfo;
import com.taltevel.ads.internal.model.DeviceInfo;
import com.taltevel.ads.internal.utils.DeviceUtils;
import com.taltevel.ads.internal.utils.GeoPoint;

import java.util.Calendar;
import java.util.Locale;

/**
 * Builds the app and device information sent with requests.
 * 
 */
public final class RequestInfoFactory {
  public static AppInfo buildAppInfo(final Context context) {
    AppInfo appInfo = new AppInfo();
    // Any exception ends collection early, but appInfo is still returned, so later fields keep
    // their defaults. collected becomes true only once the first five lookups have succeeded.
    try {
      appInfo.userId = DeviceUtils.getUserId(context);
      appInfo.packageName = context.getPackageName();
      appInfo.channel = AdSdk.getChannelCode();
      appInfo.androidId = DeviceUtils.getAndroidId(context);
      appInfo.advertisingId = DeviceUtils.getAdvertisingId(context);
      appInfo.collected = true;
      // Its own catch means a failed package lookup leaves only versionName unset; install time,
      // installer and account flags are still filled.
      try {
        PackageInfo packageInfo = context.getPackageManager()
            .getPackageInfo(context.getPackageName(), 0);
        appInfo.versionName = DeviceUtils.getVersionName(packageInfo);
      } catch (Exception e) {
        // ignore
      }
      appInfo.installTime = DeviceUtils.getInstallTime(context);
      appInfo.installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());

      // The flags come back by position, in the order the account types are passed: index 0 for
      // Google and index 1 for Facebook.
      boolean[] googleAndFacebook = DeviceUtils.hasAccounts(context, "com.google", "com.facebook.auth.login");
      appInfo.hasGoogleAccount = googleAndFacebook[0];
      appInfo.hasFacebookAccount = googleAndFacebook[1];
    } catch (Exception e) {
      e.printStackTrace();
    }

    return appInfo;
  }

  /**
   * Has no catch, so an exception from any lookup reaches the caller instead of producing a partly
   * filled object.
   */
  public static DeviceInfo buildDeviceInfo(final Context context) {
    DeviceInfo deviceInfo = new DeviceInfo();

    deviceInfo.deviceId = DeviceUtils.getDeviceId(context);
    deviceInfo.subscriberId = DeviceUtils.getSubscriberId(context);
    deviceInfo.cpuAbi = DeviceUtils.getCpuAbi();
    Locale locale = context.getResources().getConfiguration().locale;
    if (locale == null) {
      locale = Locale.getDefault();
    }
    deviceInfo.locale = locale.toString();
    TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String countryIso = telMgr.getSimCountryIso();

    // The SIM country wins and is upper-cased, so "us" gives "US". A null or empty SIM value falls
    // back to the locale country, for example "GB" for en_GB.
    String country = TextUtils.isEmpty(countryIso) ? locale.getCountry() : countryIso.toUpperCase();

    deviceInfo.operatorName = telMgr.getNetworkOperatorName();

    deviceInfo.networkCountryIso = telMgr.getNetworkCountryIso();

    deviceInfo.networkType = telMgr.getNetworkType();
    deviceInfo.country = country;
    deviceInfo.fingerprint = Build.FINGERPRINT;
    deviceInfo.connectionType = DeviceUtils.getConnectionType(context);
    GeoPoint gp = DeviceUtils.getLocation(context);
    if (gp != null) {
      deviceInfo.latitude = gp.latitude;
      deviceInfo.longitude = gp.longitude;
    }
    deviceInfo.userAgent = DeviceUtils.getUserAgent(context);
    // Taken from the default locale rather than the configuration locale used above, so the two
    // can differ.
    deviceInfo.language = Locale.getDefault().getLanguage();
    deviceInfo.macAddress = DeviceUtils.getMacAddress("wlan0");
    deviceInfo.model = Build.MODEL;
    deviceInfo.osVersion = Build.VERSION.RELEASE;
    deviceInfo.product = Build.PRODUCT;
    DisplayMetrics metric = context.getResources().getDisplayMetrics();
    deviceInfo.screenHeight = metric.heightPixels;
    deviceInfo.screenWidth = metric.widthPixels;
    deviceInfo.sdkInt = Build.VERSION.SDK_INT;
    deviceInfo.timeZoneId = Calendar.getInstance().getTimeZone().getID();
    // Raw offset from UTC in milliseconds, without any daylight-saving shift.
    deviceInfo.timeZoneOffset = Calendar.getInstance().getTimeZone().getRawOffset();
    deviceInfo.userAgent = DeviceUtils.getUserAgent(context);
    deviceInfo.manufacturer = Build.MANUFACTURER;
    deviceInfo.rooted = DeviceUtils.isRoot() ? 1 : 0;
    return deviceInfo;
  }
}
