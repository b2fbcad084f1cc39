package com.taltevel.ads.internal.request;

import com.taltevel.ads.internal.utils.CompressionUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

/**
 * Compressed JsonObject request
 * 
 */
public class GzipJsonRequest extends JsonRequest<JSONObject> {
  /**
   * Creates a new request.
   * 
   * @param url URL to fetch the JSON at
   * @param requestBody A {@link String} to post with the request
   * @param listener Listener to receive the JSON response
   * @param errorListener Error listener
   */
  public GzipJsonRequest(final String url,
                               final String requestBody,
                               final Listener<JSONObject> listener,
                               final ErrorListener errorListener) {
    super(url, requestBody, listener, errorListener);
  }

  @Override
  public final byte[] getBody() {
    byte[] body;
    try {
      body = CompressionUtils.compress(super.getBody());
    } catch (IOException e) {
      e.printStackTrace();
      body = new byte[0];
    }
    return body;
  }
  /**
   * @param response Response from the network
   * @return {@link Response}
   */
  @Override
  protected Response<JSONObject> parseNetworkResponse(final NetworkResponse response) {
    try {
      byte[] data = CompressionUtils.decompress(response.data);
      String jsonString =
          new String(data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));

      return Response.success(new JSONObject(jsonString),
          HttpHeaderParser.parseCacheHeaders(response));
    } catch (UnsupportedEncodingException e) {
      return Response.error(new ParseError(e));
    } catch (Exception je) {
      return Response.error(new ParseError(je));
    }
  }
}
