package com.amplitude.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.DeflaterOutputStream;

import com.taltevel.ads.internal.request.CertificateStore;
import com.taltevel.ads.internal.utils.AesCipher;
import com.taltevel.ads.internal.utils.EncodingUtils;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses two threads: logThread for event store access and scheduling, and httpThread for the
 * network request.
 */
public final class AdClient {
    /**
     * 替代HTTP上传的结果来源，first为HTTP状态码。
     */
    public interface ResponseSource {
        Pair<Integer, String> getResponse();
    }

    /**
     * 提供设备、客户端、url的接口。
     */
    public interface InfoProvider {
        String getUrl();

        String getDeviceInfo();

        String getClientInfo();
    }

    protected EventStore eventStore;
    protected Context context;
    /**
     * Created when the class loads, so both worker threads start at that point.
     */
    protected static AdClient instance = new AdClient();

    public static AdClient getInstance() {
        return instance;
    }

    static final Logger logger = Logger.getInstance();
    private boolean disabled = false;

    /**
     * 用于配合日志提供额外信息的接口。
     */
    public InfoProvider infoProvider = null;
    /**
     * 当上传日志时，会使用该url。
     */
    String url = null;
    String deviceInfo = null;
    String psDeviceInfo = null;
    String clientInfo = null;

    private double encryptionSeed = 0;
    /**
     * 初始化后延迟30s上报日志。
     */
    private long uploadDelay = 30000L;
    /**
     * 上报成功后剩余日志条数超过该值时继续上报。
     */
    int uploadThreshold = 30;
    /**
     * -1 means no stored last event id; it is reloaded on each initialization.
     */
    long lastEventId = -1;

    /**
     * Set while a delayed upload is pending, so repeated initialization schedules only one upload.
     */
    AtomicBoolean scheduled = new AtomicBoolean(false);
    /**
     * Allows only one upload at a time. Every exit path of uploadEvents must clear it, or uploads
     * stop for good.
     */
    AtomicBoolean uploading = new AtomicBoolean(false);

    WorkerThread logThread = new WorkerThread("adLogThread");
    WorkerThread httpThread = new WorkerThread("adHttpThread");

    ResponseSource responseSource;
    public String contentType;
    public String requestMethod;

    /**
     * Initialize the SDK with application context.
     * 在调用下文中其他方法时，必须首先调用此方法，完成SDK的初始化。
     */
    public final synchronized AdClient initialize(Context context) {
        return setupWithContext(context);
    }

    /**
     * A null context is only logged; no other state changes.
     */
    private synchronized AdClient setupWithContext(Context context) {
        if (context == null) {
            logger.logError("Amplitude_AD", "Argument context cannot be null in initialize()");
        } else {
            // Cleared so the next upload reads the url from infoProvider again.
            url = null;
            this.context = context.getApplicationContext();
            eventStore = EventStore.getInstance(this.context);
            final Runnable client = new Runnable() {
                @Override
                public final void run() {
                    Long recentId = eventStore.getLongValue(StorageKeys.LAST_EVENT_ID);
                    lastEventId = recentId == null ? -1 : recentId;
                    // getAndSet lets only the first caller schedule the delayed upload.
                    if (!scheduled.getAndSet(true)) {
                        logThread.ensureHandler();
                        logThread.handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                scheduled.set(false);
                                uploadEvents(false);
                            }
                        }, uploadDelay);
                    }
                }
            };
            // Runs inline when already on logThread; otherwise it is posted so store reads stay on
            // that thread.
            if (Thread.currentThread() != logThread) {
                logThread.post(client);
            } else {
                client.run();
            }
        }
        return this;
    }

    /**
     * 启动日志线程和HTTP线程。
     */
    public AdClient() {
        logThread.start();
        httpThread.start();
    }

    /**
     * removeFromBuffer is passed unchanged to the fetch, the removal and the follow-up count, so
     * one chain of uploads always works on the same set.
     */
    protected final void uploadEvents(final boolean removeFromBuffer) {
        // Claims the upload slot. If another upload holds it, this call does nothing.
        if (disabled || uploading.getAndSet(true)) {
            return;
        }
        // Fields are filled from the provider only while empty. Empty provider values are ignored
        // by the setters.
        if (infoProvider != null) {
            if (TextUtils.isEmpty(url)) {
                setUrl(infoProvider.getUrl());
            }
            if (TextUtils.isEmpty(deviceInfo)) {
                setDeviceInfo(infoProvider.getDeviceInfo());
            }
            if (TextUtils.isEmpty(clientInfo)) {
                setClientInfo(infoProvider.getClientInfo());
            }
            if (TextUtils.isEmpty(psDeviceInfo)) {
                resetPsDeviceInfo();
            }
        }
        try {
            List<JSONObject> events = eventStore.getEvents(lastEventId, removeFromBuffer);
            long maxId = -1;
            Map<String, JSONArray> catalogToEvent = new HashMap<String, JSONArray>();
            if (events.size() > 0) {
                for (JSONObject event : events) {
                    // event_id and category are removed so they are not sent. maxId keeps the
                    // highest id; ids 5, 9, 7 give 9.
                    maxId = Math.max(maxId, ((Number) event.remove("event_id")).longValue());
                    String category = (String) event.remove("category");
                    // An event without a category is left out of the payload but still raises
                    // maxId.
                    if (!TextUtils.isEmpty(category)) {
                        JSONArray catalogArray = catalogToEvent.get(category);
                        if (null == catalogArray) {
                            catalogArray = (new JSONArray());
                        }
                        catalogArray.put(event);
                        catalogToEvent.put(category, catalogArray);
                    }
                }
            }
            final Pair<Long, Map<String, JSONArray>> result = new Pair<Long, Map<String, JSONArray>>(maxId, catalogToEvent);
            httpThread.post(new Runnable() {
                @Override
                public final void run() {
                    long maxId = -1;
                    boolean uploadSuccess = false;
                    // No upload happens when there are no events or none had a category.
                    // uploadSuccess stays false and the flag is cleared.
                    if (null != result && result.first >= 0 && null != result.second && result.second.size() > 0) {
                        maxId = result.first;
                        // A responseSource replaces the network call. Only a first value of 200
                        // counts as success.
                        if (responseSource != null) {
                            Pair<Integer, String> response = responseSource.getResponse();
                            uploadSuccess = response != null && response.first == HttpURLConnection.HTTP_OK;
                        } else {
                            try {
                                JSONObject postData = new JSONObject();
                                Map<String, JSONArray> eventMap = result.second;
                                for (String key : eventMap.keySet()) {

                                    Object value = eventMap.get(key);
                                    if (value == null) {
                                        value = new JSONObject();
                                    }
                                    postData.put(key, value);
                                }
                                // Stored info strings must be JSON object text. Otherwise the
                                // exception is caught here and the upload counts as failed.
                                if (deviceInfo != null) {
                                    postData.put("deviceInfo", new JSONObject(deviceInfo));
                                } else {
                                    postData.put("deviceInfo", new JSONObject());
                                }
                                if (clientInfo != null) {
                                    postData.put("clientInfo", new JSONObject(clientInfo));
                                } else {
                                    postData.put("clientInfo", new JSONObject());
                                }
                                if (psDeviceInfo != null) {
                                    postData.put("psDevInfo", new JSONObject(psDeviceInfo));
                                } else {
                                    postData.put("psDevInfo", new JSONObject());
                                }
                                byte[] dataBytes = postData.toString().getBytes("UTF-8");
                                // postData returns only 200 or -1.
                                int ret = postData(url, dataBytes);
                                uploadSuccess = (ret == HttpURLConnection.HTTP_OK);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (logger.enabled && logger.level <= Log.INFO) {
                            Log.i("Amplitude_AD", "upload result:" + uploadSuccess + "\t" + maxId);
                        }
                    }
                    final long count = maxId;

                    if (uploadSuccess) {
                        // Removal and the flag reset run on logThread, so store writes stay on the
                        // thread that reads it. The flag is cleared only after the sent events are
                        // removed.
                        logThread.post(new Runnable() {
                            @Override
                            public final void run() {
                                if (count >= 0) {
                                    eventStore.removeEvents(count, removeFromBuffer);
                                }
                                uploading.set(false);
                                // With more than uploadThreshold left (e.g. 31 of 30), another
                                // upload is queued right away.
                                if (eventStore.getEventCount(removeFromBuffer) > uploadThreshold) {
                                    logThread.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            uploadEvents(removeFromBuffer);
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        uploading.set(false);
                    }
                }
            });
        } catch (JSONException e) {
            // A fetch failure must also release the upload slot.
            uploading.set(false);
            logger.logError("Amplitude_AD", e.toString());
        }
    }

    /**
     * 压缩（可选加密）后上传数据，仅在成功时返回200，其余情况返回-1。
     */
    public final int postData(String urlString, byte[] data) {
        int ret = -1;
        // An empty url or empty data returns -1 without opening a connection.
        if (TextUtils.isEmpty(urlString) || data == null || data.length <= 0) {
            return ret;
        }
        HttpURLConnection mConnection = null;
        try {
            URL url = new URL(urlString.trim());
            mConnection = (HttpURLConnection) url.openConnection();
            // For https, trust comes only from the bundled CA in CertificateStore, so only server
            // certificates that chain to it are accepted.
            if (TextUtils.equals("https", url.getProtocol())) {
                HttpsURLConnection https = (HttpsURLConnection) mConnection;
                // If the asset could not be loaded, the store throws; the exception is caught below
                // and -1 is returned.
                https.setSSLSocketFactory(CertificateStore.getInstance(context.getApplicationContext()).createSocketFactory());
            }
            mConnection.setDoInput(true);
            mConnection.setDoOutput(true);
            mConnection.setUseCaches(false);
            // Defaults to POST when no method is set.
            mConnection.setRequestMethod(TextUtils.isEmpty(requestMethod) ? "POST" : requestMethod);
            mConnection.setRequestProperty("Content-Type", TextUtils.isEmpty(contentType) ? "UTF-8" : contentType);
            mConnection.setRequestProperty("Connection", "Keep-Alive");
            mConnection.setRequestProperty("Charset", "UTF-8");
            mConnection.addRequestProperty("LBE-ClienTime", "" + System.currentTimeMillis());
            // Waits up to 10 s to connect and 30 s for the response.
            mConnection.setConnectTimeout(10000);
            mConnection.setReadTimeout(30000);
            OutputStream outputStream;
            byte[] body;
            // The body is always deflate-compressed. With a positive seed, the compressed bytes
            // are also encoded and encrypted with a key derived from the seed's bit pattern.
            if (encryptionSeed > 0) {
                outputStream = mConnection.getOutputStream();
                AesCipher cipher = new AesCipher();
                cipher.setKey(AesCipher.parseKey(Long.toHexString(Double.doubleToLongBits(encryptionSeed))));
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DeflaterOutputStream deflater = new DeflaterOutputStream(byteStream);
                deflater.write(data);
                // Closing the deflater writes the remaining compressed bytes before toByteArray.
                // Closing a ByteArrayOutputStream has no effect, so closing it first changes
                // nothing.
                byteStream.close();
                deflater.close();
                body = cipher.encrypt(EncodingUtils.encode(byteStream.toByteArray()));
            } else {
                outputStream = mConnection.getOutputStream();
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DeflaterOutputStream deflater = new DeflaterOutputStream(byteStream);
                deflater.write(data);
                byteStream.close();
                deflater.close();
                body = byteStream.toByteArray();
            }
            outputStream.write(body);
            mConnection.getOutputStream().flush();
            mConnection.getOutputStream().close();
            mConnection.connect();
            // Any status other than 200 returns -1.
            ret = mConnection.getResponseCode();
            if (ret == HttpURLConnection.HTTP_OK) {
                return ret;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }
        return -1;
    }


    /**
     * Empty values are ignored, so a url once set is never cleared here.
     */
    private synchronized void setUrl(String url) {
        if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, this.url)) {
            this.url = url;
        }
    }

    private synchronized void setDeviceInfo(String deviceInfoString) {
        if (!TextUtils.isEmpty(deviceInfoString)) {
            deviceInfo = deviceInfoString;
        }
    }

    private synchronized void resetPsDeviceInfo() {
        String tmp = null;
        if (!TextUtils.isEmpty(tmp)) {
            psDeviceInfo = tmp;
        }
    }

    private synchronized void setClientInfo(String clientInfoString) {
        if (!TextUtils.isEmpty(clientInfoString)) {
            clientInfo = clientInfoString;
        }
    }

    /**
     * Empty values are skipped, so stored ids are kept. initialize() must run first to set
     * eventStore.
     */
    public final void setIdentifiers(String userId, String deviceId) {
        if (!TextUtils.isEmpty(userId)) {
            eventStore.putValue(StorageKeys.USER_ID, userId);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            eventStore.putValue(StorageKeys.DEVICE_ID, deviceId);
        }
    }
}
