/*
 * Fetches a server-supplied list of named values and returns one of them by name. requestApis
 * posts an ApisRequest through the shared Volley queue. The request body is an encrypted protobuf
 * of app and device details built by buildClientMessage and buildDeviceMessage; the reply is
 * decrypted, parsed and cached for 24 hours. decodeApi accepts the payload only when it is format
 * 1 and its SHA1withRSA signature matches the bundled certificate, and findApiValue then picks the
 * item by name, first probing its URL when the name is in retryApis. fetchApi blocks its caller;
 * fetchApiAsync runs it on a new thread and reports back on the main looper.
 */
package com.dorvivia.clean.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.dorvivia.clean.App;
import com.dorvivia.clean.http.NetworkManager;
import com.dorvivia.clean.model.AdClientInfo;
import com.dorvivia.clean.model.AdDeviceInfo;
import com.dorvivia.clean.model.DeviceInfo;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.utils.AppPackageManager;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.Pair2;
import com.dorvivia.clean.utils.SslCertificateManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public final class ApisClient {

    /**
     * Called on the main looper. success is false and value is null whenever fetchApi returned an
     * empty string.
     */
    public interface ApisCallback {

        public void onResult(boolean success, String name, String value);
    }

    /**
     * findApiValue checks this set to decide whether a value must pass a URL probe before it is
     * returned. It is a plain HashSet with no locking.
     */
    private static Set<String> retryApis = new HashSet<>();

    /**
     * Blocks for the network round trip (up to 10 seconds in requestApis) plus any probing, so it
     * must not run on the main thread. Any failure, including a missing or rejected response,
     * yields "".
     */
    public static String fetchApi(Context context, String apiName) {

        try {
            final SignedApiMessages.SignedResponse response = requestApis(context);
            if (null != response) {
                // If no item matches, findApiValue returns null and trim throws; the catch below
                // turns that into "" as well.
                return decodeApi(context, response, apiName).trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void fetchApiAsync(final Context context, final String apiName,
        final ApisCallback callback) {
        // The Handler is bound to the context's main looper, so the callback runs there and not on
        // the worker thread.
        final Handler handler = new Handler(context.getMainLooper());
        // Starts a new thread per call. Concurrent calls still run their requests one at a time,
        // because requestApis is synchronized.
        new Thread(new Runnable() {

            @Override
            public final void run() {
                final String value = fetchApi(context, apiName);
                handler.post(new Runnable() {

                    @Override
                    public final void run() {
                        // fetchApi has already trimmed the value, so a whitespace-only value
                        // arrives here empty and counts as a failure.
                        if (!TextUtils.isEmpty(value)) {
                            callback.onResult(true, apiName, value);
                        } else {
                            callback.onResult(false, apiName, null);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Synchronized on the class, so only one request is in flight at a time. Each caller waits for
     * the lock and then for up to 10 seconds. A timeout, an interruption, or a Volley error (which
     * the future rethrows as an ExecutionException) is caught and yields null.
     */
    private static synchronized SignedApiMessages.SignedResponse requestApis(Context context) {
        SignedApiMessages.SignedResponse response = null;
        try {
            RequestFuture<SignedApiMessages.SignedResponse> future = RequestFuture.newFuture();
            // The system property "droidclean.apis.url" points the placeholder host at another
            // server (the stand-in in stubs/).
            Request<?> request = new ApisRequest(context,
                System.getProperty("droidclean.apis.url", "https://apis.example/getapis"), future,
                future);
            request.setRetryPolicy(new DefaultRetryPolicy());
            // Lets Volley serve a stored reply within the 24-hour ttl that parseNetworkResponse
            // sets, instead of going to the network.
            request.setShouldCache(true);
            // The future needs the request so that cancelling the future also cancels the request.
            future.setRequest(request);
            NetworkManager.getRequestQueue().add(request);
            // Waits 10 * 1000 ms = 10 seconds for the reply.
            response = future.get(10 * 1000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * POST request whose body and reply both go through PayloadCipher with the same numeric key.
     * deliverResponse hands a successful result to the future.
     */
    private static final class ApisRequest extends Request<SignedApiMessages.SignedResponse> {

        /**
         * Cleared in onFinish, so a finished request stops holding the future.
         */
        private Response.Listener<SignedApiMessages.SignedResponse> listener;
        private Context context;

        @Override
        protected final void deliverResponse(SignedApiMessages.SignedResponse response) {
            if (listener != null) {
                listener.onResponse(response);
            }
        }

        public ApisRequest(Context context, String url, Response.Listener<SignedApiMessages.SignedResponse> listener,
            Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            this.listener = listener;
            this.context = context;
        }

        @Override
        public final byte[] getBody() throws AuthFailureError {
            byte[] result = null;
            try {
                final SignedApiMessages.ApiRequestBody requestBody = new SignedApiMessages.ApiRequestBody();
                requestBody.clientInfo = buildClientMessage(context);
                requestBody.deviceInfo = buildDeviceMessage(context);
                // The same constant is passed to decrypt in parseNetworkResponse.
                result = PayloadCipher.encrypt(SignedApiMessages.ApiRequestBody.toByteArray(requestBody),
                    5.6481325225E06);
            } catch (IOException e) {
                result = super.getBody();
            }
            return result;
        }

        @Override
        protected final Response<SignedApiMessages.SignedResponse> parseNetworkResponse(NetworkResponse response) {
            Response<SignedApiMessages.SignedResponse> result = null;
            try {
                // Decrypts first, then parses the plaintext as a SignedResponse. The signature is
                // checked later, in decodeApi, not here.
                byte[] org = PayloadCipher.decrypt(response.data, 5.6481325225E06);
                final SignedApiMessages.SignedResponse payloadMessage = com.google.protobuf.nano.MessageNano.mergeFrom(
                    new SignedApiMessages.SignedResponse(), org, 0, org.length);

                Cache.Entry entry = new Cache.Entry();
                // The still-encrypted bytes are cached, so a cache hit comes back through this
                // method and is decrypted again.
                entry.data = response.data;
                entry.serverDate = System.currentTimeMillis();
                // ttl is an absolute epoch time: now plus 86,400,000 ms.
                entry.ttl =
                    System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(24, TimeUnit.HOURS);
                // With softTtl equal to ttl, a cached entry is used as is until it expires, with
                // no phase of serving it while refreshing.
                entry.softTtl = entry.ttl;
                result = Response.success(payloadMessage, entry);
            } catch (IOException e) {
                result = Response
                    .error(new VolleyError("GetApisResponse IOException"));
            }
            return result;
        }

        @Override
        protected final void onFinish() {
            super.onFinish();
            if (listener != null) {
                listener = null;
            }
        }

        /**
         * Replaces the base headers with a single header carrying the client's current epoch time
         * in milliseconds.
         */
        @Override
        public final Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> mMap = new HashMap<String, String>();
            long clientTime = System.currentTimeMillis();
            mMap.put("LBE-ClienTime", String.valueOf(clientTime));
            return mMap;
        }
    }

    /**
     * Fills a DeviceInfo from locale, telephony and Build values. configLanguage is the full
     * locale string, such as "en_US"; localLanguage is only the default locale's language, such as
     * "en".
     */
    public final static DeviceInfo collectDeviceInfo(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        final String androidId = DisplayUtils.getAndroidId(context);
        deviceInfo.setAndroidId(androidId);
        Locale locale = context.getResources().getConfiguration().locale;
        // Falls back to the JVM default locale when the configuration has none.
        if (locale == null) {
            locale = Locale.getDefault();
        }
        final String locLangFull = locale.toString();
        deviceInfo.setConfigLanguage(locLangFull);
        String localLanguage = Locale.getDefault().getLanguage();
        deviceInfo.setLocalLanguage(localLanguage);
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String simCountry = telephonyManager.getSimCountryIso();
        // With SIM ISO "de" the result is "DE". With no SIM (null or empty) and locale en_US it is
        // "US", taken from the locale.
        final String deviceCountry = TextUtils.isEmpty(simCountry) ? locale.getCountry() : simCountry.toUpperCase();
        final String netOperator = telephonyManager.getNetworkOperatorName();
        deviceInfo.setNetCarrier(netOperator);
        // The network country is stored as returned, without upper-casing.
        final String networkCountry = telephonyManager.getNetworkCountryIso();
        deviceInfo.setNetworkCountry(networkCountry);
        final int networkType = telephonyManager.getNetworkType();
        deviceInfo.setNetworkType(networkType);
        deviceInfo.setDeviceCountry(deviceCountry);
        deviceInfo.setSdkInt(Build.VERSION.SDK_INT);
        deviceInfo.setDeviceVendor(Build.MANUFACTURER);
        deviceInfo.setDeviceModel(Build.MODEL);
        deviceInfo.setProduct(Build.PRODUCT);
        deviceInfo.setFingerprint(Build.FINGERPRINT);
        deviceInfo.setImei(DisplayUtils.getImei(context));
        deviceInfo.setMac(DisplayUtils.getMacAddress("wlan0"));
        return deviceInfo;
    }

    /**
     * Sets the fixed channel "A0", version code 34 and name "1.0.4437", then the MD5 values of the
     * installed package file and of the signature. If either lookup throws, the error is printed
     * and the MD5s not yet set stay unset.
     */
    public final static AdClientInfo buildClientInfo(Context context) {
        final AdClientInfo clientInfo = new AdClientInfo();
        clientInfo.setChannel("A0");
        clientInfo.setPkgName(context.getPackageName());
        clientInfo.setVersionCode(34);
        clientInfo.setVersionName("1.0.4437");
        try {
            clientInfo.setFileMD5(DisplayUtils.getFileMd5(
                new AppPackageManager(App.getInstance())
                    .getPackageInfo(context.getPackageName(), 0)));
            clientInfo.setSignatureMD5(DisplayUtils.getSignatureMd5(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clientInfo;
    }

    /**
     * Uses the same fixed channel and version as buildClientInfo and adds the user group, the
     * installer package and two empty country fields. Only NameNotFoundException is caught; any
     * other exception propagates to the caller.
     */
    public final static AdClientInfo buildAdClientInfo(Context context) {
        final AdClientInfo clientInfo = new AdClientInfo();
        clientInfo.setGpCountry("");
        clientInfo.setPsGpCountry("");
        clientInfo.setUserGroupId(AnalyticsManager.getUserDimension(context));
        clientInfo.setChannel("A0");
        clientInfo.setPkgName(context.getPackageName());
        clientInfo.setVersionCode(34);
        clientInfo.setVersionName("1.0.4437");
        try {
            clientInfo.setFileMD5(DisplayUtils.getFileMd5(
                context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)));
            clientInfo.setSignatureMD5(DisplayUtils.getSignatureMd5(context));

            // Set after the MD5s, so a failed package lookup skips it as well.
            clientInfo.setInstallerPackageName(
                context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return clientInfo;
    }

    /**
     * Builds a fuller device profile than collectDeviceInfo. It derives the country the same way
     * (SIM first, then locale) and adds IP, location, user agent, screen size, OS version,
     * timezone and layout direction.
     */
    public final static AdDeviceInfo buildAdDeviceInfo(Context context) {
        final AdDeviceInfo deviceInfo = new AdDeviceInfo();

        final String androidId = DisplayUtils.getAndroidId(context);
        deviceInfo.setAndroidId(androidId);
        deviceInfo.setClientIP(DisplayUtils.getClientIp());

        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        final String locLangFull = locale.toString();
        deviceInfo.setConfigLanguage(locLangFull);

        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String simCountry = telephonyManager.getSimCountryIso();
        final String deviceCountry = TextUtils.isEmpty(simCountry) ? locale.getCountry() : simCountry.toUpperCase();
        final String netOperator = telephonyManager.getNetworkOperatorName();
        deviceInfo.setNetCarrier(netOperator);
        final String networkCountry = telephonyManager.getNetworkCountryIso();
        deviceInfo.setNetworkCountry(networkCountry);
        final int networkType = telephonyManager.getNetworkType();
        deviceInfo.setNetworkType(networkType);
        deviceInfo.setDeviceCountry(deviceCountry);
        deviceInfo.setFingerprint(Build.FINGERPRINT);
        deviceInfo.setImei(DisplayUtils.getImei(context));

        Pair2<Double, Double> location = DisplayUtils.getLocation(context);
        // Latitude and longitude are set only when getLocation returns a pair.
        if (null != location) {
            deviceInfo.setLatitude(location.first);
            deviceInfo.setLongitude(location.second);
        }
        deviceInfo.setUserAgent(DisplayUtils.getUserAgent(context));
        String localLanguage = Locale.getDefault().getLanguage();
        deviceInfo.setLocalLanguage(localLanguage);
        deviceInfo.setMac(DisplayUtils.getMacAddress("wlan0"));
        deviceInfo.setModel(Build.MODEL);
        deviceInfo.setOsVersion(Build.VERSION.RELEASE);
        deviceInfo.setProduct(Build.PRODUCT);
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        deviceInfo.setResolutionHeight(display.heightPixels);
        deviceInfo.setResolutionWidth(display.widthPixels);
        deviceInfo.setSdkInt(Build.VERSION.SDK_INT);
        deviceInfo.setTimezoneId(Calendar.getInstance().getTimeZone().getID());
        // getRawOffset ignores daylight saving: a zone at UTC+8 gives 28,800,000 ms all year.
        deviceInfo.setTimezoneOffset(Calendar.getInstance().getTimeZone().getRawOffset());
        deviceInfo.setUserAgent(DisplayUtils.getUserAgent(context));
        deviceInfo.setVendor(Build.MANUFACTURER);
        // Stored as an int: 1 for right-to-left, 0 otherwise.
        deviceInfo.setRtl(DisplayUtils.isRtl() ? 1 : 0);
        return deviceInfo;
    }

    @SuppressWarnings("unchecked")
    private static String decodeApi(Context context, SignedApiMessages.SignedResponse response,
        String name) {
        boolean verifySuccess = false;
        try {
            // Only format 1 carries a payload signed with the bundled certificate's key
            if (response.format == 1) {
                X509Certificate cert = loadCertificate(
                    context.getAssets().open("droidclean.cer"));
                verifySuccess = Verify(response.data,
                    cert.getPublicKey(), response.signature);

                if (verifySuccess) {
                    final SignedApiMessages.ApiGroupListResponse apiGroupListResponse = com.google.protobuf.nano.MessageNano
                        .mergeFrom(
                            new SignedApiMessages.ApiGroupListResponse(), response.data, 0,
                            response.data.length);
                    // May return null when no item matches; fetchApi handles that case.
                    return findApiValue(apiGroupListResponse, name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Scans groups, and items within each group, in order and returns the first matching value
     * that passes the probe when one is required. It throws NullPointerException when the list,
     * its groups or name is null. Groups with null items are skipped.
     */
    private static String findApiValue(SignedApiMessages.ApiGroupListResponse apiGroupList, String name) {
        checkNotNull(apiGroupList, "apiGroupList is null");
        checkNotNull(apiGroupList.groups, "group is null");
        checkNotNull(name, "api name is null");
        for (SignedApiMessages.ApiGroup group : apiGroupList.groups) {
            if (null != group.items) {
                for (SignedApiMessages.ApiItem item : group.items) {
                    if (TextUtils.equals(name, item.name)) {
                        if (retryApis.contains(name)) {
                            boolean available = false;
                            // Makes up to 3 probes and sleeps 3 seconds after every failure,
                            // including the last one. Each probe can take up to 15 s to connect
                            // and 10 s to read, so one item can block for about 3 × (15 + 10 + 3)
                            // = 84 s.
                            for (int i = 0; i < 3; i++) {
                                if (probeUrl(item.value)) {
                                    available = true;
                                    break;
                                }
                                SystemClock.sleep(3000);
                            }
                            // If every probe fails, scanning continues to later items with the
                            // same name, and null is returned if none succeeds.
                            if (available) {
                                return item.value;
                            }
                        } else {
                            return item.value;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Opens a GET to the trimmed URL and reports whether it answered. https connections use the
     * socket factory from SslCertificateManager instead of the platform default.
     */
    private static boolean probeUrl(String url) {
        try {
            url = url.trim();
            URL connUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) connUrl.openConnection();
            if (TextUtils.equals("https", connUrl.getProtocol())) {
                ((HttpsURLConnection) conn)
                    .setSSLSocketFactory(
                        SslCertificateManager.getInstance().createSocketFactory());
            }
            conn.setReadTimeout(10000);// milliseconds
            conn.setConnectTimeout(15000);// milliseconds
            conn.setRequestMethod("GET");
            conn.connect();
            // The endpoint counts as reachable when it answers GET with 405
            return conn.getResponseCode() == 405;
        } catch (Exception e) {
        }
        // Any exception, such as a malformed URL or a timeout, counts as not reachable.
        return false;
    }

    /**
     * Throws NullPointerException carrying the message text and otherwise returns the argument
     * unchanged.
     */
    private static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Reads one X.509 certificate and closes the stream in finally, whether parsing succeeds or
     * throws.
     */
    private static X509Certificate loadCertificate(InputStream in)
        throws IOException, GeneralSecurityException {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            return (X509Certificate) cf.generateCertificate(in);
        } finally {
            in.close();
        }
    }

    /**
     * Rebuilds the public key as an RSA key from its X.509 encoding, so a certificate with a
     * non-RSA key throws instead of returning false. Returns whether sigBytes is a valid
     * SHA1withRSA signature over data.
     */
    private static boolean Verify(byte[] data, PublicKey publicKey, byte[] sigBytes)
        throws GeneralSecurityException {
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKey.getEncoded());
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey rsaKey = keyFactory.generatePublic(publicKeySpec);

        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(rsaKey);
        signature.update(data);
        return signature.verify(sigBytes);
    }

    /**
     * Copies channel, package, version and both MD5 values from buildClientInfo into the request
     * message. An MD5 that was never set is copied as whatever its getter returns.
     */
    public static SignedApiMessages.ClientInfoRequest buildClientMessage(Context context) {
        AdClientInfo clientInfo = buildClientInfo(context);
        final SignedApiMessages.ClientInfoRequest clientMessage = new SignedApiMessages.ClientInfoRequest();
        clientMessage.channel = clientInfo.getChannel();
        clientMessage.pkgName = clientInfo.getPkgName();
        clientMessage.signatureMd5 = clientInfo.getSignatureMD5();
        clientMessage.versionCode = clientInfo.getVersionCode();
        clientMessage.versionName = clientInfo.getVersionName();
        clientMessage.fileMd5 = clientInfo.getFileMD5();
        return clientMessage;
    }

    public static SignedApiMessages.DeviceInfoRequest buildDeviceMessage(Context context) {
        // Copies each collectDeviceInfo value into the request message, including identifiers such
        // as IMEI, MAC and Android ID.
        DeviceInfo deviceInfo = collectDeviceInfo(context);
        final SignedApiMessages.DeviceInfoRequest deviceInfoMessage = new SignedApiMessages.DeviceInfoRequest();
        deviceInfoMessage.androidId = deviceInfo.getAndroidId();
        deviceInfoMessage.deviceCountry = deviceInfo.getDeviceCountry();
        deviceInfoMessage.networkCountry = deviceInfo.getNetworkCountry();
        deviceInfoMessage.configLanguage = deviceInfo.getConfigLanguage();
        deviceInfoMessage.netCarrier = deviceInfo.getNetCarrier();
        deviceInfoMessage.networkType = deviceInfo.getNetworkType();
        deviceInfoMessage.deviceVendor = deviceInfo.getDeviceVendor();
        deviceInfoMessage.deviceModel = deviceInfo.getDeviceModel();
        deviceInfoMessage.fingerprint = deviceInfo.getFingerprint();
        deviceInfoMessage.product = deviceInfo.getProduct();
        deviceInfoMessage.localLanguage = deviceInfo.getLocalLanguage();
        deviceInfoMessage.sdkInt = deviceInfo.getSdkInt();
        deviceInfoMessage.imei = deviceInfo.getImei();
        deviceInfoMessage.mac = deviceInfo.getMac();
        deviceInfoMessage.fingerprint = deviceInfo.getFingerprint();
        return deviceInfoMessage;
    }
}
