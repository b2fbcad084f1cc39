/*
 * Keeps one PolicyManager per application context, backed by a PolicyStore over the "ad_policy"
 * preferences. getPolicyData and isExpired read the store, which parses the saved JSON once and
 * keeps it. refresh downloads, parses, saves and then notifies the listeners, so a listener
 * reading getPolicyData sees the new policy. refresh blocks on the network, so callers run it on a
 * worker, as PolicyRefreshTask does.
 */
package com.taltevel.ads.internal.policy;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.taltevel.ads.AdSdk;
import com.taltevel.ads.internal.config.ApiUrlPicker;
import com.taltevel.ads.internal.data.PolicyData;
import com.taltevel.ads.internal.prefs.PrefsHelper;
import com.taltevel.ads.internal.utils.DeviceUtils;
import com.taltevel.ads.internal.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the ad policy: kept in the SDK preferences, fetched from the ad server's "policy" URL
 * when missing or older than its ttl, and announced to the listeners after each fetch.
 */
public final class PolicyManager {
    /**
     * Called on the thread that ran refresh, after the new policy is saved.
     */
    public interface PolicyListener {
        void onPolicyUpdated(PolicyData policyData);
    }

    private static PolicyManager instance;

    /**
     * Copy-on-write, so listeners can be added or removed while refresh iterates.
     */
    public final List<PolicyListener> listeners = new CopyOnWriteArrayList<>();
    public final PolicyStore store;
    private final Context context;

    private PolicyManager(Context context) {
        this.context = context.getApplicationContext();
        // Each manager makes its own store, so replacing the manager also drops the parsed cache.
        store = new PolicyStore(PrefsHelper.getInstance().getPreferences(this.context, "ad_policy"));
    }

    /**
     * One manager per application (a test may start a new one).
     */
    public static synchronized PolicyManager getInstance(Context context) {
        // Compares application contexts by identity; a different one builds a fresh manager and
        // store.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PolicyManager(context);
        }
        return instance;
    }

    public PolicyData getPolicyData() {
        return store.load();
    }

    public boolean isExpired() {
        PolicyData data = store.load();
        // The ttl is in minutes; for example, ttl 60 allows 3,600,000 ms after the save time. The
        // long factor keeps a large ttl from overflowing int. With no saved time, savedTime is 0,
        // so any stored policy counts as expired.
        return data == null || System.currentTimeMillis() - store.savedTime() > data.ttl * 60000L;
    }

    /**
     * Fetches the policy now, on the calling thread. A failed fetch keeps the stored policy.
     */
    public void refresh() {
        // Without a configured server base URL, nothing is fetched and the stored policy stays.
        String url = ApiUrlPicker.getInstance().pickUrl("policy");
        if (url == null) {
            return;
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            // Adds the package, channel code and app version code as query parameters to the
            // policy URL.
            Uri uri = Uri.parse(url).buildUpon()
                    .appendQueryParameter("pkg", context.getPackageName())
                    .appendQueryParameter("channel", AdSdk.getChannelCode())
                    .appendQueryParameter("versionCode", String.valueOf(DeviceUtils.getAppVersionCode(context)))
                    .build();
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            // A 10-second timeout for connecting and 10 seconds for each read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // A non-200 answer returns early; the finally block still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The finally block closes the stream again and ignores any error from that second
            // close.
            in.close();
            String json = out.toString("UTF-8");
            // Unparseable text is neither saved nor announced.
            PolicyData data = PolicyData.parse(json);
            if (data == null) {
                return;
            }
            // Saved before the listeners run, so a listener that reads getPolicyData gets this
            // policy.
            store.save(json, data);
            Logger.log("AdPolicy", "policy updated: " + data.policyId);
            for (PolicyListener listener : listeners) {
                listener.onPolicyUpdated(data);
            }
        } catch (Exception e) {
            // Any network or parse error ends here and leaves the stored policy in place.
            Logger.error("AdPolicy", "policy refresh failed: " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The stored policy text and when it was fetched.
     */
    public static final class PolicyStore {
        private final SharedPreferences prefs;
        /**
         * Parsed copy of the stored text, filled by load or save.
         */
        private PolicyData cached;

        PolicyStore(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        /**
         * Parses the stored text only while nothing is cached. If the text fails to parse, the
         * cache stays null and the next call tries again.
         */
        synchronized PolicyData load() {
            if (cached == null) {
                String json = prefs.getString("policy", null);
                cached = json != null ? PolicyData.parse(json) : null;
            }
            return cached;
        }

        /**
         * 0 when no policy has been saved yet.
         */
        synchronized long savedTime() {
            return prefs.getLong("time", 0);
        }

        /**
         * The cache changes at once, while apply writes to disk asynchronously, so readers in this
         * process see the new policy right away.
         */
        synchronized void save(String json, PolicyData data) {
            cached = data;
            prefs.edit().putString("policy", json).putLong("time", System.currentTimeMillis()).apply();
        }

        /**
         * Clearing the time as well makes isExpired true until the next successful fetch.
         */
        public synchronized void reset() {
            cached = null;
            prefs.edit().clear().apply();
        }
    }
}
