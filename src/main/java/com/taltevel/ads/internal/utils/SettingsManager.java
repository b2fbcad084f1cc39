/*
 * Collects the app's version, package name, installer and an MD5 of its first signing certificate
 * into one shared AppSettings object. load must run first: it stores the application context and
 * fills the package fields. Once that context is set, getAppSettings refreshes appId from
 * AdConfigManager on each call. Until then, or if the package lookup fails, fields keep their
 * defaults of 0 or "".
 */
package com.taltevel.ads.internal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.taltevel.ads.internal.config.AdConfigManager;

import java.security.MessageDigest;

/**
 * The app's own settings (version, package, signature, installer) for ad queries.
 */
public final class SettingsManager {
    private static final SettingsManager instance = new SettingsManager();
    /**
     * A single mutable instance is returned to every caller, so later load or getAppSettings calls
     * change what earlier callers hold.
     */
    private final AppSettings settings = new AppSettings();
    private Context context;

    public static SettingsManager getInstance() {
        return instance;
    }

    public static final class AppSettings {
        public int versionCode;
        public String versionName = "";
        public String packageName = "";
        public String signMd5 = "";
        public String installer = "";
        /**
         * handyComp and hardcode are never filled by this class and stay "" here.
         */
        public String handyComp = "";
        public String hardcode = "";
        public String appId = "";
    }

    public void load(Context context) {
        this.context = context.getApplicationContext();
        try {
            PackageManager pm = context.getPackageManager();
            // GET_SIGNATURES is needed for info.signatures to be filled.
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            settings.versionCode = info.versionCode;
            settings.versionName = info.versionName != null ? info.versionName : "";
            settings.packageName = context.getPackageName();
            // Null when no installer is recorded for the package; it is stored as "".
            String installer = pm.getInstallerPackageName(context.getPackageName());
            settings.installer = installer != null ? installer : "";
            if (info.signatures != null && info.signatures.length > 0) {
                settings.signMd5 = md5(info.signatures[0]);
            }
        } catch (Exception e) {
            // A failure stops filling partway, so fields set before it keep their new values.
            e.printStackTrace();
        }
    }

    public AppSettings getAppSettings() {
        if (context != null) {
            String appId = AdConfigManager.getInstance(context).getAppId();
            settings.appId = appId != null ? appId : "";
        }
        return settings;
    }

    private static String md5(Signature signature) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Produces 32 lower-case hex digits of the MD5 of the certificate bytes.
        for (byte b : MessageDigest.getInstance("MD5").digest(signature.toByteArray())) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
