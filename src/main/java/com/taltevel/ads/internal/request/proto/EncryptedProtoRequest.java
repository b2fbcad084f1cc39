package com.taltevel.ads.internal.request.proto;

import android.content.Context;
import android.text.TextUtils;

import com.taltevel.ads.internal.utils.AesCipher;
import com.taltevel.ads.internal.utils.CompressionUtils;
import com.taltevel.ads.internal.utils.EncodingUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * proto request
 *
 */
public abstract class EncryptedProtoRequest<R extends MessageNano, T extends MessageNano> extends Request {

    private static final String CONTENT_TYPE_PROTO =
            String.format("application/protobuf; charset=%s", "utf-8");

    public String accept = "application/octet-stream";
    public String contentType = "application/octet-stream";

    /** Receives the parsed response; cleared when the request finishes. */
    private Listener<T> listener;

    protected abstract R buildRequestMessage();

    protected abstract T parseFrom(byte[] data) throws InvalidProtocolBufferNanoException;

    public EncryptedProtoRequest(Context context, final String url,
                                 final Listener<T> listener,
                                 final ErrorListener errorListener) {
        // 1 is the POST method
        super(1, url, errorListener);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected final void deliverResponse(Object response) {
        @SuppressWarnings("unchecked")
        T result = (T) response;
        if (listener != null) {
            listener.onResponse(result);
        }
    }

    @Override
    protected final void onFinish() {
        super.onFinish();
        listener = null;
    }

    @Override
    public final String getBodyContentType() {
        if (!TextUtils.isEmpty(contentType)) {
            return contentType;
        } else {
            return CONTENT_TYPE_PROTO;
        }
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        if (!TextUtils.isEmpty(accept) && !TextUtils.isEmpty(contentType)) {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", accept);
            headers.put("Content-Type", contentType);
            return headers;
        } else {
            return super.getHeaders();
        }
    }

    @Override
    public final byte[] getBody() {
        byte[] plainBytes;
        try {
            R requestMsg = buildRequestMessage();
            byte[] byteArray = MessageNano.toByteArray(requestMsg);

            AesCipher aesCipher = new AesCipher();
            aesCipher.setKey(AesCipher.parseKey("YOUR_AES_KEY_HEX"));
            plainBytes = aesCipher.encrypt(EncodingUtils.encode(CompressionUtils.compress(byteArray)));
        } catch (IOException e) {
            e.printStackTrace();
            plainBytes = null;
        }
        return plainBytes;
    }

    @Override
    protected final Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            byte[] cipherBytes = response.data;

            AesCipher aesCipher = new AesCipher();
            aesCipher.setKey(AesCipher.parseKey("YOUR_AES_KEY_HEX"));

            final byte[] plainBytes = aesCipher.decrypt(cipherBytes);
            byte[] data = CompressionUtils.decompress(EncodingUtils.decode(AesCipher.toText(plainBytes).trim()));
            result = Response.success(parseFrom(data), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    private Context context;
}
