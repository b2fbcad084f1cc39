/*
 * Volley JSON request that compresses its body with GzipUtils and decompresses the response with
 * it before fastjson parses it into a JSONObject. Bodies and responses travel as
 * application/octet-stream, and any decoding failure reaches the error listener as a ParseError.
 */
package com.dorvivia.clean.policy.remote;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.dorvivia.clean.network.GzipUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class CompressedJsonRequest extends JsonRequest<JSONObject> {

    public CompressedJsonRequest(String url, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, requestBody, listener, errorListener);
    }

    @Override
    public byte[] getBody() {
        byte[] result;
        try {
            // JsonRequest returns the request string as UTF-8 bytes; if compression fails, an
            // empty body is sent.
            byte[] data = super.getBody();
            result = GzipUtils.compress(data);
        } catch (IOException e) {
            e.printStackTrace();
            result = new byte[0];
        }
        return result;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;
        try {
            byte[] compressData = response.data;
            byte[] jsonBytes = GzipUtils.decompress(compressData);
            // The charset comes from the response Content-Type and falls back to UTF-8.
            String jsonString = new String(jsonBytes, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            JSONObject jsonObject = JSON.parseObject(jsonString);
            // Cache lifetime follows the response's HTTP cache headers.
            result = Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (Exception e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map, so any headers from the base request are not included.
        Map<String, String> params = new HashMap<>();
        params.put("Accept", "application/octet-stream");
        params.put("Content-Type", "application/octet-stream");
        params.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/55.0.2883.95 Safari/537.36");
        return params;
    }

    @Override
    public String getBodyContentType() {
        return "application/octet-stream";
    }
}
