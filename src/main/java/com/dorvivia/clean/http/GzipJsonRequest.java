/*
 * Sends a Volley PUT whose JSON string body is gzip-compressed and labelled as an octet stream,
 * then parses the reply text into a fastjson JSONObject. Volley calls getHeaders and getBody while
 * sending, and parseNetworkResponse with the raw reply bytes.
 */
package com.dorvivia.clean.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.dorvivia.clean.network.GzipUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/** JSON request whose body is sent gzip-compressed as an octet stream. */
public final class GzipJsonRequest extends JsonRequest<JSONObject> {
    public GzipJsonRequest(String url, String postParams, Response.Listener<JSONObject> onSuccess, Response.ErrorListener onFail) {
        // The method is fixed to PUT; postParams is the uncompressed body that getBody later
        // compresses.
        super(Request.Method.PUT, url, postParams, onSuccess, onFail);
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes bytes with the charset named in the response headers, or UTF-8 when none is
            // given, and keeps the reply's cache headers.
            return Response.success(JSON.parseObject(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"))), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public final String getBodyContentType() {
        return "application/octet-stream";
    }

    @Override
    public final byte[] getBody() {
        try {
            // super.getBody turns the JSON string into bytes, which are then gzipped.
            return GzipUtils.compress(super.getBody());
        } catch (IOException e) {
            e.printStackTrace();
            // On compression failure an empty body is sent rather than failing the request.
            return new byte[0];
        }
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<>(3);
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/octet-stream");
        headers.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/55.0.2883.95 Safari/537.36");
        return headers;
    }
}
