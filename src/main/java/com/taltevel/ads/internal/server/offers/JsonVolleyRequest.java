package com.taltevel.ads.internal.server.offers;

import com.taltevel.ads.internal.utils.CompressionUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.virgo.volley.AuthFailureError;
import org.virgo.volley.NetworkResponse;
import org.virgo.volley.ParseError;
import org.virgo.volley.Response;
import org.virgo.volley.toolbox.HttpHeaderParser;
import org.virgo.volley.toolbox.JsonObjectRequest;

/**
 * Compresses the JSON body and decompresses the response. Both headers carry the content type from
 * c().
 */
public final class JsonVolleyRequest
  extends JsonObjectRequest
{
  public JsonVolleyRequest(String url, JSONObject post, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
  {
    super(url, post, listener, errorListener);
  }
  
  @Override
  public final byte[] d() 
  {
    byte[] result;
    try
    {
      // The superclass body is compressed. On IOException an empty body is sent instead of failing
      // the request.
      result = CompressionUtils.compress(super.d());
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
      byte[] rawData = CompressionUtils.decompress(response.b);
      String jsonString = new String(rawData, HttpHeaderParser.parseCharset(response.c));
      return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
      
    }
    catch (UnsupportedEncodingException e)
    {
      return Response.error(new ParseError(e));
    }
    catch (Exception f)
    {
      // Any other failure, such as bad compressed data or invalid JSON, is reported as a
      // ParseError.
      return Response.error(new ParseError(f));
    }
  }
  
  @Override
  public final Map<String, String> b()
    throws AuthFailureError
  {
    HashMap<String, String> headers = new HashMap<String, String>();
    // Accept and Content-Type share the single value from c().
    headers.put("Accept", c());
    headers.put("Content-Type", c());
    return headers;
  }
  
  @Override
  public final String c()
  {
    return "application/octet-stream";
  }
}
