package com.taltevel.ads.internal.utils;

import android.util.Base64;

/**
 * Base64 text of binary payloads, so they can be padded and encrypted as text.
 */
public final class EncodingUtils {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
