/*
 * A Volley request for beacon URLs whose result is the raw response body bytes, with cache headers
 * parsed from the response.
 */
package com.taltevel.ads.internal.server.rtb;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public final class RtbNotifyRequest extends Request {
    private Response.Listener listener;

    public RtbNotifyRequest(String url, Response.Listener listener, Response.ErrorListener l) {
        // Method 0 is Volley's GET; the error listener is handled by the base class.
        super(0, url, l);
        this.listener = listener;
    }

    @Override
    protected final Response parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected final void deliverResponse(Object response) {
        if (this.listener != null) {
            listener.onResponse(response);
        }
    }
}
