package com.taltevel.ads.internal.utils;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in 16-byte blocks for the SDK's encrypted payloads. Text is zero-padded to a whole block;
 * toText turns decrypted bytes back into text (the padding is removed by trim).
 */
public final class AesCipher {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private byte[] key;

    public static byte[] parseKey(String hex) {
        byte[] key = new byte[hex.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public byte[] encrypt(String text) {
        byte[] plain = text.getBytes(UTF8);
        return run(Cipher.ENCRYPT_MODE, Arrays.copyOf(plain, (plain.length + 15) / 16 * 16));
    }

    public byte[] decrypt(byte[] data) {
        return run(Cipher.DECRYPT_MODE, Arrays.copyOf(data, data.length / 16 * 16));
    }

    public static String toText(byte[] data) {
        return new String(data, UTF8);
    }

    private byte[] run(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
