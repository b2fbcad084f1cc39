/*
 * Loads the app policy and keeps it in memory, in preferences as JSON, and as a bundled asset
 * default. getPolicy falls back from memory to the stored JSON and then to the asset.
 * loadServerPolicy, called directly or on a new thread by refreshPolicyAsync, runs under a lock
 * and reuses the stored policy until its TTL passes. Otherwise it blocks on a Volley request and
 * stores the result. Listeners hear of each outcome on the main thread.
 */
package com.dorvivia.clean.policy;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.dorvivia.clean.network.ApisClient;
import com.dorvivia.clean.http.NetworkManager;
import com.dorvivia.clean.policy.remote.PolicyException;
import com.dorvivia.clean.policy.remote.PolicyRequest;
import com.dorvivia.clean.policy.remote.PolicyRequestBody;
import com.dorvivia.clean.policy.module.AppPolicy;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.PreferenceHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 策略管理类
 */
public final class PolicyManager {
    private static PolicyManager instance = null;
    /**
     * Static and volatile so a policy set by the loading thread is seen by getPolicy.
     */
    private static volatile AppPolicy cachedPolicy;
    /**
     * Resolved once through ApisClient.fetchApi and reused while non-empty.
     */
    private static String policyUrl = "";
    /**
     * Synchronized because it is changed and copied from different threads; as a set, a listener
     * added twice is kept once.
     */
    protected Set<PolicyListener> listeners;
    private Context context;
    private Handler handler;
    private final Object lock = new Object();
    /**
     * True while loadServerPolicy runs; refreshPolicyAsync starts no thread while it is set.
     */
    private volatile boolean loading = false;

    private PolicyManager(Context context) {
        listeners = Collections.synchronizedSet(new HashSet<PolicyListener>());
        this.context = context.getApplicationContext();
        // Bound to the main looper, so listener callbacks run on the main thread.
        this.handler = new Handler(context.getMainLooper());
    }

    public static synchronized PolicyManager getInstance(Context context) {
        if (instance == null) {
            instance = new PolicyManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * May return null when neither the stored JSON nor the asset yields a policy.
     */
    public final AppPolicy getPolicy() {
        if (cachedPolicy == null) {
            cachedPolicy = loadCachedPolicy();
        }
        return cachedPolicy;
    }

    private AppPolicy loadCachedPolicy() {
        final String KEY_POLICY_JSON = "app_policy_json";
        AppPolicy policy = null;
        try {
            policy = JSON.parseObject(PreferenceHelper.getInstance().getString(KEY_POLICY_JSON, ""),
                    AppPolicy.class);
        } catch (Exception e) {
            // Clearing a value that fails to parse lets loadDefaultPolicy, which runs only on an
            // empty stored value, restore the asset default.
            PreferenceHelper.getInstance().putString(KEY_POLICY_JSON, "");
        }
        if (policy == null) {
            policy = loadDefaultPolicy();
        }
        return policy;
    }

    private AppPolicy loadDefaultPolicy() {
        final String KEY_POLICY_JSON = "app_policy_json";
        AppPolicy policy = null;
        try {
            // The asset is read only when no policy JSON is stored; otherwise this returns null.
            if (TextUtils.isEmpty(PreferenceHelper.getInstance().getString(KEY_POLICY_JSON, ""))) {
                StringBuilder builder = new StringBuilder();
                InputStream inputStream = context.getAssets().open("app_policy_default.json");
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
                policy = JSON.parseObject(builder.toString(), AppPolicy.class);
                if (policy != null) {
                    // Saving the default lets later calls find it in preferences instead of
                    // reading the asset.
                    PreferenceHelper.getInstance().putString(KEY_POLICY_JSON, JSONObject.toJSONString(policy));
                    Log.d("AppPolicyManager", "default policy loaded");
                    return policy;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Errors are swallowed here, so callers learn of a failure only through onPolicyFailed.
     */
    public final void refreshPolicyAsync() {
        if (loading) return;
        try {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        loadServerPolicy();
                    } catch (Exception ignore) {
                    }
                }
            }).start();
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    /**
     * Blocks for up to 10 seconds on the network, so call it off the main thread: Volley delivers
     * results on the main thread by default, and a blocked main thread could not receive them.
     */
    public final AppPolicy loadServerPolicy() throws PolicyException {
        loading = true;
        try {
            synchronized (lock) {
                Log.d("AppPolicyManager", "loadServerPolicySync");
                AppPolicy policy = null;
                boolean expire = true;

                policy = loadCachedPolicy();
                if (policy != null) {
                    long updateTime = PreferenceHelper.getInstance().getLong("app_policy_last_update_time");
                    // The policy counts as expired when more than ttl hours separate now and the
                    // last update, in either direction; for example, ttl 24 with an update 30
                    // hours ago gives 108,000,000 > 86,400,000 ms.
                    expire = Math.abs(System.currentTimeMillis() - updateTime) >
                            policy.getTtl() * TimeUnit.HOURS.toMillis(1);
                }
                if (policy != null && !expire) { // local policy cache.
                    notifyListenersSuccess(policy);
                } else {
                    Log.d("AppPolicyManager", "Expired");
                    // prepare
                    PolicyHelper.prepare();
                    if (TextUtils.isEmpty(policyUrl)) {
                        policyUrl = ApisClient.fetchApi(context, "policy");
                    }
                    // load config now.
                    RequestFuture<JSONObject> future = RequestFuture.newFuture();
                    // The future serves as both listeners, so a Volley error surfaces from get as
                    // an ExecutionException.
                    PolicyRequest request = makePolicyRequest(policyUrl, future, future);
                    // Lets Volley answer from its disk cache, using the expiry that PolicyRequest
                    // sets from the response's ttl.
                    request.setShouldCache(true);
                    request.setTag(this);
                    future.setRequest(request);
                    NetworkManager.getRequestQueue().add(request);
                    // Throws TimeoutException after 10 seconds, which the catch below handles.
                    JSONObject response = future.get(10, TimeUnit.SECONDS);
                    // request success.
                    policy = JSON.parseObject(response.toJSONString(), AppPolicy.class);
                    cachedPolicy = policy;
                    notifyListenersSuccess(policy);
                    Log.d("AppPolicyManager", "network policy " + JSONObject.toJSONString(policy));
                    DisplayUtils.refresh();
                    // persistent policy config
                    PreferenceHelper.getInstance().putLong("app_policy_last_update_time", System.currentTimeMillis());
                    PreferenceHelper.getInstance().putString("app_policy_json", JSONObject.toJSONString(policy));
                }
                loading = false;
                return policy;
            }
        } catch (Exception e) {
            loading = false;
            Log.d("AppPolicyManager", Log.getStackTraceString(e));
            Log.d("AppPolicyManager", "e:" + e.toString());
            PolicyException exception = new PolicyException(e);
            handler.post(new PolicyFailureNotifier(this, exception));
            throw new PolicyException("policy load exception");
        }
    }

    public final void addListener(PolicyListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(PolicyListener listener) {
        listeners.remove(listener);
    }

    public interface PolicyListener {
        void onPolicyUpdated(AppPolicy policy);
        void onPolicyFailed();
    }

    private void notifyListenersSuccess(final AppPolicy config) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                Log.d("AppPolicyManager", "postPolicyUpdateSuccess");
                // Snapshot copy so listeners may register or unregister during the callback.
                ArrayList<PolicyListener> list = new ArrayList<>();
                list.addAll(listeners);
                if (list.size() > 0) {
                    for (PolicyListener listener : list) {
                        listener.onPolicyUpdated(config);
                    }
                }
            }
        });
    }

    private PolicyRequest makePolicyRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Body
        PolicyRequestBody body = new PolicyRequestBody();
        // clientInfo and deviceInfo are serialized into the JSON body, which PolicyRequest then
        // compresses.
        body.clientInfo = ApisClient.buildAdClientInfo(context);
        body.deviceInfo = ApisClient.collectDeviceInfo(context);
        String requestBody = JSON.toJSONString(body);

        PolicyRequest request = new PolicyRequest(url, requestBody, listener, errorListener);
        // Set Retry Policy
        request.setRetryPolicy(new DefaultRetryPolicy());
        return request;
    }
}
