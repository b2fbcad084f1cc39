/*
 * Sends the request JSON as a compressed octet stream and turns a compressed reply back into a
 * JSONObject inside Volley's request queue. getBody compresses the parent's JSON bytes with
 * CompressionUtils, and parseNetworkResponse reverses this with decompress. The server must
 * therefore use the same compression format in both directions.
 */
package com.taltevel.ads.internal.server.offers;

import com.taltevel.ads.internal.utils.CompressionUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

/**
 * Compresses the JSON body and decompresses the response. Both headers carry the content type from
 * getBodyContentType().
 */
public final class JsonVolleyRequest
  extends JsonObjectRequest
{
  public JsonVolleyRequest(String url, JSONObject post, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
  {
    super(url, post, listener, errorListener);
  }
  
  @Override
  public final byte[] getBody() 
  {
    byte[] result;
    try
    {
      // On an IOException the request still goes out, but with an empty body instead of failing.
      result = CompressionUtils.compress(super.getBody());
    }
    catch (IOException e){
    	result = new byte[0];
    	e.printStackTrace();
    }
    return result;
  }
  
  @Override
  protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response)
  {
    // The response body is decompressed before it is parsed as JSON.
    try
    {
      byte[] rawData = CompressionUtils.decompress(response.data);
      // The charset comes from the response's Content-Type header, with UTF-8 used when the header
      // names none.
      String jsonString = new String(rawData, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
      // The cache entry built from the response headers is what lets setShouldCache(true) in
      // RequestRunnable store the reply.
      return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
      
    }
    catch (UnsupportedEncodingException e)
    {
      return Response.error(new ParseError(e));
    }
    catch (Exception f)
    {
      // Any other failure, such as a decompression error or invalid JSON, also becomes a
      // ParseError, which Volley passes to the ErrorListener.
      return Response.error(new ParseError(f));
    }
  }
  
  @Override
  public final Map<String, String> getHeaders()
    throws AuthFailureError
  {
    HashMap<String, String> headers = new HashMap<String, String>();
    // Accept and Content-Type share the single value from getBodyContentType().
    headers.put("Accept", getBodyContentType());
    headers.put("Content-Type", getBodyContentType());
    return headers;
  }
  
  @Override
  public final String getBodyContentType()
  {
    return "application/octet-stream";
  }
}
