package com.dorvivia.clean.network;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Payload encryption of the API requests and replies (ApisClient, UpgradeIntentService): AES-128
 * in CBC mode with PKCS#5 padding; the AES key is the first 16 bytes of the SHA-256 of the
 * caller's numeric key (its 8 IEEE-754 bytes), and the message is a random 16-byte IV followed by
 * the cipher text. Both sides use the same numeric key.
 */
public final class PayloadCipher {

    public static byte[] encrypt(byte[] data, double key) throws IOException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] body = run(Cipher.ENCRYPT_MODE, data, key, iv);
        return ByteBuffer.allocate(16 + body.length).put(iv).put(body).array();
    }

    public static byte[] decrypt(byte[] data, double key) throws IOException {
        if (data == null || data.length < 16) {
            throw new IOException("payload too short");
        }
        return run(Cipher.DECRYPT_MODE, Arrays.copyOfRange(data, 16, data.length), key,
                Arrays.copyOf(data, 16));
    }

    private static byte[] run(int mode, byte[] data, double key, byte[] iv) throws IOException {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(ByteBuffer.allocate(8).putDouble(key).array());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
