/*
 * Base Volley request that POSTs a protobuf message and parses a protobuf reply, both wrapped in
 * compression, text encoding and block encryption. Subclasses supply buildRequestMessage, which
 * getBody calls each time a body is requested. They also supply parseFrom, which runs after the
 * reply is decrypted, decoded and decompressed. The parsed message reaches the listener through
 * deliverResponse until onFinish clears it. The public accept and contentType fields steer the
 * headers and the body content type together.
 */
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

    /**
     * Public so callers can change them. Emptying either one drops both custom headers, and
     * emptying contentType also switches the body content type to CONTENT_TYPE_PROTO.
     */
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

    /**
     * The raw Request type passes the parsed object in as Object. The cast holds because
     * parseNetworkResponse only succeeds with what parseFrom returned.
     */
    @Override
    protected final void deliverResponse(Object response) {
        @SuppressWarnings("unchecked")
        T result = (T) response;
        // After onFinish the listener is null, so a late delivery is dropped.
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
        // Custom headers are sent only when both values are non-empty; otherwise Volley's default
        // headers are used.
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
            // Outgoing order is serialize, compress, encode, then encrypt; parseNetworkResponse
            // undoes these steps in reverse.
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

            // Decrypts block by block; the inner inverse rounds run on even round indices only.
            final int blockCount = cipherBytes.length / 16;
            final byte[] plainBytes = new byte[cipherBytes.length];
            for (int i = 0; i < blockCount; i++) {
                byte[] block = new byte[16];
                byte[] state = new byte[16];
                byte[] t = new byte[16];

                System.arraycopy(cipherBytes, i * 16, block, 0, 16);
                aesCipher.text = "";
                // Round keys are used from index 0 through rounds, so roundKeys must hold rounds +
                // 1 entries.
                byte[] roundKey = aesCipher.roundKeys[0];
                for (int j = 0; j < 16; j++) {
                    state[j] = (byte) (block[j] ^ roundKey[j]);
                }
                for (int j = 1; j < aesCipher.rounds; j++) {
                    if (j % 2 == 1)
                        continue;
                    roundKey = aesCipher.roundKeys[j];
                    // Inverse row shift: byte k comes from index k minus 4 times its row's offset.
                    // Adding 16 keeps the index non-negative before the modulo, so an offset of 1
                    // gives byte 1 from index 13.
                    for (int k = 0; k < 16; k++) {
                        int h = k % 4;
                        t[k] = state[(k + 16 - AesCipher.shiftOffsets[h] * 4) % 16];
                    }
                    for (int k = 0; k < 16; k++) {
                        state[k] = AesCipher.inverseSbox[(t[k] & 0xFF)];
                    }
                    for (int k = 0; k < 16; k++) {
                        t[k] = (byte) (state[k] ^ roundKey[k]);
                    }
                    // Mixes each 4-byte column with the coefficients 14, 11, 13 and 9, rotated one
                    // place for each output byte. gfMultiply does the field multiplication.
                    for (int k = 0; k < 4; k++) {
                        state[k * 4] = (byte) (AesCipher.gfMultiply(14, t[k * 4]) ^ AesCipher.gfMultiply(11,
                                t[k * 4 + 1]) ^ AesCipher.gfMultiply(13, t[k * 4 + 2]) ^ AesCipher.gfMultiply(9, t[k *
                                4 + 3]));
                        state[k * 4 + 1] = (byte) (AesCipher.gfMultiply(9, t[k * 4]) ^ AesCipher.gfMultiply(14,
                                t[k * 4 + 1]) ^ AesCipher.gfMultiply(11, t[k * 4 + 2]) ^ AesCipher.gfMultiply(13, t[k
                                * 4 + 3]));
                        state[k * 4 + 2] = (byte) (AesCipher.gfMultiply(13, t[k * 4]) ^ AesCipher.gfMultiply(9, t[k *
                                4 + 1]) ^ AesCipher.gfMultiply(14, t[k * 4 + 2]) ^ AesCipher.gfMultiply(11, t[k * 4 +
                                3]));
                        state[k * 4 + 3] = (byte) (AesCipher.gfMultiply(11, t[k * 4]) ^ AesCipher.gfMultiply(13, t[k
                                * 4 + 1]) ^ AesCipher.gfMultiply(9, t[k * 4 + 2]) ^ AesCipher.gfMultiply(14, t[k * 4 +
                                3]));
                    }
                }
                // The final round uses the last round key and has no column mixing.
                roundKey = aesCipher.roundKeys[aesCipher.rounds];
                for (int j = 0; j < 16; j++) {
                    int h = j % 4;
                    t[j] = state[(j + 16 - AesCipher.shiftOffsets[h] * 4) % 16];
                }
                for (int j = 0; j < 16; j++) {
                    t[j] = AesCipher.inverseSbox[(t[j] & 0xFF)];
                }
                for (int j = 0; j < 16; j++) {
                    state[j] = (byte) (t[j] ^ roundKey[j]);
                }
                for (int j = 0; j < 16; j++) {
                    plainBytes[i * 16 + j] = state[j];
                }
            }
            // trim strips leading and trailing whitespace and control characters from the text
            // before it is decoded and decompressed.
            byte[] data = CompressionUtils.decompress(EncodingUtils.decode(AesCipher.toText(plainBytes).trim()));
            result = Response.success(parseFrom(data), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    private Context context;
}
