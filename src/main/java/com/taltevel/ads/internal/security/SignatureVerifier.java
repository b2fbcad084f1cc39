/*
 * Recomputes a keyed SHA-256 digest over the joined ids and compares its hex form with the
 * supplied signature. It returns false instead of throwing on any failure.
 */
package com.taltevel.ads.internal.security;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Checks a slot's signature: the hex HMAC-SHA256 of appId, clientId and nonce under appKey.
 */
public final class SignatureVerifier {
    public static boolean verify(String appId, String clientId, String signature, String nonce, String appKey) {
        // A missing key or signature fails at once, before any Mac is created.
        if (appKey == null || signature == null) {
            return false;
        }
        try {
            Charset utf8 = Charset.forName("UTF-8");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appKey.getBytes(utf8), "HmacSHA256"));
            // The message is appId + clientId + nonce with no separator. A null nonce counts as
            // empty, but a null appId or clientId is joined as the text "null".
            byte[] digest = mac.doFinal((appId + clientId + (nonce != null ? nonce : "")).getBytes(utf8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            // The comparison ignores case, so upper- and lower-case hex signatures both match the
            // lower-case digest built above.
            return hex.toString().equalsIgnoreCase(signature);
        } catch (Exception e) {
            return false;
        }
    }
}
