/*
 * Policy request that keeps the parent's compressed body and headers but decodes the response with
 * java.util.zip's InflaterInputStream and builds its own cache entry. The entry's expiry comes
 * from the response's ttl field, in hours, so Volley's cache serves the same policy until then.
 */
package com.dorvivia.clean.policy.remote;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.InflaterInputStream;

public final class PolicyRequest extends CompressedJsonRequest {
    public PolicyRequest(String url, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, requestBody, listener, errorListener);
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;
        try {
            byte[] compressData = response.data;
            byte[] jsonBytes = null;
            // Null or empty data leaves jsonBytes null; new String then throws, and the catch
            // below turns that into a ParseError.
            if (compressData != null && compressData.length != 0) {
                InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(compressData));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                // Copies in 1,024-byte chunks until read returns -1 at the end of the stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
                jsonBytes = out.toByteArray();
            }
            String jsonString = new String(jsonBytes, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            JSONObject jsonObject = JSON.parseObject(jsonString);
            Cache.Entry cache = new Cache.Entry();
            // Stores the still-compressed bytes, so a cache hit is decoded through this method
            // again.
            cache.data = response.data;
            cache.serverDate = System.currentTimeMillis();
            // For example, "ttl": 24 gives now + 86,400,000 ms; a missing ttl makes getLong return
            // null, and unboxing it throws, which yields a ParseError.
            cache.ttl = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(jsonObject.getLong("ttl"));
            // Equal soft and hard expiry leaves no refresh-while-serving window: the entry stays
            // fresh until ttl and is then fetched again.
            cache.softTtl = cache.ttl;
            result = Response.success(jsonObject, cache);
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (Exception e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    public final String getCacheKey() {
        // Volley's default key, built from the URL; the body is not part of it.
        return super.getCacheKey();
    }

    /**
     * @return Header
     */
    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("Accept", "application/octet-stream");
        params.put("Content-Type", "application/octet-stream");
        params.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/55.0.2883.95 Safari/537.36");
        return params;
    }

    @Override
    public final String getBodyContentType() {
        return "application/octet-stream";
    }
}
