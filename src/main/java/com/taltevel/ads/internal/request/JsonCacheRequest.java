package com.taltevel.ads.internal.request;

import com.taltevel.ads.internal.utils.CompressionUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Compressed JsonObject request whose cache entry lifetime comes from the "ttl" field
 * (in hours) of the response.
 * 
 */
public final class JsonCacheRequest extends GzipJsonRequest {
  private String accept = "application/octet-stream";
  private String contentType = "application/octet-stream";

  /**
   * Creates a new request.
   * 
   * @param url URL to fetch the JSON at
   * @param requestBody A {@link String} to post with the request
   * @param listener Listener to receive the JSON response
   * @param errorListener Error listener
   */
  public JsonCacheRequest(final String url,
                          final String requestBody,
                          final Listener<JSONObject> listener,
                          final ErrorListener errorListener) {
    super(url, requestBody, listener, errorListener);
  }

  /**
   * Parse response: retrieve metadata and create a Cache.Entry from metadata.
   */
  @Override
  protected final Response<JSONObject> parseNetworkResponse(final NetworkResponse response) {
    Response<JSONObject> parsed;
    try {
      byte[] data = CompressionUtils.decompress(response.data);
      String jsonString = new String(data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
      JSONObject jsonObject = new JSONObject(jsonString);
      Cache.Entry entry = new Cache.Entry();
      entry.data = response.data;
      entry.serverDate = System.currentTimeMillis();
      entry.ttl = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(jsonObject.getLong("ttl"));
      entry.softTtl = entry.ttl;
      parsed = Response.success(jsonObject, entry);
    } catch (UnsupportedEncodingException e) {
      parsed = Response.error(new ParseError(e));
    } catch (Exception je) {
      parsed = Response.error(new ParseError(je));
    }
    return parsed;
  }

  @Override
  public final String getUrl() {
      return super.getUrl();
  }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", accept);
        headers.put("Content-Type", contentType);
        return headers;
    }

    @Override
    public final String getBodyContentType() {
        return contentType;
    }
}
