/*
 * Checks a server for a newer app build on a worker thread and, depending on the cached result,
 * opens an upgrade dialog activity or posts a notification. onHandleIntent first uses stored
 * timestamps to decide whether a network check is due. If it is, it builds an ApiReplyMessage of
 * package and device fields; fetchUpdateResponse serialises it and passes the bytes to
 * postPayload, which encrypts them, POSTs with retries and decrypts the reply. A reply with status
 * 1 and a selfUpdate block is cached as JSON under SELF_UPDATE_INFO, and the display step then
 * works from that cached or fresh UpdateInfo. State shared across runs is the preferences store
 * plus the static lastCheckAttemptTime.
 */
package com.dorvivia.clean.upgrade;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorvivia.clean.App;
import com.dorvivia.clean.model.UpdateInfo;
import com.dorvivia.clean.network.ApiProtos;
import com.dorvivia.clean.network.ApisClient;
import com.dorvivia.clean.network.PayloadCipher;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.MainThreadHelper;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.dorvivia.clean.utils.SPConstant;
import com.dorvivia.clean.utils.SslCertificateManager;
import com.dorvivia.clean.utils.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class UpgradeIntentService extends IntentService {
    /**
     * Time of the last failed check in this process. It is static so it outlives each
     * IntentService instance, and it starts at 0 so the first attempt after process start is never
     * held back by the 5-minute gap.
     */
    private static long lastCheckAttemptTime;
    /**
     * Recomputed at the start of each onHandleIntent; only the dialog branch reads it.
     */
    private boolean shownRecently = false;

    public UpgradeIntentService() {
        super("UpgradeCheck");
    }

    /**
     * Runs on the IntentService worker thread, so the blocking network I/O and the 3-second retry
     * sleeps below do not block the UI.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        ApiProtos.StatusEnvelope statusEnvelope = null;
        long last = PreferenceHelper.getInstance().getLong(SPConstant.LAST_SHOW_TIME_FOR_HOME_AND_MIDDLE_PAGE);
        // True when the stored time is 0 (never written) or no more than 259200000 ms (72 hours)
        // old. Example: a value stored 100 hours ago gives false, so the dialog branch is skipped
        // on this run.
        shownRecently = last == 0 || System.currentTimeMillis() - last <= 259200000;
        // Overwritten on every run, after the comparison, so each run measures the gap since the
        // previous run rather than since a dialog was actually shown.
        PreferenceHelper.getInstance().putLong(SPConstant.LAST_SHOW_TIME_FOR_HOME_AND_MIDDLE_PAGE, System.currentTimeMillis());
        // Starts from the cached result so the display step still works when no fetch is due or
        // the fetch fails; it is null when nothing was cached.
        UpdateInfo info =
                UpdateInfo.parseJsonString(PreferenceHelper.getInstance().getString(SPConstant.SELF_UPDATE_INFO, null));
        long lastCheckTime = PreferenceHelper.getInstance().getLong(SPConstant.LAST_CHECK_UPDATE_TIME, 0);
        long currentTime = System.currentTimeMillis();
        // Both gates must pass: more than 24 hours since the last successful check and more than 5
        // minutes since the last failed one. Example: a failure at 10:00 blocks retries until
        // after 10:05, even if no check has succeeded for days.
        if ((currentTime - lastCheckTime) > 24 * 60 * 60 * 1000
                && (currentTime - lastCheckAttemptTime) > 60 * 1000 * 5) {
            Context context = getBaseContext();
            // With no network, statusEnvelope stays null and the branch below records a failed
            // attempt.
            if (DisplayUtils.isNetworkConnected(context)) {
                ApiProtos.ApiReplyMessage apiReplyMessage = new ApiProtos.ApiReplyMessage();
                ApiProtos.ApiEntryMessage apiEntryMessage = new ApiProtos.ApiEntryMessage();
                apiEntryMessage.edition = "A0";
                PackageInfo packageInfo = AppUtils.getPackageInfo(context, context.getPackageName(), 0);
                apiEntryMessage.packageName = packageInfo.packageName;
                apiEntryMessage.channel = DisplayUtils.getChannel(context);
                apiEntryMessage.versionCode = packageInfo.versionCode;
                apiEntryMessage.versionName = packageInfo.versionName;
                // getInstallerPackageName returns null when the installer is not known; an empty
                // string is sent instead.
                String installer = context.getPackageManager().getInstallerPackageName(packageInfo.packageName);
                if (installer == null) {
                    installer = "";
                }
                apiEntryMessage.installerPackage = installer;
                apiReplyMessage.entry = apiEntryMessage;
                ApiProtos.ClientInfoMessage clientInfoMessage = new ApiProtos.ClientInfoMessage();
                clientInfoMessage.androidId = DisplayUtils.getAndroidId(context);
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String countryCode = tm.getSimCountryIso();
                // The SIM country is upper-cased, and the default locale's country is used when it
                // is empty. networkCountry below is sent as returned, with neither that fallback
                // nor the case change.
                countryCode = TextUtils.isEmpty(countryCode) ? Locale.getDefault().getCountry() : countryCode.toUpperCase();
                clientInfoMessage.country = countryCode;
                clientInfoMessage.networkCountry = tm.getNetworkCountryIso();
                clientInfoMessage.language = Locale.getDefault().getLanguage();
                clientInfoMessage.model = Build.MODEL;
                clientInfoMessage.manufacturer = Build.MANUFACTURER;
                clientInfoMessage.fingerprint = Build.FINGERPRINT;
                clientInfoMessage.localeLanguage = Locale.getDefault().getLanguage();
                clientInfoMessage.sdkInt = Build.VERSION.SDK_INT;
                // Device id comes from the analytics manager's instance, which must already exist
                // when this service runs.
                clientInfoMessage.deviceId = AnalyticsManager.getInstance().amplitude.getDeviceId();
                apiReplyMessage.clientInfo = clientInfoMessage;
                statusEnvelope = fetchUpdateResponse(context, apiReplyMessage);
            }
            // A null reply, a status other than 1 or a missing selfUpdate all count as a failure.
            // Only the in-memory attempt time moves, so the 24-hour check stays due and the next
            // try follows after 5 minutes.
            if (statusEnvelope == null || statusEnvelope.status != 1 || statusEnvelope.selfUpdate == null) {
                lastCheckAttemptTime = System.currentTimeMillis();
            } else {
                // On success the check time is stored and a fresh UpdateInfo with notifyUpdate set
                // replaces the cached JSON, so later runs within 24 hours reuse it without
                // fetching.
                PreferenceHelper.getInstance().putLong(SPConstant.LAST_CHECK_UPDATE_TIME, System.currentTimeMillis());
                info = new UpdateInfo();
                info.setNotifyUpdate(true);
                info.setSelfUpdate(statusEnvelope.selfUpdate);
                PreferenceHelper.getInstance().putString(SPConstant.SELF_UPDATE_INFO, UpdateInfo.toJsonString(info));
            }
        }
        // Nothing is shown unless the server version code is above 34. A null info (no cache and
        // no successful fetch) skips all display.
        if (info != null && info.getServerInfo() != null && info.getServerInfo().getVersionCode() > 34) {
            switch (info.getServerInfo().getDisplayType()) {
                case UpdateInfo.UPGRADE_DISPLAY_DIALOG:
                    // The dialog path needs both shownRecently and a non-null package info for
                    // com.android.vending; if either fails, the run ends with no dialog.
                    if (shownRecently) {
                        MainThreadHelper.getInstance();
                        boolean removeAd = AppUtils.getPackageInfo(App.getInstance(), "com.android.vending", 0) != null;
                        if (removeAd) {
                            // A forced upgrade opens the dialog on every qualifying run. A
                            // non-forced one opens only when the version differs from the int read
                            // under VERSION_ON_NOTIFY_RECORDED, which this method never writes.
                            if (info.getServerInfo().isForceUpgrade()) {
                                showUpgradeDialog(info.getServerInfo().getDescription(),
                                        info.getServerInfo().getVersionCode(),
                                        true, info.getServerInfo().isSmartLock());
                            } else {
                                int notifyVersion =
                                        PreferenceHelper.getInstance().getInt(SPConstant.VERSION_ON_NOTIFY_RECORDED);
                                if (notifyVersion != info.getServerInfo().getVersionCode()) {
                                    showUpgradeDialog(info.getServerInfo().getDescription(),
                                            info.getServerInfo().getVersionCode(),
                                            false, info.getServerInfo().isSmartLock());
                                }
                            }
                        }
                    }
                    break;
                case UpdateInfo.UPGRADE_DISPLAY_NOTIFICATION:
                    // Posts the notification at most once per version code, because the code is
                    // stored after posting and a later run with the same code skips it. A null
                    // versionName stores nothing, so the check repeats on each run.
                    int notifyVersion =
                            PreferenceHelper.getInstance().getInt(SPConstant.VERSION_ON_UPGRADE_DIALOG_RECORDED);
                    if (notifyVersion != info.getServerInfo().getVersionCode()) {
                        String versionName = info.getServerInfo().getVersionName();
                        int verCode = info.getServerInfo().getVersionCode();
                        if (versionName != null && verCode > 34) {
                            ViewUtils.notifyNewVersion(this, versionName);
                            PreferenceHelper.getInstance().putInt(SPConstant.VERSION_ON_UPGRADE_DIALOG_RECORDED, verCode);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Starts UpgradeDialogActivity with the values as extras. FLAG_ACTIVITY_NEW_TASK is needed
     * because a Service context has no task to launch into.
     */
    private void showUpgradeDialog(String changeLogs, int versionCode, boolean force,
            boolean showSmartLock) {
        Intent intent = new Intent(this, UpgradeDialogActivity.class);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("update_info_description", changeLogs)
                .putExtra("update_info_version_code", versionCode)
                .putExtra("update_info_isforceupgrade", force)
                .putExtra("update_info_show_smart_lock", showSmartLock));
    }

    /**
     * Returns null for a missing URL, a failed transfer or any exception while serialising or
     * parsing, so the caller treats all of these as one failed check.
     */
    private static ApiProtos.StatusEnvelope fetchUpdateResponse(Context context,
            ApiProtos.ApiReplyMessage message) {
        try {
            String url = ApisClient.fetchApi(context, "update");
            byte[] requestData = ApiProtos.ApiReplyMessage.toByteArray(message);
            byte[] respData = postPayload(url, requestData);
            if (respData != null) {
                ApiProtos.StatusEnvelope reply = new ApiProtos.StatusEnvelope();
                // The decrypted bytes are parsed as a protobuf-nano StatusEnvelope; malformed
                // bytes throw and end in the null return.
                return com.google.protobuf.nano.MessageNano.mergeFrom(reply, respData, 0, respData.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the decrypted response body, or null when url is empty or all three attempts fail.
     */
    private static byte[] postPayload(String url, byte[] payload) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Up to 3 attempts, with a 3-second sleep after each failure. A call where every attempt
        // fails therefore spends 9 seconds sleeping on top of each try's connect and read waits.
        for (int i = 0; i < 3; i++) {
            HttpURLConnection conn = null;
            try {
                URL u = new URL(url.trim());
                conn = (HttpURLConnection) u.openConnection();
                // Only https URLs get the custom socket factory; the cast to HttpsURLConnection
                // depends on this protocol check.
                if (TextUtils.equals("https", u.getProtocol())) {
                    ((HttpsURLConnection) conn)
                            .setSSLSocketFactory(SslCertificateManager.getInstance().createSocketFactory());
                }
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Accept", "application/octet-stream");
                // Sends the client's current epoch milliseconds as a header value on every
                // attempt.
                conn.addRequestProperty("LBE-ClienTime", ""+System.currentTimeMillis());
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                // The payload is encrypted on each attempt with the same numeric argument that
                // decrypt uses below; the two calls must stay paired.
                byte[] requestData = PayloadCipher.encrypt(payload, 4.37213640136E07);
                // Writing the body sends the POST. getInputStream below throws for HTTP error
                // statuses, and that throw sends control to the retry path.
                conn.getOutputStream().write(requestData);
                conn.getOutputStream().flush();
                conn.getOutputStream().close();
                byte[] data = new byte[1024];
                int len;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                InputStream is = conn.getInputStream();
                try {
                    // Reads in 1024-byte chunks until end of stream; an empty body yields an empty
                    // array, which is then passed to decrypt.
                    while ((len = is.read(data)) != -1) {
                        bos.write(data, 0, len);
                        bos.flush();
                    }
                } finally {
                    is.close();
                }
                byte[] respData = PayloadCipher.decrypt(bos.toByteArray(), 4.37213640136E07);
                bos.close();
                return respData;
            } catch (Exception e) {
                e.printStackTrace();
                SystemClock.sleep(3000);
            } finally {
                // Runs on both the return path and the failure path, so each retry opens a fresh
                // connection.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return null;
    }
}
